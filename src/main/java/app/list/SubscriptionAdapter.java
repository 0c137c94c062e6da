/*
 * Lists subscription products, one row per SubscriptionRowState in the supplied list, all using a
 * single row layout. Binding sets the button and description texts from the state. It also
 * observes the product's pending, price and owned LiveData, plus the billing state of other
 * products for two product ids. The fragment serves as the lifecycle owner. Each of the five row
 * buttons gets its own SubscriptionActionListener. The list is kept by reference, so callers
 * changing it must notify the adapter.
 */
package app.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import util.StringUtils;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.SubscriptionListFragment;

public final class SubscriptionAdapter extends RecyclerView.Adapter {
    public final SubscriptionPresenter listener;
    /**
     * This is a raw list, and each element must be a SubscriptionRowState, or the cast in
     * onBindViewHolder fails.
     */
    public final ArrayList items;
    public final SubscriptionListFragment fragment;

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Every row shares one view type, so onCreateViewHolder ignores viewType.
        return 0;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final SubscriptionViewHolder viewHolder2 = (SubscriptionViewHolder) viewHolder;
        final SubscriptionRowState state = (SubscriptionRowState) this.items.get(position);
        viewHolder2.applyState(state);
        LiveData pendingLive = (LiveData) state.product.pendingLive;
        SubscriptionListFragment owner = viewHolder2.adapter.fragment;
        // Observers are bound to the fragment's lifecycle, so LiveData stops delivering to them
        // and removes them once the fragment is destroyed. Each observer receives the holder, the
        // state and a numeric kind.
        pendingLive.observe(owner, new SubscriptionDataObserver(0, viewHolder2, state));
        // Upgrade takes precedence over downgrade. For example, canUpgrade false with canDowngrade
        // true gives the downgrade text, and both false gives subscribe-now.
        if(!state.canUpgrade) {
            if(state.canDowngrade) {
                viewHolder2.subscribeButton.setText(R.string.downgrade);
            }
            else {
                viewHolder2.subscribeButton.setText(R.string.subscribe_now);
            }
        }
        else {
            viewHolder2.subscribeButton.setText(R.string.upgrade);
        }

        // The description line shows the state's name and is hidden when the name is null. The
        // value 0 is View.VISIBLE.
        if(state.name != null) {
            viewHolder2.descriptionText.setText(state.name);
            viewHolder2.descriptionText.setVisibility(0);
        }
        else {
            viewHolder2.descriptionText.setVisibility(View.GONE);
        }

        ((LiveData) state.product.priceLive).observe(owner, new SubscriptionDataObserver(1, viewHolder2, state));
        ((LiveData) state.product.ownedLive).observe(owner, new SubscriptionDataObserver(2, viewHolder2, state));
        // Observe the states of the other subscription products
        if(((String) state.product.productId).equals("pro_3")) {
            // For the "pro_3" row, the billing service's state of three further products is also
            // observed, each through an observer of its own kind.
            ApplicationController.instance.getServiceRegistry().billing.getSkuState("norgeskart_pro").observe(owner, new SubscriptionDataObserver(3, viewHolder2, state));
            ApplicationController.instance.getServiceRegistry().billing.getSkuState("norgeskart_pro_2").observe(owner, new SubscriptionDataObserver(4, viewHolder2, state));
            ApplicationController.instance.getServiceRegistry().billing.getSkuState("pro_plus").observe(owner, new SubscriptionDataObserver(5, viewHolder2, state));
        }

        if(((String) state.product.productId).equals("pro_plus")) {
            // For the "pro_plus" row, four product states are observed, and one of them is its own
            // id.
            ApplicationController.instance.getServiceRegistry().billing.getSkuState("norgeskart_pro").observe(owner, new SubscriptionDataObserver(6, viewHolder2, state));
            ApplicationController.instance.getServiceRegistry().billing.getSkuState("norgeskart_pro_2").observe(owner, new SubscriptionDataObserver(7, viewHolder2, state));
            ApplicationController.instance.getServiceRegistry().billing.getSkuState("pro_3").observe(owner, new SubscriptionDataObserver(8, viewHolder2, state));
            ApplicationController.instance.getServiceRegistry().billing.getSkuState("pro_plus").observe(owner, new SubscriptionDataObserver(9, viewHolder2, state));
        }

        // Listeners are replaced on each bind, so a recycled holder's buttons act on the current
        // state. The last argument tells the five buttons apart.
        viewHolder2.supportButton.setOnClickListener(new SubscriptionActionListener(viewHolder2, state, 0));
        viewHolder2.subscribeButton.setOnClickListener(new SubscriptionActionListener(viewHolder2, state, 1));
        viewHolder2.resubscribeButton.setOnClickListener(new SubscriptionActionListener(viewHolder2, state, 2));
        viewHolder2.manageButton.setOnClickListener(new SubscriptionActionListener(viewHolder2, state, 3));
        viewHolder2.infoButton.setOnClickListener(new SubscriptionActionListener(viewHolder2, state, 4));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without being attached, because RecyclerView attaches it itself.
        return new SubscriptionViewHolder(this, StringUtils.inflate(parent, R.layout.row_subscription, parent, false));
    }

    public SubscriptionAdapter(ArrayList items, SubscriptionPresenter presenter, SubscriptionListFragment fragment) {
        super();
        this.items = items;
        this.listener = presenter;
        this.fragment = fragment;
    }
}
