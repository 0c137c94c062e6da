/*
 * Holds one subscription row's views and redraws them through applyState. The redraw draws on the
 * holder's productState, autoRenew and expiryText together with the flags of a
 * SubscriptionRowState. SubscriptionDataObserver sets these fields as billing data arrives and
 * calls applyState after each change. The latest combination therefore decides which buttons,
 * message and border the row shows.
 */
package app.list;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.billing.ProductState;
import util.StringUtils;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

public final class SubscriptionViewHolder extends RecyclerView.ViewHolder {
    public final LinearLayout subscriptionLayout;
    public final TextView nameText;
    public final TextView descriptionText;
    public final Button supportButton;
    public final TextView alreadyOwnedText;
    public final Button subscribeButton;
    public final Button manageButton;
    public final Button infoButton;
    public final SubscriptionAdapter adapter;
    public final Button resubscribeButton;

    /**
     * Starts unpurchased until an observer delivers the real state; applyState branches on its
     * ordinal.
     */
    public ProductState productState;
    /**
     * Both are filled from a Purchase by SubscriptionDataObserver. expiryText stays null until
     * then, which sends a non-renewing owned row to the manage-button branch.
     */
    public boolean autoRenew = false;
    public String expiryText = null;

    public SubscriptionViewHolder(SubscriptionAdapter adapter, View view) {
        super(view);
        this.productState = ProductState.PRODUCT_STATE_UNPURCHASED;
        this.adapter = adapter;
        this.subscriptionLayout = (LinearLayout) view.findViewById(R.id.subscriptionLayout);
        this.nameText = (TextView) view.findViewById(R.id.nameTV);
        this.descriptionText = (TextView) view.findViewById(R.id.descriptionTV);
        this.supportButton = (Button) view.findViewById(R.id.supportButton);
        this.subscribeButton = (Button) view.findViewById(R.id.subscribeButton);
        this.manageButton = (Button) view.findViewById(R.id.administrateSubscriptionButton);
        this.alreadyOwnedText = (TextView) view.findViewById(R.id.alreadyOwnedTV);
        this.infoButton = (Button) view.findViewById(R.id.infoButton);
        this.resubscribeButton = (Button) view.findViewById(R.id.resubscribeButton);
    }

