/*
 * One Observer class serves many LiveData feeds for subscription rows; kind selects how the value
 * is handled and how target and state are cast. Kinds 1 to 9 update the SubscriptionViewHolder's
 * fields or the SubscriptionRowState flags and then call applyState so the row redraws; kind 0
 * only fills the price text. Kinds 5 and 9 compare the pro_plus purchase time with the stored
 * downgrade start time that SubscriptionActionListener resets. Any unlisted kind wraps another
 * observer for a SingleLiveEvent.
 */
package app.list;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.android.billingclient.api.Purchase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.billing.ProductState;
import ha.SingleLiveEvent;
import no.soldetec.ApplicationController;
import app.storage2.Subscription;
import app.storage2.SubscriptionDao;
import app.dravetra.AppUtil;

public final class SubscriptionDataObserver implements Observer {
    /**
     * Picks the branch in onChanged and fixes the runtime types expected for target, state and the
     * incoming value; a mismatch throws ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object state;

    public SubscriptionDataObserver(int kind, Object target, Object state) {
        super();
        this.kind = kind;
        this.target = target;
        this.state = state;
    }

    @Override
    public void onChanged(Object input) {
        switch (kind) {
            case 5: {
                SubscriptionViewHolder viewHolder = (SubscriptionViewHolder) target;
                SubscriptionRowState rowState = (SubscriptionRowState) state;
                Boolean isPurchased = (Boolean) input;
                String tag = SubscriptionViewHolder.class.getSimpleName();
                StringBuilder str = (new StringBuilder())
                        .append("IAP subscription adapter (Pro info row) - isPurchased received for pro_plus ")
                        .append(isPurchased);
                Log.d(tag, str.toString());
                if (isPurchased) {
                    SubscriptionDao subscriptionDao = SubscriptionDao.getInstance();
                    Subscription plusSubscription = subscriptionDao.findByProductId("pro_plus");
                    if (plusSubscription != null) {
                        long downgradePro3InitiatedTime = ApplicationController.instance.preferences.getLong("downgrade_pro3_initiated_time", 0L);
                        // The downgrade is still pending unless pro_plus was purchased at least 30 minutes after the pro_3 downgrade was initiated
                        if (plusSubscription.purchaseTime - downgradePro3InitiatedTime < 1_800_000) {
                            rowState.downgradePending = true;
                            rowState.canDowngrade = false;
                        } else {
                            rowState.canDowngrade = true;
                            rowState.downgradePending = false;
                        }
                    } else {
                        // No pro_plus record in the DAO means nothing is pending, so downgrade is
                        // offered.
                        rowState.canDowngrade = true;
                        rowState.downgradePending = false;
                    }
                    viewHolder.applyState(rowState);
                } else if (ApplicationController.hasProPlusSubscription()) {
                    rowState.downgradePending = false;
                    rowState.canDowngrade = true;
                    viewHolder.applyState(rowState);
                }
                break;
            }
            case 2: {
                SubscriptionViewHolder viewHolder = (SubscriptionViewHolder) this.target;
                SubscriptionRowState row = (SubscriptionRowState) state;
                // The holder stores the product state before redrawing because applyState reads it
                // from the holder, not from the row.
                viewHolder.productState = (ProductState) input;
                viewHolder.applyState(row);
                break;
            }
            case 1: {
                SubscriptionViewHolder viewHolder = (SubscriptionViewHolder) this.target;
                SubscriptionRowState row = (SubscriptionRowState) this.state;
                Purchase purchase = (Purchase) input;
                viewHolder.autoRenew = purchase.isAutoRenewing();

                Date purchaseTime = new Date(purchase.getPurchaseTime());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(purchaseTime);
                Date now = new Date();

                // Advance from the purchase time to the next renewal after now
                boolean debug = AppUtil.isDebuggable();
                if (!debug) {
                    // Field 1 is Calendar.YEAR, so release builds step the purchase date a year at
                    // a time until it is not before now. Example: a purchase 14 months ago moves
                    // to one year later, still past, then two years later, about 10 months ahead.
                    while (calendar.getTime().before(now)) {
                        calendar.add(1, 1);
                    }
                } else if (purchase.getProducts().get(0).equals("norgeskart_pro")) {
                    while (calendar.getTime().before(now)) {
                        calendar.add(1, 1);
                    }
                } else {
                    while (calendar.getTime().before(now)) {
                        // Other products in debuggable builds advance in 30-minute steps, so the
                        // shown expiry is the first half-hour mark after the purchase time that is
                        // not in the past.
                        calendar.add(Calendar.MINUTE, 30);
                    }
                }

                // The pattern uses the device's default locale and time zone; the text is stored
                // on the holder for applyState's expiry message.
                SimpleDateFormat dateFormat = new SimpleDateFormat("y-MM-dd HH:mm");
                viewHolder.expiryText = dateFormat.format(calendar.getTime());
                viewHolder.applyState(row);
                break;
            }
            case 9: {
                SubscriptionViewHolder viewHolder = (SubscriptionViewHolder) target;
                SubscriptionRowState row = (SubscriptionRowState) state;
                Boolean isPurchased = (Boolean) input;
                if (isPurchased) {
                    SubscriptionDao subscriptionDao = SubscriptionDao.getInstance();
                    Subscription plusSubscription = subscriptionDao.findByProductId("pro_plus");
                    if (plusSubscription != null) {
                        long downgradePro3InitiatedTime = ApplicationController.instance.preferences.getLong("downgrade_pro3_initiated_time", 0L);
                        // The downgrade is still pending unless pro_plus was purchased at least 30 minutes after the pro_3 downgrade was initiated
                        long currentSubscriptionTime = plusSubscription.purchaseTime;
                        // The same 30-minute rule as kind 5 sets ownsProPlus; when true,
                        // applyState skips the auto-renewing branch of the owned state. A false
                        // input leaves the flag untouched.
                        if (currentSubscriptionTime - downgradePro3InitiatedTime < 1_800_000) {
                            row.ownsProPlus = true;
                        } else {
                            row.ownsProPlus = false;
                        }
                    } else {
                        row.ownsProPlus = false;
                    }
                    viewHolder.applyState(row);
                }
                break;
            }
            // Kinds 3, 4, 6, 7 and 8 follow one rule: true sets canUpgrade and redraws, and false
            // changes nothing, so once set canUpgrade stays set for this row state.
            case 3:
            case 4: {
                SubscriptionViewHolder viewHolder = (SubscriptionViewHolder) this.target;
                SubscriptionRowState row = (SubscriptionRowState) state;
                Boolean isPurchased = (Boolean) input;
                if (isPurchased) {
                    row.canUpgrade = true;
                    viewHolder.applyState(row);
                }
                break;
            }
            case 6: {
                SubscriptionViewHolder viewHolder = (SubscriptionViewHolder) this.target;
                SubscriptionRowState row = (SubscriptionRowState) this.state;
                Boolean isPurchased = (Boolean) input;
                if (isPurchased) {
                    row.canUpgrade = true;
                    viewHolder.applyState(row);
                }
                break;
            }
            case 8: {
                SubscriptionViewHolder viewHolder = (SubscriptionViewHolder) this.target;
                SubscriptionRowState row = (SubscriptionRowState) this.state;
                Boolean isPurchased = (Boolean) input;
                String tag = SubscriptionViewHolder.class.getSimpleName();
                StringBuilder str = (new StringBuilder())
                        .append("IAP subscription adapter - (Pro plus info row) isPurchased received for pro_3 ")
                        .append(isPurchased);
                Log.d(tag, str.toString());
                if (isPurchased) {
                    row.canUpgrade = true;
                    viewHolder.applyState(row);
                }
                break;
            }
            case 7: {
                SubscriptionViewHolder viewHolder = (SubscriptionViewHolder) this.target;
                SubscriptionRowState row = (SubscriptionRowState) this.state;
                Boolean isPurchased = (Boolean) input;
                if (isPurchased) {
                    row.canUpgrade = true;
                    viewHolder.applyState(row);
                }
                break;
            }
            case 0: {
                SubscriptionViewHolder viewHolder = (SubscriptionViewHolder) this.target;
                SubscriptionRowState row = (SubscriptionRowState) this.state;
                com.android.billingclient.api.ProductDetails details = (com.android.billingclient.api.ProductDetails) input;
                String rawPrice = "";
                List details2 = details.getSubscriptionOfferDetails();
                if (details2 != null && !details2.isEmpty()) {
                    com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails offer = (com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails) details2.get(0);
                    rawPrice = offer.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                }
                // row.priceFormat is a format pattern that receives the first pricing phase of the
                // first offer. With no offers, the pattern receives an empty string.
                String str = String.format(row.priceFormat, rawPrice);
                TextView nameText = viewHolder.nameText;
                nameText.setText(str);
                // The name text is made visible only here, once a price has arrived.
                nameText.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                SingleLiveEvent mutableLiveData = (SingleLiveEvent) target;
                Observer observer = (Observer) state;
                // compareAndSet passes a value on only while pending is true and clears it in the
                // same atomic step, so a repeat delivery or a second observer gets nothing until
                // pending is set again.
                if (mutableLiveData.pending.compareAndSet(true, false)) {
                    observer.onChanged(input);
                }
                break;
            }
        }
    }
}
