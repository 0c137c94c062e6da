package no.soldetec.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.billing.BillingManager;
import app.category.SubscriptionClickListener;
import app.category.SubscriptionObserver;
import app.dialog.BaseDialogFragment;
import app.list.SubscriptionAdapter;
import app.list.SubscriptionPresenter;
import app.list.SubscriptionProduct;
import app.list.SubscriptionRowState;
import app.purchase.Feature2;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

/**
 * The subscriptions the app sells, each row with its price and purchase state, and the buttons to
 * subscribe, upgrade or downgrade between Pro and Pro+, manage subscriptions in Google Play,
 * refresh the purchases, and read the terms and the privacy policy. Shown as a dialog over the map,
 * or as the content of SubscriptionListActivity.
 */
public class SubscriptionListFragment extends BaseDialogFragment implements SubscriptionPresenter {
    /** Replacement mode for an upgrade: at once, the remaining time credited. */
    public static final int PRORATION_IMMEDIATE_WITH_TIME_PRORATION = 1;
    /** Replacement mode for a downgrade: when the current period ends. */
    public static final int PRORATION_DEFERRED = 4;

    /** The screen's state; flag set to true asks for the list to be redrawn. */
    public final ViewModel viewModel = new ViewModel();
    /** Set before the user leaves for the Google Play subscriptions page: the purchases are queried again on return. */
    public boolean refreshOnResume = false;
    /** Launch time of the purchase flow still waiting for its result, 0 when none. */
    public long pendingDowngradeTime = 0L;
    public final ArrayList rows = new ArrayList();
    public SubscriptionAdapter adapter;
    public RecyclerView recyclerView;

    public static SubscriptionListFragment newInstance() {
        SubscriptionListFragment fragment = new SubscriptionListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription_list, container, false);

        BillingManager billing = ApplicationController.instance.getServiceRegistry().billing;
        rows.clear();
        rows.add(newRow(billing, "pro_3", Feature2.Pro3, R.string.subscription_name_pro_3, R.string.subscription_row_pro_3));
        rows.add(newRow(billing, "pro_plus", Feature2.ProPlus, R.string.subscription_name_pro_plus, R.string.subscription_row_pro_plus));
        rows.add(newRow(billing, "live_points", Feature2.LivePoints, R.string.subscription_name_live_points, R.string.subscription_row_live_points));

        recyclerView = (RecyclerView) view.findViewById(R.id.subscriptionRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SubscriptionAdapter(rows, this, this);
        recyclerView.setAdapter(adapter);

        ((Button) view.findViewById(R.id.closeButton)).setOnClickListener(new SubscriptionClickListener(this, 0));
        ((Button) view.findViewById(R.id.manageSubscriptionsButton)).setOnClickListener(new SubscriptionClickListener(this, 1));
        ((Button) view.findViewById(R.id.refreshButton)).setOnClickListener(new SubscriptionClickListener(this, 2));
        ((Button) view.findViewById(R.id.termsButton)).setOnClickListener(new SubscriptionClickListener(this, 3));
        ((Button) view.findViewById(R.id.privacyPolicyButton)).setOnClickListener(new SubscriptionClickListener(this, 4));

        // Messages of failed purchase flows are shown as toasts; the launch time of a flow is kept
        // while it waits for its result.
        billing.purchaseMessages.observe(this, new SubscriptionObserver(this, 0));
        billing.purchaseTimeLiveData.observe(this, new SubscriptionObserver(this, 1));
        viewModel.state.flag.observe(this, value -> {
            if (Boolean.TRUE.equals(value)) {
                viewModel.state.flag.setValue(false);
                adapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshOnResume) {
            refreshOnResume = false;
            ApplicationController.instance.getServiceRegistry().billing.refreshPurchases(true);
            adapter.notifyDataSetChanged();
        }
    }

    private SubscriptionRowState newRow(BillingManager billing, String sku, Feature2 type, int nameId, int priceFormatId) {
        SubscriptionRowState row = new SubscriptionRowState();
        row.product = new SubscriptionProduct(billing, sku);
        row.type = type;
        row.name = getString(nameId);
        row.priceFormat = getString(priceFormatId);
        return row;
    }

    /**
     * Starts the Google Play purchase flow for the row's product. An upgrade from Pro to Pro+
     * replaces the owned Pro subscriptions at once; a downgrade from Pro+ to Pro takes effect at the
     * end of the period, and its start is remembered so the row shows it as pending.
     */
    @Override
    public void startPurchase(SubscriptionRowState row) {
        BillingManager billing = ApplicationController.instance.getServiceRegistry().billing;
        String sku = row.product.productId;
        int result;
        if (row.canUpgrade) {
            result = billing.launchPurchaseFlow(requireActivity(), sku, PRORATION_IMMEDIATE_WITH_TIME_PRORATION,
                    "norgeskart_pro", "norgeskart_pro_2", "pro_3");
        } else if (row.canDowngrade) {
            ApplicationController.instance.preferences.edit().putLong("downgrade_pro3_initiated_time", System.currentTimeMillis()).apply();
            result = billing.launchPurchaseFlow(requireActivity(), sku, PRORATION_DEFERRED, "pro_plus");
        } else {
            result = billing.launchPurchaseFlow(requireActivity(), sku, null);
        }
        // 0 is a launched flow, whose outcome arrives through the billing manager. 999 means the
        // connection is being set up again.
        if (result != 0 && result != 999) {
            Toast.makeText(requireContext(), R.string.no_iap_service_available, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Leaves the list: a shown dialog is dismissed (allowing state loss when asked); as the content
     * of a screen, the panel over the map is closed or the screen finished.
     */
    public void closeScreen(boolean allowStateLoss, boolean fromOnDismiss) {
        if (getShowsDialog() && getDialog() != null) {
            if (allowStateLoss) {
                dismissAllowingStateLoss();
            } else {
                dismiss();
            }
        } else if (getActivity() instanceof MapActivity) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** State of the list screen. */
    public static final class ViewModel {
        public final State state = new State();
    }

    public static final class State {
        public final MutableLiveData flag = new MutableLiveData();
    }
}