    /**
     * Branches set the visibility of each button they show or hide because holders are recycled;
     * an ordinal outside 0 to 3 matches no case and leaves the views as they were.
     */
    public final void applyState(SubscriptionRowState rowState) {
        ProductState state = this.productState;
        View supportButton = this.supportButton;
        View resubscribeButton = this.resubscribeButton;
        View manageButton = this.manageButton;
        View subscriptionLayout = this.subscriptionLayout;
        Button subscribeButton = this.subscribeButton;
        TextView alreadyOwnedText = this.alreadyOwnedText;
        switch (state.ordinal()) {
            // Ordinal 1 shows the pending message in red with the support button and hides the
            // purchase, resubscribe and manage buttons.
            case 1:
                subscriptionLayout.setBackgroundResource(R.drawable.pending_purchase_border);
                supportButton.setVisibility(View.VISIBLE);
                subscribeButton.setVisibility(View.GONE);
                resubscribeButton.setVisibility(View.GONE);
                manageButton.setVisibility(View.GONE);
                alreadyOwnedText.setVisibility(View.VISIBLE);
                alreadyOwnedText.setText(R.string.pending_msg);
                // getColor(int, Theme) exists from API 23, and older devices fall back to the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= 23) {
                    alreadyOwnedText.setTextColor(ApplicationController.instance.getResources().getColor(R.color.md_red_500, null));
                } else {
                    alreadyOwnedText.setTextColor(ApplicationController.instance.getResources().getColor(R.color.md_red_500));
                }
                break;
            // Ordinal 0: a pending downgrade replaces the buy button with an orange notice.
            // Otherwise canUpgrade wins over canDowngrade, so with both flags true the button
            // reads upgrade.
            case 0:
                boolean downgradePending = rowState.downgradePending;
                if (downgradePending) {
                    alreadyOwnedText.setVisibility(View.VISIBLE);
                    alreadyOwnedText.setText(R.string.to_be_downgraded_to);
                    if (Build.VERSION.SDK_INT >= 23) {
                        alreadyOwnedText.setTextColor(ApplicationController.instance.getResources().getColor(R.color.md_orange_600, null));
                    } else {
                        alreadyOwnedText.setTextColor(ApplicationController.instance.getResources().getColor(R.color.md_orange_600));
                    }
                    subscribeButton.setVisibility(View.GONE);
                } else {
                    alreadyOwnedText.setVisibility(View.GONE);
                    // Adjust text for button based on the canUpgrade and canDowngrade flags
                    if (rowState.canUpgrade) {
                        subscribeButton.setText(R.string.upgrade);
                    } else if (rowState.canDowngrade) {
                        subscribeButton.setText(R.string.downgrade);
                    } else {
                        subscribeButton.setText(R.string.subscribe_now);
                    }
                    subscribeButton.setVisibility(View.VISIBLE);
                }
                // The background is cleared so a border from an earlier state or recycled row does
                // not remain.
                subscriptionLayout.setBackground(null);
                supportButton.setVisibility(View.GONE);
                resubscribeButton.setVisibility(View.GONE);
                manageButton.setVisibility(View.GONE);
                break;
            case 2:
                // Ordinal 2 shows the not-acknowledged message in black with the support button
                // and hides the other actions.
                subscriptionLayout.setBackgroundResource(R.drawable.purchased_no_ack_border);
                supportButton.setVisibility(View.VISIBLE);
                subscribeButton.setVisibility(View.GONE);
                resubscribeButton.setVisibility(View.GONE);
                manageButton.setVisibility(View.GONE);
                alreadyOwnedText.setVisibility(View.VISIBLE);
                alreadyOwnedText.setText(R.string.purchased_not_acknowledged_msg);
                alreadyOwnedText.setTextColor(Color.BLACK);
                break;
            // Ordinal 3 hides all action buttons and shows the message first. One of three
            // outcomes then brings back a single button and sets the border.
            case 3:
                subscribeButton.setVisibility(View.GONE);
                supportButton.setVisibility(View.GONE);
                resubscribeButton.setVisibility(View.GONE);
                manageButton.setVisibility(View.GONE);
                alreadyOwnedText.setVisibility(View.VISIBLE);
                // Auto-renewal without ownsProPlus shows the owned text with manage, and a set
                // expiryText shows the expiry date with resubscribe. With neither, the owned text
                // and manage appear. Example: autoRenew true, ownsProPlus true and expiryText set
                // gives the expiry branch.
                if (this.autoRenew && !rowState.ownsProPlus) {
                    manageButton.setVisibility(View.VISIBLE);
                    alreadyOwnedText.setText(ApplicationController.instance.getResources().getString(R.string.already_owned));
                    // This state uses the one-argument getColor on every API level.
                    alreadyOwnedText.setTextColor(ApplicationController.instance.getResources().getColor(R.color.md_grey_600));
                    subscriptionLayout.setBackgroundResource(R.drawable.active_purchase_border);
                } else if (this.expiryText != null) {
                    alreadyOwnedText.setText(StringUtils.concatWithSeparator(ApplicationController.instance.getApplicationContext().getResources().getString(R.string.expires_on), " ").append(this.expiryText).toString());
                    alreadyOwnedText.setTextColor(ApplicationController.instance.getResources().getColor(R.color.md_orange_600));
                    resubscribeButton.setVisibility(View.VISIBLE);
                    subscriptionLayout.setBackgroundResource(R.drawable.cancelled_purchase_border);
                } else {
                    manageButton.setVisibility(View.VISIBLE);
                    alreadyOwnedText.setText(R.string.already_owned);
                    alreadyOwnedText.setTextColor(ApplicationController.instance.getResources().getColor(R.color.md_grey_600));
                    subscriptionLayout.setBackgroundResource(R.drawable.active_purchase_border);
                }
        }
    }
}
