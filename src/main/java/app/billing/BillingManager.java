/*
 * Connects the app to the Play Billing Library and keeps per-SKU LiveData for purchase state,
 * product details and the latest Purchase, while mirroring subscription purchases into the
 * SubscriptionDao store. onCreate must run first, because it builds the BillingClient that every
 * other billing call dereferences. Once setup succeeds, onBillingSetupFinished requests
 * subscription details (at most once per four hours) and refreshes purchases; setup failures and
 * disconnects schedule reconnects with a doubling delay. Purchase updates pass through
 * processPurchases, which verifies signatures, consumes or acknowledges, and marks subscriptions
 * unpurchased once they expire or stay missing. launchPurchaseFlow starts a new purchase or a
 * subscription change, using details posted by onProductDetailsResponse.
 */
package app.billing;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.widget.m3_2;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import callbacks.RegisterCallback;
import ha.SingleLiveEvent;
import app.storage2.Subscription;
import app.storage2.SubscriptionDao;
import app.category.OverlayRepaintTask;
import app.dravetra.AppUtil;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

import org.json.JSONObject;

public final class BillingManager implements DefaultLifecycleObserver, BillingClientStateListener, PurchasesUpdatedListener, ProductDetailsResponseListener {
    /**
     * Null until onCreate runs; refreshPurchases, launchPurchaseFlow and onDestroy call it without
     * a null check, so they require onCreate to have run first.
     */
    public BillingClient billingClient = null;
    public static volatile BillingManager instance;
    /**
     * Fixed-size list view over the constructor array, so it cannot grow after construction.
     */
    public final List inAppSkus;
    /**
     * SKU to MutableLiveData of ProductState, filled for every constructor SKU; written with
     * postValue by setSkuState and handlePurchase, and also used by processPurchases as the set of
     * known product IDs.
     */
    public final HashMap skuStateLiveData = new HashMap();
    public final HashMap skuDetailsObservers = new HashMap();
    /**
     * SKU to the last Purchase posted by handlePurchase; launchPurchaseFlow reads the entries for
     * two fixed product IDs, so those IDs must be among the constructor SKUs.
     */
    public final HashMap purchaseLiveData = new HashMap();
    /**
     * Purchases whose consumption has been started; entries are only added, so an equal Purchase
     * is never sent to consumeAsync twice by this instance.
     */
    public final HashSet processedPurchases = new HashSet();
    public final List subscriptionSkus;
    /**
     * SKUs that processPurchases consumes instead of acknowledging.
     */
    public final HashSet consumableSkus;
    /**
     * Static and bound to the main looper, so the delayed reconnect tasks run on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final SingleLiveEvent purchaseEvents = new SingleLiveEvent();
    public final SingleLiveEvent purchaseMessages = new SingleLiveEvent();
    public final SingleLiveEvent billingEvents = new SingleLiveEvent();
    /**
     * Holds 0 after construction and after each purchase update, and the wall-clock milliseconds
     * of the last successful billing flow launch in between.
     */
    public final MutableLiveData purchaseTimeLiveData = new MutableLiveData();
    /**
     * Delay before the next reconnect; doubled after each scheduled retry, capped at 900000 ms (15
     * minutes) and reset to 1000 ms after a successful setup.
     */
    public long reconnectDelayMs = 1000L;
    /**
     * Starts at minus the four-hour window so the first throttle check passes: at elapsedRealtime
     * 5000, 5000 - (-14400000) = 14405000, which exceeds 14400000.
     */
    public long lastProductQueryTime = -14400000L;
    /**
     * Same starting value and reason as lastProductQueryTime, for the purchase query throttle in
     * refreshPurchases.
     */
    public long lastPurchaseQueryTime = -14400000L;

    /**
     * Creates the billing client and starts the connection.
     */
    @Override
    public final void onCreate(LifecycleOwner owner) {
        // A new client replaces billingClient on every create, and this object receives both
        // purchase updates and setup callbacks. The context comes from the application controller,
        // not from the owner.
        Log.d("e", "IAP - ON_CREATE");
        Context applicationContext = ApplicationController.instance.getApplicationContext();
        if (applicationContext == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        } else {
            this.billingClient = BillingClient.newBuilder(applicationContext).setListener(this).enablePendingPurchases().build();
            // The setup outcome arrives later in onBillingSetupFinished, or in
            // onBillingServiceDisconnected if the connection drops.
            if (!billingClient.isReady()) {
                Log.d("e", "IAP onCreate: Start connection...");
                billingClient.startConnection(this);
            }
        }
    }

