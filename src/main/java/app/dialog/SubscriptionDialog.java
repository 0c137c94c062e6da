/*
 * Subscription purchase dialog built on InfoDialog. newInstance packs string resource ids and a
 * Feature2 ordinal into the arguments. onCreate turns that ordinal into a Feature2 and looks up
 * its product id, and onCreateView fills the texts from the arguments and attaches an
 * InfoClickListener to each button. While the dialog is visible, onResume locks the screen to its
 * current orientation and onPause restores the previous request.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import compat.reflect.DisplayRotationCompat;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import app.purchase.Feature2;

public class SubscriptionDialog extends InfoDialog {

    public Button purchaseButton;
    public int savedOrientation = 0;
    public Feature2 subscriptionType = null;

    public static SubscriptionDialog newInstance() {
        SubscriptionDialog mSD = new SubscriptionDialog();

        Bundle args = new Bundle();
        args.putInt("subscriptionTitleId", R.string.subscribe_to_pro);
        args.putInt("subscriptionDescriptionId", R.string.pro_subscription_info);
        args.putInt("subscriptionPriceId", R.string.pro_price);
        // Stored as an ordinal into Feature2.values() and read back in onCreate.
        args.putInt("subscriptionType", 3);

        mSD.setArguments(args);
        return mSD;
    }

    // Restores the orientation saved in onResume
    @Override
    public void onPause() {
        super.onPause();
        getActivity().setRequestedOrientation(savedOrientation);

    }

    // Keeps the current screen orientation while the dialog is shown
    @Override
    public void onResume() {
        super.onResume();

        // The previous request must be saved before it is overridden, or onPause would restore the
        // locked value instead.
        savedOrientation = getActivity().getRequestedOrientation();
        getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));

    }

    @Override
    public void onStart() {
        super.onStart();
        ApplicationController.instance.getSubscriptionManager();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationController.instance.getSubscriptionManager();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        subscriptionType = Feature2.values()[getArguments().getInt("subscriptionType")];
        // symbols and skuNames are parallel arrays: the feature's position in symbols picks its
        // product id from skuNames, so the feature must be in symbols, since indexOf gives -1
        // otherwise.
        productId = ApplicationController.instance.getServiceRegistry().skuNames[java.util.Arrays.asList(ApplicationController.instance.getServiceRegistry().symbols).indexOf(subscriptionType)];
        ApplicationController.instance.getSubscriptionManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.subscription_dialog, container);

        ProgressBar progressBar = myView.findViewById(R.id.progressBar);

        purchaseButton = myView.findViewById(R.id.purchaseButton);

        String price = getResources().getString(getArguments().getInt("subscriptionPriceId"));

        // The label is the price string, a space and the per-year string.
        purchaseButton.setText(new StringBuilder(price).append(" ").append(getResources().getString(R.string.per_year)).toString());

        // All four buttons use InfoClickListener and differ only in the integer, running from 0
        // for purchase to 3 for terms of use.
        purchaseButton.setOnClickListener(new InfoClickListener(this, 0));

        Button cancelButton = myView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new InfoClickListener(this, 1));

        Button privacyPolicyButton = myView.findViewById(R.id.privacyPolicyButton);
        privacyPolicyButton.setOnClickListener(new InfoClickListener(this, 2));

        Button termsOfUseButton = myView.findViewById(R.id.termsOfUseButton);
        termsOfUseButton.setOnClickListener(new InfoClickListener(this, 3));

        TextView subscriptionInfoTV = myView.findViewById(R.id.subscriptionInfoTV);
        // setText with an int takes it as a string resource id, matching the ids stored by
        // newInstance.
        subscriptionInfoTV.setText(getArguments().getInt("subscriptionDescriptionId"));

        TextView generalInfoTV = myView.findViewById(R.id.generalInfoTV);
        generalInfoTV.setText(R.string.general_subscription_info);

        TextView title = myView.findViewById(R.id.titleTV);
        title.setText(getArguments().getInt("subscriptionTitleId"));

        return myView;
    }

}