    /**
     * Duplicate SKUs overwrite earlier entries. Each TabClickListener is later read back as a
     * MutableLiveData holding ProductDetails by launchPurchaseFlow and onProductDetailsResponse.
     */
    public final void initSkuLiveData(List skuList) {
        // Each SKU gets three fresh holders, one per map, so getSkuState, launchPurchaseFlow and
        // handlePurchase can look any constructor SKU up without a null result.
        for (String skuId : (List<String>) skuList) {
            MutableLiveData skuDetailLiveData = new MutableLiveData();
            TabClickListener skuDetailsObserver = new TabClickListener(this, skuId);
            MutableLiveData purchaseInfoLiveData = new MutableLiveData();
            this.skuStateLiveData.put(skuId, skuDetailLiveData);
            this.skuDetailsObservers.put(skuId, skuDetailsObserver);
            this.purchaseLiveData.put(skuId, purchaseInfoLiveData);
        }
    }

    /**
     * Does not connect to billing; that happens in onCreate. The three arrays become the in-app,
     * subscription and consumable SKU sets.
     */
    public BillingManager(String[] inAppSkuArray, String[] subSkuArray, String[] storedSkuArray) {
        inAppSkus = Arrays.asList(inAppSkuArray);
        subscriptionSkus = Arrays.asList(subSkuArray);
        consumableSkus = new HashSet();
        consumableSkus.addAll(Arrays.asList(storedSkuArray));
        // Recreate subscriptions that are still valid according to the locally stored expiry time
        for (String subSku : (List<String>) subscriptionSkus) {
            // The preference key is the SKU followed by "_localPurchaseExpires"; a missing key
            // yields -1, which is never later than the current time, so no row is created.
            long expiresTime = ApplicationController.instance.preferences.getLong(subSku + "_localPurchaseExpires", -1L);
            if (System.currentTimeMillis() < expiresTime && SubscriptionDao.getInstance().findByProductId(subSku) == null) {
                // The fourth argument is the stored expiry minus 14 days (1209600000 ms), in the
                // position where processPurchases passes the current check time; the fifth is 0
                // where it passes the expiry. For an expiry E, the row is active and acknowledged
                // with checked time E - 14 days.
                SubscriptionDao.getInstance().save(subSku, null, 0L, expiresTime - 1209600000L, 0L, true, true);
            }
        }
        // In-app SKUs go first, so a SKU listed in both arrays ends up with the subscription
        // pass's holders.
        initSkuLiveData(inAppSkus);
        initSkuLiveData(subscriptionSkus);

        // setValue must run on the main thread under LiveData's rules, so the constructor has the
        // same requirement.
        purchaseTimeLiveData.setValue(0L);
    }

    /**
     * Returns the state of the given SKU, mapped through {@link CheckInListener}.
     */
    public final MediatorLiveData getSkuState(String sku) {
        // An SKU not passed to the constructor yields null here, and the isInitialized call below
        // then throws.
        MutableLiveData skuState = (MutableLiveData) this.skuStateLiveData.get(sku);
        CheckInListener checkInListener = new CheckInListener();
        MediatorLiveData mappedState = new MediatorLiveData();
        // only seed the result when the source already holds a value
        if (skuState.isInitialized()) {
            mappedState.setValue(checkInListener.apply(skuState.getValue()));
        }
        // Every later change of the source is passed through the same CheckInListener before it
        // reaches the mediator's observers.
        Observer updateMappedState = value -> mappedState.setValue(checkInListener.apply(value));
        mappedState.addSource(skuState, updateMappedState);
        return mappedState;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d("e", "IAP onBillingSetupFinished: " + responseCode + " " + debugMessage);
        // Any code other than 0 (OK) skips both queries and schedules a reconnect instead.
        if (responseCode != 0) {
            retryBillingConnection();
            return;
        }
        // The backoff restarts from one second once a connection succeeds.
        reconnectDelayMs = 1000L;
        // The details query is throttled to once per four hours (14400000 ms); the time is stamped
        // here before the call and stamped again or reset by onProductDetailsResponse.
        if (SystemClock.elapsedRealtime() - lastProductQueryTime > 14400000L) {
            lastProductQueryTime = SystemClock.elapsedRealtime();
            Log.d("e", "IAP billingClient.queryProductDetailsAsync(1) called");
            queryProductDetails();
        }

        // Passing true forces the purchase query past its four-hour throttle on every successful
        // setup.
        refreshPurchases(true);
    }

    @Override
    public final void onBillingServiceDisconnected() {
        retryBillingConnection();
    }

    /**
     * Reconnects after a delay that doubles on every attempt, up to 15 minutes.
     */
    public final void retryBillingConnection() {
        Log.d("e", "IAP Billings service disconnected - Reconnect to billingclient");
        // The task is posted with the current delay and the delay is doubled afterwards, so
        // retries wait 1000, 2000, 4000 and so on up to 512000 ms, then 900000 ms each time until
        // a setup succeeds.
        mainHandler.postDelayed(new OverlayRepaintTask(this, 6), reconnectDelayMs);
        reconnectDelayMs = Math.min(reconnectDelayMs * 2L, 900000L);
    }

    /**
     * Returns 999 after calling startConnection(this) again, the same call onCreate makes to start
     * the connection; 99 when details are missing or the upgrade rule fails; otherwise the billing response code,
     * where 0 also stamps purchaseTimeLiveData with the launch time.
     */
    public final int launchPurchaseFlow(FragmentActivity activity, String sku, Integer prorationMode, String... oldPurchaseSkus) {
        // While the client is not ready the launch is abandoned and a connection attempt is
        // started; the caller can only retry later.
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
            return 999;
        }

        // sku must be one of the SKUs given to the constructor, or the map lookup yields null and
        // this throws. Details stay null, giving 99, until onProductDetailsResponse has stored them.
        ProductDetails skuDetails = (ProductDetails) ((MutableLiveData) this.skuDetailsObservers.get(sku)).getValue();
        if (skuDetails != null) {
            MutableLiveData var_tm_purchestime = this.purchaseTimeLiveData;
            // A non-empty oldPurchaseSkus turns the launch into a subscription change; otherwise
            // execution falls through to the plain purchase path below.
            if (oldPurchaseSkus.length > 0) {
                // All stored rows are scanned, keeping only active ones whose product ID matches
                // one of oldPurchaseSkus.
                List<Subscription> subs = SubscriptionDao.getInstance().query(null);
                List<String> oldSkuPurchaseTokenList = new LinkedList<>();
                for (Subscription subscription : subs) {
                    if (subscription.active) {
                        for (String oldPurchaseSku : oldPurchaseSkus) {
                            if (oldPurchaseSku.equals(subscription.productId)) {
                                // Null tokens are skipped (the constructor saves rows without a
                                // token), and duplicates are dropped, so two rows sharing a token
                                // count once.
                                if (subscription.purchaseToken != null && !oldSkuPurchaseTokenList.contains(subscription.purchaseToken)) {
                                    oldSkuPurchaseTokenList.add(subscription.purchaseToken);
                                }
                            }
                        }
                    }
                }
                Purchase premiumPlusPurchase = (Purchase) ((MutableLiveData) this.purchaseLiveData.get("pro_plus")).getValue();
                Purchase bronzePurchase = (Purchase) ((MutableLiveData) this.purchaseLiveData.get("pro_3")).getValue();

                int oldSkuPurchaseTokenListSize = oldSkuPurchaseTokenList.size();
                // Exactly one distinct token must be found: for example, one active row for an old
                // SKU with token T continues with T, none returns 99, and two rows with different
                // tokens return 99.
                if (oldSkuPurchaseTokenListSize != 0) {
                    if (oldSkuPurchaseTokenListSize != 1) {
                        Log.e("e", "IAP " + oldSkuPurchaseTokenList.size() + " subscriptions subscribed to. Upgrade or downgrade not possible.");
                        return 99;
                    } else {
                        List<ProductDetails.SubscriptionOfferDetails> offerDetails = skuDetails.getSubscriptionOfferDetails();
                        // Assumes the product details carry at least one subscription offer.
                        String offerToken = offerDetails.get(0).getOfferToken();
                        ArrayList productDetailsParamsList = new ArrayList();
                        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                        productDetailsParamsBuilder.setProductDetails(skuDetails);
                        // The first offer's token is the one that ends up in the builder.
                        productDetailsParamsBuilder.setOfferToken(offerToken);
                        productDetailsParamsList.add(productDetailsParamsBuilder.build());
                        String oldSkuPurchaseToken = oldSkuPurchaseTokenList.get(0);
                        // Unboxing means a null prorationMode throws here, but only on this change
                        // path.
                        int prorationModeParam = prorationMode;
                        // The external transaction id is the null literal, so
                        // hasExternalTransactionId is always false and hasOldPurchase is true
                        // exactly when the token is non-empty; only the second check can throw,
                        // and only for an empty token.
                        boolean hasOldPurchase = !(TextUtils.isEmpty(oldSkuPurchaseToken) && TextUtils.isEmpty(null));
                        boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
                        if (hasOldPurchase && hasExternalTransactionId) {
                            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                        }
                        if (!hasOldPurchase && !hasExternalTransactionId) {
                            throw new IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided.");
                        }
                        BillingFlowParams.SubscriptionUpdateParams.Builder subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder();
                        subscriptionUpdateParams.setOldPurchaseToken(oldSkuPurchaseToken);
                        subscriptionUpdateParams.setSubscriptionReplacementMode(0);
                        subscriptionUpdateParams.setReplaceProrationMode(prorationModeParam);
                        subscriptionUpdateParams.setOriginalExternalTransactionId(null);

                        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
                        billingFlowParamsBuilder.setProductDetailsParamsList(new ArrayList(productDetailsParamsList));
                        billingFlowParamsBuilder.setSubscriptionUpdateParams(subscriptionUpdateParams.build());

                        BillingFlowParams upgradeParams3 = billingFlowParamsBuilder.build();
                        BillingResult billingResult = billingClient.launchBillingFlow(activity, upgradeParams3);
                        int billingResultCode = billingResult.getResponseCode();
                        // OK only means the flow was launched; the purchase outcome arrives later
                        // in onPurchasesUpdated.
                        if (billingResultCode == 0) {
                            var_tm_purchestime.postValue(System.currentTimeMillis());
                        } else {
                            Log.e("e", "IAP upgrade or downgrade failed: + " + billingResult.getDebugMessage());
                        }
                        return billingResultCode;
                    }
                } else {
                    Log.e("e", "IAP Upgrade or downgrade failed, no active subscriptions");
                    return 99;
                }
            }
            // Plain purchase path, taken when no old SKUs were given; it uses the same first-offer
            // token.
            List<ProductDetails.SubscriptionOfferDetails> offerDetailsACRA = skuDetails.getSubscriptionOfferDetails();
            String offerTokenACRA = offerDetailsACRA.get(0).getOfferToken();
            ArrayList productDetailsListACRA = new ArrayList();
            BillingFlowParams.ProductDetailsParams.Builder productDetailsBuilderACRA = BillingFlowParams.ProductDetailsParams.newBuilder();
            productDetailsBuilderACRA.setProductDetails(skuDetails);
            productDetailsBuilderACRA.setOfferToken(offerTokenACRA);
            productDetailsListACRA.add(productDetailsBuilderACRA.build());
            BillingFlowParams.Builder billingFlowParamsBuilderACRA = BillingFlowParams.newBuilder();
            billingFlowParamsBuilderACRA.setProductDetailsParamsList(new ArrayList(productDetailsListACRA));
            BillingFlowParams billingFlowParamsACRA = billingFlowParamsBuilderACRA.build();
            BillingResult billingResultACRA = billingClient.launchBillingFlow(activity, billingFlowParamsACRA);
            int responseACRA = billingResultACRA.getResponseCode();
            // postValue makes the timestamp visible to observers on the main thread, whichever
            // thread launched the flow.
            if (responseACRA == 0) {
                var_tm_purchestime.postValue(System.currentTimeMillis());
                // Records the launch time per SKU. onPurchasesUpdated clears this map on every purchase update, and
                // handlePurchase removes the SKU once the purchase is acknowledged.
                m3_2 localSubscriptionManager = ApplicationController.instance.getSubscriptionManager();
                Long currentTime = System.currentTimeMillis();
                ((HashMap) localSubscriptionManager.d).put(sku, currentTime);
            } else {
                Log.e("e", "IAP Billing failed: + " + billingResultACRA.getDebugMessage());
            }
            return responseACRA;
        } else {
            Log.e("e", "IAP SkuDetails not found for: " + sku);
            return 99;
        }
    }

    /**
     * Handles the result of the product details query.
     */
    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
        // The code is read once and used both by the switch and by the timestamp update after it.
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        // Code -1 (service disconnected), 2 to 6, 12 and any other value are logged as errors, and
        // 1 (user canceled) at debug level. Only 0 posts details, and the position of default is
        // irrelevant because every case ends with break.
        switch (responseCode) {
            case -1:
                Log.e("e", "IAP onProductDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case 0:
                Log.d("e", "IAP onProductDetailsResponse OK");
                if (productDetailsList.isEmpty()) {
                    Log.e("e", "IAP onProductDetailsResponse: Found null or empty ProductDetails. Check to see if the product ids you requested are correctly published in the Google Play Console.");
                    break;
                } else {
                    for (ProductDetails productDetails : (ArrayList<ProductDetails>) productDetailsList) {
                        String productId = productDetails.getProductId();
                        Log.d("e", "IAP onProductDetailsResponse handle product id " + productId);
                        // Details are matched to holders by product ID; IDs the constructor did
                        // not list are only logged. postValue is used, so the values reach
                        // observers on the main thread.
                        MutableLiveData liveData = (MutableLiveData) skuDetailsObservers.get(productId);
                        if (liveData != null) {
                            liveData.postValue(productDetails);
                        } else {
                            Log.e("e", "IAP Unknown product id: " + productId);
                        }
                    }
                }
                break;
            case 1:
                Log.d("e", "IAP onProductDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            default:
                Log.e("e", "IAP onProductDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 12:
                Log.e("e", "IAP onProductDetailsResponse: " + responseCode + " " + debugMessage);
                break;
        }

        // Code 0 stamps the time even when the list was empty. Any other code restores the initial
        // value, so the next onBillingSetupFinished passes the four-hour check and queries again.
        if (responseCode == 0) {
            lastProductQueryTime = SystemClock.elapsedRealtime();
        } else {
            lastProductQueryTime = -14400000L;
        }
    }

    /**
     * Handles purchases reported as updated by the billing client.
     */
    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List list) {
        Log.d("e", "IAP - onPurchasesUpdated - code " + billingResult.getResponseCode());
        ((HashMap) ApplicationController.instance.getSubscriptionManager().d).clear();
        // Reset on every update, successful or not, so observers see the launched flow as
        // finished.
        purchaseTimeLiveData.postValue(0L);
        int responseCode = billingResult.getResponseCode();
        if (responseCode == 0) {
            if (list != null) {
                // subscriptionSkus is passed as the list of SKUs whose absence from this update
                // counts as a miss.
                processPurchases(list, subscriptionSkus);
            } else {
                Log.d("e", "IAP Null Purchase List Returned from OK response!");
            }
        } else {
            SingleLiveEvent messages = this.purchaseMessages;
            if (responseCode == 1) {
                // On user cancel the stored downgrade start time is cleared to 0 before the
                // message is emitted.
                ApplicationController.instance.preferences.edit().putLong("downgrade_pro3_initiated_time", 0L).apply();
                messages.setValue(R.string.purchase_failed_canceled);
                Log.d("e", "IAP onPurchasesUpdated: User canceled the purchase");
            } else if (responseCode == 5) {
                messages.setValue(R.string.purchase_failed_unknown);
                Log.d("e", "IAP onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
            } else if (responseCode != 7) {
                Log.d("e", "IAP BillingResult [" + billingResult.getResponseCode() + "]: " + billingResult.getDebugMessage());
            } else {
                messages.setValue(R.string.purchase_failed_already_owned);
                Log.d("e", "IAP onPurchasesUpdated: The user already owns this item");
            }
        }
    }

    /**
     * Verifies, consumes or acknowledges the given purchases and marks subscriptions that
     * are no longer reported as unpurchased.
     *
     * @return the number of acknowledged and of not yet acknowledged purchases
     */
    public final int[] processPurchases(List purchaseList, List hasSubscription) {
        // Known product IDs seen in this list, whatever their purchase state; it decides which
        // subscriptions count as missing further down.
        HashSet purchasedSkus = new HashSet();
        int numAcknowledgeds = 0;
        int numNonAcknowledgeds = 0;
        if (purchaseList == null) {
            Log.d("e", "IAP Empty purchase list.");
        } else {
            for (Iterator iterator = purchaseList.iterator(); iterator.hasNext(); ) {
                Purchase purchase = (Purchase) iterator.next();
                Log.d("e", "IAP processPurchaseList() called - num purchases to process " + purchaseList.size());
                // Collected before the state check, so a pending purchase still keeps its SKU from
                // counting as missing.
                for (String productId : (ArrayList<String>) purchase.getProducts()) {
                    MutableLiveData skuState = (MutableLiveData) this.skuStateLiveData.get(productId);
                    if (skuState == null) {
                        Log.e("e", "IAP Unknown product id " + productId + ". Check to make sure product id matches product ids in the Play developer console.");
                    } else {
                        purchasedSkus.add(productId);
                    }
                }
                int state = purchase.getPurchaseState();
                Log.d("e", "IAP processPurchaseList() - purchasestate " + state);
                // State 1 is PURCHASED. Other states skip verification and go straight to
                // handlePurchase, which posts pending or unpurchased state.
                if (state == 1) {
                    String purchaseData = purchase.getOriginalJson();
                    boolean hasData = false;
                    boolean isSignatureValid = false;
                    // Verification only runs when both the original JSON and the signature are
                    // non-empty; hasData records that the signature was present.
                    if (!TextUtils.isEmpty(purchaseData) && !TextUtils.isEmpty("YOUR_BASE64_ENCODED_PUBLIC_KEY")) {
                        String signature = purchase.getSignature();
                        if (!TextUtils.isEmpty(signature)) {
                            hasData = true;
                            try {
                                // An IOException leaves isSignatureValid false, so the purchase is
                                // then treated as having an invalid signature.
                                isSignatureValid = AppUtil.verifySignature(AppUtil.createPublicKey(), purchaseData, signature);
                            } catch (IOException e) {
                                Log.e("IABUtil/Security", "Error generating PublicKey from encoded key: " + e.getMessage());
                            }
                        }
                    }
                    if (!hasData) {
                        Log.w("IABUtil/Security", "Purchase verification failed: missing data.");
                    }
                    // A purchase failing verification gets no state update, is not counted, and is
                    // neither acknowledged nor consumed.
                    if (!isSignatureValid) {
                        Log.e("e", "IAP Invalid signature on purchase. Check to make sure your public key is correct.");
                    } else {
                        // State is posted before acknowledging or consuming, so observers may see
                        // PURCHASED before the acknowledgement completes.
                        handlePurchase(purchase);
                        Iterator iterator2 = purchase.getProducts().iterator();
                        boolean mixedPurchases = false;
                        // consumed only if it holds consumable items that are not followed by non-consumable ones
                        boolean consume;
                        // consume ends true when a consumable ID appears and no non-consumable ID
                        // follows it. For products ["c", "n"] with only c consumable it is false;
                        // for ["n", "c"] it is true.
                        while (true) {
                            if (!iterator2.hasNext()) {
                                consume = mixedPurchases;
                                break;
                            }
                            String productId = (String) iterator2.next();
                            if (this.consumableSkus.contains(productId)) {
                                mixedPurchases = true;
                            } else if (mixedPurchases) {
                                Log.e("e", "IAP Purchase cannot contain a mixture of consumableand non-consumable items: " + purchase.getProducts().toString());
                                consume = false;
                                break;
                            }
                        }
                        if (!consume) {
                            // Only already acknowledged non-consumables are persisted here; the
                            // row is written by save and then updated again with the same values
                            // through ContentValues.
                            if (purchase.isAcknowledged()) {
                                numAcknowledgeds++;
                                SubscriptionDao dao = SubscriptionDao.getInstance();
                                // The row is keyed by the first product ID, even when the purchase
                                // holds several.
                                String productIdSubscriptionDAO = (String) purchase.getProducts().get(0);
                                String purchaseToken = purchase.getPurchaseToken();
                                long purchaseTime = purchase.getPurchaseTime();
                                dao.save(productIdSubscriptionDAO, purchaseToken, purchaseTime, System.currentTimeMillis(), SubscriptionDao.getExpiryTime(purchase), purchase.isAcknowledged(), purchase.isAcknowledged());
                                if (dao.database != null) {
                                    String where = "product_id='" + ((String) purchase.getProducts().get(0)) + "'";
                                    ContentValues values = new ContentValues();
                                    values.put("purchasetime", purchaseTime);
                                    values.put("checkedtime", System.currentTimeMillis());
                                    values.put("expirestime", SubscriptionDao.getExpiryTime(purchase));
                                    boolean ack = purchase.isAcknowledged();
                                    boolean active = purchase.isAcknowledged();
                                    values.put("acknowledged", ack);
                                    values.put("active", active);
                                    values.put("purchasetoken", purchase.getPurchaseToken());
                                    dao.database.update("subscriptions", values, where, null);
                                }
                                // An acknowledged purchase of one of the two higher tiers deletes
                                // the tier rows it replaces.
                                for (String removalSubscription : (ArrayList<String>) purchase.getProducts()) {
                                    removeConnectedSubscriptions(removalSubscription);
                                }
                            } else {
                                // Unacknowledged purchases are counted and acknowledged
                                // asynchronously; the CheckInResult listener receives the purchase
                                // for the follow-up.
                                numNonAcknowledgeds++;
                                Log.d("e", "IAP - processPurchaseList -> acknowledgePurchase()");
                                BillingClient client = billingClient;
                                String token = purchase.getPurchaseToken();
                                // The exception leaves processPurchases, so the remaining
                                // purchases in the list are not processed.
                                if (token == null) {
                                    throw new IllegalArgumentException("Purchase token must be set");
                                }
                                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
                                CheckInResult listener = new CheckInResult(this, purchase);
                                // The client answers the listener, also when it is not connected.
                                client.acknowledgePurchase(params, listener);
                            }
                        } else if (!this.processedPurchases.contains(purchase)) {
                            this.processedPurchases.add(purchase);
                            BillingClient internal = billingClient;
                            String purchaseToken = purchase.getPurchaseToken();
                            if (purchaseToken == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                            CheckInResult consumeListener = new CheckInResult(this, purchase);
                            internal.consumeAsync(consumeParams, consumeListener);
                        }
                    }
                } else {
                    handlePurchase(purchase);
                }
            }
        }
        // Subscriptions missing from the result are dropped once expired, or when missing long and often enough
        if (hasSubscription != null) {
            for (String subscription : (List<String>) hasSubscription) {
                // Each subscription SKU absent from this result counts as one more miss for its
                // stored row.
                if (!purchasedSkus.contains(subscription)) {
                    SubscriptionDao dao2 = SubscriptionDao.getInstance();
                    Subscription sub;
                    if (dao2.database != null) {
                        sub = dao2.findByProductId(subscription);
                        if (sub != null) {
                            // The first miss is timestamped, both in memory and in the database;
                            // later misses keep that time.
                            if (sub.firstMissingQueryTime == 0L) {
                                sub.firstMissingQueryTime = System.currentTimeMillis();
                                dao2.database.execSQL("UPDATE subscriptions SET first_missing_query_time = " + System.currentTimeMillis() + " WHERE product_id='" + subscription + "'");
                            }
                            // The counter is increased both in memory and in the database.
                            sub.numMissing++;
                            dao2.database.execSQL("UPDATE subscriptions SET num_missing = num_missing + 1 WHERE product_id='" + subscription + "'");
                        }
                    } else {
                        // Without a database no row is read, so misses are neither counted nor
                        // acted on.
                        sub = null;
                    }
                    if (sub != null) {
                        // The grace period is 1 minute on debuggable builds and 14 days otherwise.
                        // A row first missed at time T is dropped once more than 14 days have
                        // passed and it has more than 5 misses, for example at the sixth miss
                        // after T plus 15 days, or at once if expired.
                        long deletionTimeout = AppUtil.isDebuggable() ? 60000L : 1209600000L;
                        if (sub.isExpired() || (System.currentTimeMillis() - sub.firstMissingQueryTime > deletionTimeout && sub.numMissing > 5L)) {
                            // The row is kept but reset (not acknowledged, inactive, miss counters
                            // zero, no token), so a later purchase update can reactivate it
                            // through save.
                            setSkuState(subscription, ProductState.PRODUCT_STATE_UNPURCHASED);
                            SubscriptionDao dao3 = SubscriptionDao.getInstance();
                            if (dao3.database != null) {
                                String where2 = "product_id='" + subscription + "'";
                                ContentValues values2 = new ContentValues();
                                values2.put("acknowledged", (Integer) 0);
                                values2.put("active", (Integer) 0);
                                values2.put("first_missing_query_time", (Integer) 0);
                                values2.put("num_missing", (Integer) 0);
                                values2.putNull("purchasetoken");
                                dao3.database.update("subscriptions", values2, where2, null);
                            }
                        }
                    }
                }
            }
        }
        // Consumed purchases and those failing verification are counted in neither slot.
        return new int[]{numAcknowledgeds, numNonAcknowledgeds};
    }

    public final void queryProductDetails() {
        // Only subscription SKUs are queried; with none configured no request is made, and the
        // time stamped by the caller stays in place.
        if (subscriptionSkus != null && !subscriptionSkus.isEmpty()) {
            ArrayList productList = new ArrayList();
            for (String sub : (List<String>) subscriptionSkus) {
                QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
                builder.setProductId(sub);
                // Every product in the request has type "subs".
                builder.setProductType("subs");
                if (sub == null) {
                    throw new IllegalArgumentException("Product id must be provided.");
                }
                productList.add(builder.build());
            }
            QueryProductDetailsParams.Builder queryParamsBuilder = QueryProductDetailsParams.newBuilder();
            // The products must all be of one type ("play_pass_subs" aside); every entry here is
            // "subs".
            queryParamsBuilder.setProductList(productList);
            QueryProductDetailsParams params = queryParamsBuilder.build();
            BillingClient internal = billingClient;
            // A failed query answers onProductDetailsResponse with an empty list, which resets
            // lastProductQueryTime so the next setup retries.
            internal.queryProductDetailsAsync(params, this);
        }
    }

    public final void refreshPurchases(boolean updateBillingInfo) {
        // Local rows are applied first, so active, unexpired subscriptions show as purchased even
        // when the client is not ready.
        for (Subscription sub : (ArrayList<Subscription>) SubscriptionDao.getInstance().query(null)) {
            if (sub.active && !sub.isExpired()) {
                setSkuState(sub.productId, ProductState.PRODUCT_STATE_PURCHASED_AND_ACKNOWLEDGED);
                Log.d("e", "IAP Report " + sub.productId + " as purchased (locally). Expires time: " + sub.expiresTime);
            }
            // An active row that has already expired forces the query, so billing can confirm or
            // renew it.
            if (sub.active && sub.isExpired()) {
                updateBillingInfo = true;
            }
        }

        // When the client is not ready, only the local state is applied and lastPurchaseQueryTime
        // is left unchanged.
        if (billingClient.isReady()) {
            Log.d("e", "IAP refreshPurchasesAsync() considered called - queryPurchasesAsynResponseTime is " + lastPurchaseQueryTime);
            // Without forcing, a query last stamped at elapsedRealtime 1000000 is skipped until
            // elapsedRealtime exceeds 15400000.
            if (updateBillingInfo || SystemClock.elapsedRealtime() - lastPurchaseQueryTime > 14400000L) {
                lastPurchaseQueryTime = SystemClock.elapsedRealtime();
                Log.d("e", "IAP billingClient.queryPurchasesAsync() called, forced " + updateBillingInfo);
                BillingClient var_main_s = billingClient;
                QueryPurchasesParams.Builder queryPurchaseParams = QueryPurchasesParams.newBuilder();
                queryPurchaseParams.setProductType("subs");
                // The result of this query goes to RegisterCallback rather than to
                // processPurchases directly.
                var_main_s.queryPurchasesAsync(queryPurchaseParams.build(), new RegisterCallback(this, 15));
            } else {
                Log.d("e", "IAP Refreshing purchases NOT called.");
            }
        } else {
            Log.d("e", "IAP Refreshing purchases ignored - setup not complete ");
        }
    }

    public final void removeConnectedSubscriptions(String productId) {
        Log.d("e", "IAP CHECK (not yet removed) removeConnectedSubscriptions called for " + productId);
        // Only "pro_3" and "pro_plus" have connected rows; for any other ID nothing is deleted. A
        // SKU is set to unpurchased only when its row was actually deleted.
        if (productId.equals("pro_3")) {
            if (SubscriptionDao.getInstance().deleteByProductId("norgeskart_pro")) {
                Log.d("e", "IAP removeConnectedSubscriptions called for " + productId + " deleted norgeskart_pro");
                setSkuState("norgeskart_pro", ProductState.PRODUCT_STATE_UNPURCHASED);
            }
            if (SubscriptionDao.getInstance().deleteByProductId("norgeskart_pro_2")) {
                setSkuState("norgeskart_pro_2", ProductState.PRODUCT_STATE_UNPURCHASED);
                Log.d("e", "IAP removeConnectedSubscriptions called for " + productId + " deleted norgeskart_pro_2");
            }
            if (SubscriptionDao.getInstance().deleteByProductId("pro_plus")) {
                setSkuState("pro_plus", ProductState.PRODUCT_STATE_UNPURCHASED);
                Log.d("e", "IAP removeConnectedSubscriptions called for " + productId + " deleted pro_plus");
            }
        } else if (productId.equals("pro_plus")) {
            if (SubscriptionDao.getInstance().deleteByProductId("norgeskart_pro")) {
                setSkuState("norgeskart_pro", ProductState.PRODUCT_STATE_UNPURCHASED);
                Log.d("e", "IAP removeConnectedSubscriptions called for " + productId + " deleted norgeskart_pro");
            }
            if (SubscriptionDao.getInstance().deleteByProductId("norgeskart_pro_2")) {
                setSkuState("norgeskart_pro_2", ProductState.PRODUCT_STATE_UNPURCHASED);
                Log.d("e", "IAP removeConnectedSubscriptions called for " + productId + " deleted norgeskart_pro_2");
            }
            if (SubscriptionDao.getInstance().deleteByProductId("pro_3")) {
                setSkuState("pro_3", ProductState.PRODUCT_STATE_UNPURCHASED);
                Log.d("e", "IAP removeConnectedSubscriptions called for " + productId + " pro_3");
            }
        }
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        Log.d("e", "IAP - ON_DESTROY");
        // The client is not reused after this; onCreate builds a new one on the next create.
        if (this.billingClient.isReady()) {
            Log.d("e", "IAP - BillingClient closed, can only be used once -- closing connection");
            this.billingClient.endConnection();
        }
    }

    @Override
    public final void onStart(LifecycleOwner owner) {
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
    }

    public final void setSkuState(String productId, ProductState purchaseState) {
        // postValue works from any thread, but several posts before the main thread runs deliver
        // only the last value.
        MutableLiveData skuStateLiveData = (MutableLiveData) this.skuStateLiveData.get(productId);
        if (skuStateLiveData == null) {
            Log.e("e", "IAP Unknown SKU " + productId + ". Check to make sure SKU matches SKUS in the Play developer console.");
        } else {
            skuStateLiveData.postValue(purchaseState);
        }
    }

    public final void handlePurchase(Purchase purchase) {
        // Each product in the purchase is updated on its own; unknown IDs are logged and skipped
        // for state, but their purchase holder is looked up as well.
        for (String productId : (ArrayList<String>) purchase.getProducts()) {
            MutableLiveData skuStateLiveData = (MutableLiveData) this.skuStateLiveData.get(productId);
            if (skuStateLiveData == null) {
                Log.e("e", "IAP Unknown SKU " + productId + ". Check to make sure SKU matches SKUS in the Play developer console.");
            } else {
                int purchaseState = purchase.getPurchaseState();
                // Purchase state 0 maps to unpurchased, 1 to purchased (acknowledged or not) and 2
                // to pending; any other value is only logged.
                if (purchaseState == 0) {
                    skuStateLiveData.postValue(ProductState.PRODUCT_STATE_UNPURCHASED);
                } else if (purchaseState == 1) {
                    if (purchase.isAcknowledged()) {
                        skuStateLiveData.postValue(ProductState.PRODUCT_STATE_PURCHASED_AND_ACKNOWLEDGED);
                        ((HashMap) ApplicationController.instance.getSubscriptionManager().d).remove(productId);
                        SubscriptionDao dao = SubscriptionDao.getInstance();
                        // The row uses the purchase's first product ID and the current time as its
                        // check time, and is stored as acknowledged and active.
                        dao.save((String) purchase.getProducts().get(0), purchase.getPurchaseToken(), purchase.getPurchaseTime(), System.currentTimeMillis(), SubscriptionDao.getExpiryTime(purchase), true, true);
                        ApplicationController.instance.getSubscriptionManager().f(productId, true);
                    } else {
                        skuStateLiveData.postValue(ProductState.PRODUCT_STATE_PURCHASED);
                    }
                } else if (purchaseState == 2) {
                    skuStateLiveData.postValue(ProductState.PRODUCT_STATE_PENDING);
                } else {
                    Log.e("e", "IAP Purchase in unknown state: " + purchase.getPurchaseState());
                }
            }
            // The Purchase is posted for every product whatever its state, which is what
            // launchPurchaseFlow later reads.
            MutableLiveData purchaseLiveData = (MutableLiveData) this.purchaseLiveData.get(productId);
            if (purchaseLiveData == null) {
                Log.e("e", "IAP Unknown SKU " + productId + ". Check to make sure SKU matches SKUS in the Play developer console.");
            } else {
                purchaseLiveData.postValue(purchase);
            }
        }
    }
}
