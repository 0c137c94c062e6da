package app.billing;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.j_2;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.widget.m3_2;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.y0_2;
import androidx.lifecycle.z0_2;

import callbacks.RegisterCallback;
import flow.ProductParamsBuilder;
import ha.SingleLiveEvent;
import params.PurchaseParams;
import app.storage2.Subscription;
import app.storage2.SubscriptionDao;
import app.category.OverlayRepaintTask;
import update.SubscriptionUpdateBuilder;
import app.dravetra.AppUtil;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d0_2;
import com.android.billingclient.api.l_2;
import com.android.billingclient.api.n_2;
import com.android.billingclient.api.p_2;
import com.android.billingclient.api.r_2;
import com.android.billingclient.api.v_2;
import com.android.billingclient.api.w_2;
import com.android.billingclient.api.x_2;
import com.android.billingclient.api.y_2;
import com.google.android.gms.internal.play_billing.k2_2;
import com.google.android.gms.internal.play_billing.n2_2;
import com.google.android.gms.internal.play_billing.q_2;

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

/**
 * All per-SKU maps are filled only in the constructor, so lookups for any other SKU return null.
 */
public final class BillingManager implements DefaultLifecycleObserver, BillingClientStateListener, n_2, p_2 {
    public com.android.billingclient.api.a_2 billingClient = null;
    public static volatile BillingManager instance;
    public final List inAppSkus;
    public final HashMap skuStateLiveData = new HashMap();
    public final HashMap skuDetailsObservers = new HashMap();
    public final HashMap purchaseLiveData = new HashMap();
    public final HashSet processedPurchases = new HashSet();
    public final List subscriptionSkus;
    public final HashSet consumableSkus;
    /**
     * Static and bound to the main looper, so reconnect tasks run on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final SingleLiveEvent purchaseEvents = new SingleLiveEvent();
    public final SingleLiveEvent purchaseMessages = new SingleLiveEvent();
    public final SingleLiveEvent billingEvents = new SingleLiveEvent();
    public final MutableLiveData purchaseTimeLiveData = new MutableLiveData();
    public long reconnectDelayMs = 1000L;
    /**
     * Minus 4 hours, so the first "now minus last > 4 hours" check always passes:
     * elapsedRealtime() + 14400000 is greater than 14400000 for any positive uptime.
     */
    public long lastProductQueryTime = -14400000L;
    public long lastPurchaseQueryTime = -14400000L;

    /**
     * Creates the billing client and starts the connection.
     */
    @Override
    public final void b(LifecycleOwner owner) {
        Log.d("e", "IAP - ON_CREATE");
        // Throws when the application context is null; otherwise a new client is built on every
        // create.
        Context applicationContext = ApplicationController.instance.getApplicationContext();
        if (applicationContext == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        } else {
            this.billingClient = new com.android.billingclient.api.a_2(applicationContext, this);
            if (!billingClient.a()) {
                Log.d("e", "IAP onCreate: Start connection...");
                billingClient.d(this);
            }
        }
    }

    /**
     * Duplicate SKUs overwrite earlier entries. Each TabClickListener is later read back as a
     * MutableLiveData holding ProductDetails by launchPurchaseFlow and j.
     */
    public final void initSkuLiveData(List skuList) {
        for (String skuId : (List<String>) skuList) {
            MutableLiveData skuDetailLiveData = new MutableLiveData();
            TabClickListener skuDetailsObserver = new TabClickListener(this, skuId);
            MutableLiveData purchaseInfoLiveData = new MutableLiveData();
            this.skuStateLiveData.put(skuId, skuDetailLiveData);
            this.skuDetailsObservers.put(skuId, skuDetailsObserver);
            this.purchaseLiveData.put(skuId, purchaseInfoLiveData);
        }
    }

    public BillingManager(String[] inAppSkuArray, String[] subSkuArray, String[] storedSkuArray) {
        inAppSkus = Arrays.asList(inAppSkuArray);
        subscriptionSkus = Arrays.asList(subSkuArray);
        consumableSkus = new HashSet();
        consumableSkus.addAll(Arrays.asList(storedSkuArray));
        // Recreate subscriptions that are still valid according to the locally stored expiry time
        for (String subSku : (List<String>) subscriptionSkus) {
            long expiresTime = ApplicationController.instance.preferences.getLong(subSku + "_localPurchaseExpires", -1L);
            if (System.currentTimeMillis() < expiresTime && SubscriptionDao.getInstance().findByProductId(subSku) == null) {
                SubscriptionDao.getInstance().save(subSku, null, 0L, expiresTime - 1209600000L, 0L, true, true);
            }
        }
        initSkuLiveData(inAppSkus);
        initSkuLiveData(subscriptionSkus);

        // Starts at 0, the same value written again on each purchase update.
        purchaseTimeLiveData.k(0L);
    }

    /**
     * Returns the state of the given SKU, mapped through {@link CheckInListener}.
     */
    public final MediatorLiveData getSkuState(String sku) {
        // sku must be one registered by the constructor; otherwise this is null and the check
        // below throws NullPointerException.
        MutableLiveData skuState = (MutableLiveData) this.skuStateLiveData.get(sku);
        CheckInListener checkInListener = new CheckInListener();
        MediatorLiveData mappedState = new MediatorLiveData();
        // only seed the result when the source already holds a value
        if (skuState.e != MutableLiveData.k) {
            mappedState.k(checkInListener.c(skuState.getValue()));
        }
        y0_2 updateMappedState = new y0_2(mappedState, checkInListener);
        mappedState.addSource(skuState, new z0_2(updateMappedState));
        return mappedState;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.b;
        String debugMessage = billingResult.c;
        Log.d("e", "IAP onBillingSetupFinished: " + responseCode + " " + debugMessage);
        // Any non-zero result only schedules a retry; neither product details nor purchases are
        // queried.
        if (responseCode != 0) {
            retryBillingConnection();
            return;
        }
        // Resets the backoff so a later disconnect starts again at 1 second.
        reconnectDelayMs = 1000L;
        // Product details are queried at most once per 4 hours (14400000 ms) of device uptime.
        if (SystemClock.elapsedRealtime() - lastProductQueryTime > 14400000L) {
            lastProductQueryTime = SystemClock.elapsedRealtime();
            Log.d("e", "IAP billingClient.queryProductDetailsAsync(1) called");
            queryProductDetails();
        }

        // Passing true bypasses the 4-hour throttle in refreshPurchases, so every successful setup
        // queries purchases.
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
        mainHandler.postDelayed(new OverlayRepaintTask(this, 6), reconnectDelayMs);
        // Doubles after each post and caps at 15 minutes (900000 ms). Delays run 1 s, 2 s, 4 s,
        // and so on up to 512 s on the tenth retry, then 900 s from the eleventh on, until a
        // successful setup resets it.
        reconnectDelayMs = Math.min(reconnectDelayMs * 2L, 900000L);
    }

    /**
     * Returns 999 after calling d(this) again, the same call b makes to start the connection; 99
     * when details are missing or the upgrade rule fails; otherwise the billing response code,
     * where 0 also stamps purchaseTimeLiveData with the launch time.
     */
    public final int launchPurchaseFlow(FragmentActivity activity, String sku, Integer prorationMode, String... oldPurchaseSkus) {
        if (!billingClient.a()) {
            billingClient.d(this);
            return 999;
        }

        // sku must be one of the SKUs given to the constructor, or the map lookup yields null and
        // this throws. Details stay null, giving 99, until j has stored them.
        ProductDetails skuDetails = (ProductDetails) ((MutableLiveData) this.skuDetailsObservers.get(sku)).getValue();
        if (skuDetails != null) {
            MutableLiveData var_tm_purchestime = this.purchaseTimeLiveData;
            // Upgrade or downgrade path. It needs exactly one distinct purchase token among the
            // active local subscriptions whose product id is in oldPurchaseSkus; zero tokens or
            // more than one return 99 without launching.
            if (oldPurchaseSkus.length > 0) {
                List<Subscription> subs = SubscriptionDao.getInstance().query(null);
                List<String> oldSkuPurchaseTokenList = new LinkedList<>();
                for (Subscription subscription : subs) {
                    if (subscription.active) {
                        for (String oldPurchaseSku : oldPurchaseSkus) {
                            if (oldPurchaseSku.equals(subscription.productId)) {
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
                if (oldSkuPurchaseTokenListSize != 0) {
                    if (oldSkuPurchaseTokenListSize != 1) {
                        Log.e("e", "IAP " + oldSkuPurchaseTokenList.size() + " subscriptions subscribed to. Upgrade or downgrade not possible.");
                        return 99;
                    } else {
                        // The product must have at least one offer, or get(0) throws.
                        List<l_2> offerDetails = skuDetails.h;
                        String offerToken = offerDetails.get(0).a;
                        ArrayList productDetailsParamsList = new ArrayList();
                        ProductParamsBuilder productDetailsParamsBuilder = new ProductParamsBuilder();
                        productDetailsParamsBuilder.productDetails = skuDetails;
                        if (skuDetails.a() != null) {
                            String defaultOfferToken = skuDetails.a().a;
                            if (defaultOfferToken != null) {
                                productDetailsParamsBuilder.offerToken = defaultOfferToken;
                            }
                        }
                        // This assignment is the one that ends up in the builder, whatever the
                        // default offer set above.
                        productDetailsParamsBuilder.offerToken = offerToken;
                        productDetailsParamsList.add(productDetailsParamsBuilder.build());
                        String oldSkuPurchaseToken = oldSkuPurchaseTokenList.get(0);
                        // Unboxing: prorationMode must not be null when old SKUs are passed, or
                        // this throws NullPointerException.
                        int prorationModeParam = prorationMode;
                        // TextUtils.isEmpty(null) is true, so this is true exactly when the token
                        // is non-empty, and hasExternalTransactionId is always false. The first
                        // check below therefore never throws; the second throws only for an empty
                        // token.
                        boolean hasOldPurchase = !(TextUtils.isEmpty(oldSkuPurchaseToken) && TextUtils.isEmpty(null));
                        boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
                        if (hasOldPurchase && hasExternalTransactionId) {
                            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                        }
                        if (!hasOldPurchase && !hasExternalTransactionId) {
                            throw new IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided.");
                        }
                        SubscriptionUpdateBuilder subscriptionUpdateParams = new SubscriptionUpdateBuilder();
                        subscriptionUpdateParams.oldPurchaseToken = oldSkuPurchaseToken;
                        subscriptionUpdateParams.replacementMode = 0;
                        subscriptionUpdateParams.prorationMode = prorationModeParam;
                        subscriptionUpdateParams.externalTransactionId = null;

                        com.android.billingclient.api.c_2 billingFlowParamsBuilder = new com.android.billingclient.api.c_2();
                        com.android.billingclient.api.e_2 upgradeParams = new com.android.billingclient.api.e_2();
                        upgradeParams.d = 0;
                        upgradeParams.e = 0;
                        upgradeParams.c = true;
                        billingFlowParamsBuilder.j = upgradeParams;
                        billingFlowParamsBuilder.h = new ArrayList(productDetailsParamsList);

                        com.android.billingclient.api.e_2 upgradeParams2 = new com.android.billingclient.api.e_2();
                        upgradeParams2.a = (String) subscriptionUpdateParams.oldPurchaseToken;
                        upgradeParams2.d = subscriptionUpdateParams.replacementMode;
                        upgradeParams2.e = subscriptionUpdateParams.prorationMode;
                        upgradeParams2.b = (String) subscriptionUpdateParams.externalTransactionId;
                        billingFlowParamsBuilder.j = upgradeParams2;

                        BillingFlowParams upgradeParams3 = billingFlowParamsBuilder.a();
                        BillingResult billingResult = billingClient.b(activity, upgradeParams3);
                        int billingResultCode = billingResult.b;
                        if (billingResultCode == 0) {
                            var_tm_purchestime.i(System.currentTimeMillis());
                        } else {
                            Log.e("e", "IAP upgrade or downgrade failed: + " + billingResult.c);
                        }
                        return billingResultCode;
                    }
                } else {
                    Log.e("e", "IAP Upgrade or downgrade failed, no active subscriptions");
                    return 99;
                }
            }
            List<l_2> offerDetailsACRA = skuDetails.h;
            String offerTokenACRA = offerDetailsACRA.get(0).a;
            ArrayList productDetailsListACRA = new ArrayList();
            ProductParamsBuilder productDetailsBuilderACRA = new ProductParamsBuilder();
            productDetailsBuilderACRA.productDetails = skuDetails;
            if (skuDetails.a() != null) {
                String defaultOfferToken = skuDetails.a().a;
                if (defaultOfferToken != null) {
                    productDetailsBuilderACRA.offerToken = defaultOfferToken;
                }
            }
            productDetailsBuilderACRA.offerToken = offerTokenACRA;
            productDetailsListACRA.add(productDetailsBuilderACRA.build());
            com.android.billingclient.api.c_2 billingFlowParamsBuilderACRA = new com.android.billingclient.api.c_2();
            com.android.billingclient.api.e_2 subParamsACRA = new com.android.billingclient.api.e_2();
            subParamsACRA.d = 0;
            subParamsACRA.e = 0;
            subParamsACRA.c = true;
            billingFlowParamsBuilderACRA.j = subParamsACRA;
            billingFlowParamsBuilderACRA.h = new ArrayList(productDetailsListACRA);
            BillingFlowParams billingFlowParamsACRA = billingFlowParamsBuilderACRA.a();
            BillingResult billingResultACRA = billingClient.b(activity, billingFlowParamsACRA);
            int responseACRA = billingResultACRA.b;
            if (responseACRA == 0) {
                var_tm_purchestime.i(System.currentTimeMillis());
                // Records the launch time per SKU. k clears this map on every purchase update, and
                // handlePurchase removes the SKU once the purchase is acknowledged.
                m3_2 localSubscriptionManager = ApplicationController.instance.getSubscriptionManager();
                Long currentTime = System.currentTimeMillis();
                ((HashMap) localSubscriptionManager.d).put(sku, currentTime);
            } else {
                Log.e("e", "IAP Billing failed: + " + billingResultACRA.c);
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
    public final void j(BillingResult billingResult, ArrayList productDetailsList) {
        int responseCode = billingResult.b;
        String debugMessage = billingResult.c;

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
                        String productId = productDetails.c;
                        Log.d("e", "IAP onProductDetailsResponse handle product id " + productId);
                        MutableLiveData liveData = (MutableLiveData) skuDetailsObservers.get(productId);
                        if (liveData != null) {
                            liveData.i(productDetails);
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

        if (responseCode == 0) {
            lastProductQueryTime = SystemClock.elapsedRealtime();
        } else {
            // Resetting to minus 4 hours makes the next successful setup query product details
            // again instead of waiting out the throttle.
            lastProductQueryTime = -14400000L;
        }
    }

    /**
     * Handles purchases reported as updated by the billing client.
     */
    public final void k(BillingResult billingResult, List list) {
        Log.d("e", "IAP - onPurchasesUpdated - code " + billingResult.b);
        ((HashMap) ApplicationController.instance.getSubscriptionManager().d).clear();
        purchaseTimeLiveData.i(0L);
        int responseCode = billingResult.b;
        if (responseCode == 0) {
            if (list != null) {
                processPurchases(list, subscriptionSkus);
            } else {
                Log.d("e", "IAP Null Purchase List Returned from OK response!");
            }
        } else {
            SingleLiveEvent messages = this.purchaseMessages;
            if (responseCode == 1) {
                // A cancelled flow also resets the stored downgrade time to 0.
                ApplicationController.instance.preferences.edit().putLong("downgrade_pro3_initiated_time", 0L).apply();
                messages.k(R.string.purchase_failed_canceled);
                Log.d("e", "IAP onPurchasesUpdated: User canceled the purchase");
            } else if (responseCode == 5) {
                messages.k(R.string.purchase_failed_unknown);
                Log.d("e", "IAP onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
            } else if (responseCode != 7) {
                Log.d("e", "IAP BillingResult [" + billingResult.b + "]: " + billingResult.c);
            } else {
                messages.k(R.string.purchase_failed_already_owned);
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
        HashSet purchasedSkus = new HashSet();
        int numAcknowledgeds = 0;
        int numNonAcknowledgeds = 0;
        // A null list skips straight to the pass below, so every listed subscription is counted as
        // missing once.
        if (purchaseList == null) {
            Log.d("e", "IAP Empty purchase list.");
        } else {
            for (Iterator iterator = purchaseList.iterator(); iterator.hasNext(); ) {
                Purchase purchase = (Purchase) iterator.next();
                Log.d("e", "IAP processPurchaseList() called - num purchases to process " + purchaseList.size());
                for (String productId : (ArrayList<String>) purchase.d()) {
                    MutableLiveData skuState = (MutableLiveData) this.skuStateLiveData.get(productId);
                    if (skuState == null) {
                        Log.e("e", "IAP Unknown product id " + productId + ". Check to make sure product id matches product ids in the Play developer console.");
                    } else {
                        // Every known product id is recorded here before signature checks, so a
                        // purchase that later fails verification still keeps its subscription from
                        // being counted as missing in the pass at the end.
                        purchasedSkus.add(productId);
                    }
                }
                int state = purchase.a();
                Log.d("e", "IAP processPurchaseList() - purchasestate " + state);
                if (state == 1) {
                    String purchaseData = purchase.a;
                    boolean hasData = false;
                    boolean isSignatureValid = false;
                    if (!TextUtils.isEmpty(purchaseData) && !TextUtils.isEmpty("YOUR_BASE64_ENCODED_PUBLIC_KEY")) {
                        String signature = purchase.b;
                        if (!TextUtils.isEmpty(signature)) {
                            hasData = true;
                            try {
                                isSignatureValid = AppUtil.verifySignature(AppUtil.createPublicKey(), purchaseData, signature);
                            } catch (IOException e) {
                                Log.e("IABUtil/Security", "Error generating PublicKey from encoded key: " + e.getMessage());
                            }
                        }
                    }
                    if (!hasData) {
                        Log.w("IABUtil/Security", "Purchase verification failed: missing data.");
                    }
                    // A purchase whose signature does not verify, including when key creation
                    // throws IOException, changes no live data, is counted in neither returned
                    // number, and is neither acknowledged nor consumed.
                    if (!isSignatureValid) {
                        Log.e("e", "IAP Invalid signature on purchase. Check to make sure your public key is correct.");
                    } else {
                        handlePurchase(purchase);
                        Iterator iterator2 = purchase.d().iterator();
                        boolean mixedPurchases = false;
                        // consumed only if it holds consumable items that are not followed by non-consumable ones
                        boolean consume;
                        // Worked example of the loop below, with c consumable and n not: [c] gives
                        // true and the purchase is consumed; [n, c] also gives true, because a
                        // non-consumable before the first consumable is accepted; [c, n] logs the
                        // mixture and gives false; [n] gives false and goes down the acknowledge
                        // path.
                        while (true) {
                            if (!iterator2.hasNext()) {
                                consume = mixedPurchases;
                                break;
                            }
                            String productId = (String) iterator2.next();
                            if (this.consumableSkus.contains(productId)) {
                                mixedPurchases = true;
                            } else if (mixedPurchases) {
                                Log.e("e", "IAP Purchase cannot contain a mixture of consumableand non-consumable items: " + purchase.d().toString());
                                consume = false;
                                break;
                            }
                        }
                        // Non-consumed purchases are either counted as acknowledged and persisted,
                        // or counted as not yet acknowledged and sent for acknowledgement;
                        // consumed and pending purchases count in neither number.
                        if (!consume) {
                            if (purchase.c()) {
                                numAcknowledgeds++;
                                SubscriptionDao dao = SubscriptionDao.getInstance();
                                String productIdSubscriptionDAO = (String) purchase.d().get(0);
                                String purchaseToken = purchase.b();
                                JSONObject jsonObject = purchase.c;
                                // The row is saved under the first product id only. When a
                                // database is present, the same columns are then written again
                                // with an update by that product id.
                                dao.save(productIdSubscriptionDAO, purchaseToken, jsonObject.optLong("purchaseTime"), System.currentTimeMillis(), SubscriptionDao.getExpiryTime(purchase), purchase.c(), purchase.c());
                                if (dao.database != null) {
                                    String where = "product_id='" + ((String) purchase.d().get(0)) + "'";
                                    ContentValues values = new ContentValues();
                                    values.put("purchasetime", jsonObject.optLong("purchaseTime"));
                                    values.put("checkedtime", System.currentTimeMillis());
                                    values.put("expirestime", SubscriptionDao.getExpiryTime(purchase));
                                    boolean ack = purchase.c();
                                    boolean active = purchase.c();
                                    values.put("acknowledged", ack);
                                    values.put("active", active);
                                    values.put("purchasetoken", purchase.b());
                                    dao.database.update("subscriptions", values, where, null);
                                }
                                // Older connected tiers are removed only for verified,
                                // non-consumed purchases counted as acknowledged.
                                for (String removalSubscription : (ArrayList<String>) purchase.d()) {
                                    removeConnectedSubscriptions(removalSubscription);
                                }
                            } else {
                                numNonAcknowledgeds++;
                                Log.d("e", "IAP - processPurchaseList -> acknowledgePurchase()");
                                com.android.billingclient.api.a_2 client = billingClient;
                                String token = purchase.b();
                                if (token == null) {
                                    throw new IllegalArgumentException("Purchase token must be set");
                                }
                                PurchaseParams params = new PurchaseParams(0);
                                params.value = token;
                                CheckInResult listener = new CheckInResult(this, purchase);
                                if (!client.a()) {
                                    x_2 loggerAcknowLedge = client.f;
                                    BillingResult result = y_2.j;
                                    k2_2 objectAcknowledge = w_2.b(2, 3, result);
                                    ((j_2) loggerAcknowLedge).V(objectAcknowledge);
                                    listener.a(result);
                                } else if (TextUtils.isEmpty(params.value)) {
                                    q_2.e("BillingClient", "Please provide a valid purchase token.");
                                    x_2 loggerAcknowledge2 = client.f;
                                    BillingResult result2 = y_2.g;
                                    k2_2 objectAcknowledge2 = w_2.b(26, 3, result2);
                                    ((j_2) loggerAcknowledge2).V(objectAcknowledge2);
                                    listener.a(result2);
                                } else if (!client.l) {
                                    x_2 loggerAcknowledge3 = client.f;
                                    BillingResult result3 = y_2.b;
                                    k2_2 objectAcknowledge3 = w_2.b(27, 3, result3);
                                    ((j_2) loggerAcknowledge3).V(objectAcknowledge3);
                                    listener.a(result3);
                                } else if (client.i(new com.android.billingclient.api.t_2(client, params, listener, 4), 30000L, new android.support.v4.media.g_2(client, listener, 12), client.e()) == null) {
                                    BillingResult response = client.g();
                                    x_2 loggerAcknowledge4 = client.f;
                                    k2_2 objectAcknowledge4 = w_2.b(25, 3, response);
                                    ((j_2) loggerAcknowledge4).V(objectAcknowledge4);
                                    listener.a(response);
                                }
                            }
                        } else if (!this.processedPurchases.contains(purchase)) {
                            this.processedPurchases.add(purchase);
                            com.android.billingclient.api.a_2 internal = billingClient;
                            String purchaseToken = purchase.b();
                            if (purchaseToken == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            PurchaseParams consumeParams = new PurchaseParams(0);
                            consumeParams.value = purchaseToken;
                            CheckInResult consumeListener = new CheckInResult(this, purchase);
                            if (!internal.a()) {
                                x_2 loggerConsume = internal.f;
                                BillingResult result4 = y_2.j;
                                k2_2 objectConsume = w_2.b(2, 4, result4);
                                ((j_2) loggerConsume).V(objectConsume);
                                consumeListener.b(result4);
                            } else if (internal.i(new com.android.billingclient.api.t_2(internal, consumeParams, consumeListener, 0), 30000L, new android.support.v4.media.f_2(internal, consumeListener, consumeParams), internal.e()) == null) {
                                BillingResult billingResult = internal.g();
                                x_2 loggerConsume4 = internal.f;
                                k2_2 objectConsume4 = w_2.b(25, 4, billingResult);
                                ((j_2) loggerConsume4).V(objectConsume4);
                                consumeListener.b(billingResult);
                            }
                        }
                    }
                } else {
                    // Purchases in any other state skip signature verification and only update
                    // live data through handlePurchase.
                    handlePurchase(purchase);
                }
            }
        }
        // Subscriptions missing from the result are dropped once expired, or when missing long and often enough
        if (hasSubscription != null) {
            for (String subscription : (List<String>) hasSubscription) {
                if (!purchasedSkus.contains(subscription)) {
                    SubscriptionDao dao2 = SubscriptionDao.getInstance();
                    Subscription sub;
                    if (dao2.database != null) {
                        sub = dao2.findByProductId(subscription);
                        if (sub != null) {
                            // The in-memory time is set to now on the first miss, so on that pass
                            // the elapsed time is 0 and only isExpired() can drop the
                            // subscription.
                            if (sub.firstMissingQueryTime == 0L) {
                                sub.firstMissingQueryTime = System.currentTimeMillis();
                                dao2.database.execSQL("UPDATE subscriptions SET first_missing_query_time = " + System.currentTimeMillis() + " WHERE product_id='" + subscription + "'");
                            }
                            sub.numMissing++;
                            dao2.database.execSQL("UPDATE subscriptions SET num_missing = num_missing + 1 WHERE product_id='" + subscription + "'");
                        }
                    } else {
                        sub = null;
                    }
                    if (sub != null) {
                        long deletionTimeout = AppUtil.isDebuggable() ? 60000L : 1209600000L;
                        // Dropped when expired, or when the first miss is more than 14 days ago
                        // (1209600000 ms, or 60000 ms = 1 minute in debuggable builds) and it has
                        // been missed more than 5 times. Example: first missed on day 0, it is
                        // dropped at the first miss after day 14 on which num_missing has reached
                        // 6.
                        if (sub.isExpired() || (System.currentTimeMillis() - sub.firstMissingQueryTime > deletionTimeout && sub.numMissing > 5L)) {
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
        // Index 0 holds the acknowledged count, index 1 the count sent for acknowledgement.
        return new int[]{numAcknowledgeds, numNonAcknowledgeds};
    }

    public final void queryProductDetails() {
        // Only subscription SKUs are queried, all with type "subs"; in-app SKUs are not part of
        // this request.
        if (subscriptionSkus != null && !subscriptionSkus.isEmpty()) {
            ArrayList productList = new ArrayList();
            for (String sub : (List<String>) subscriptionSkus) {
                com.android.billingclient.api.q_2 builder = new com.android.billingclient.api.q_2();
                builder.a = sub;
                builder.b = "subs";
                if (sub == null) {
                    throw new IllegalArgumentException("Product id must be provided.");
                }
                productList.add(new r_2(builder));
            }
            android.support.v4.media.session.i_2 queryParamsBuilder = new android.support.v4.media.session.i_2((Object) null);
            if (productList.isEmpty()) {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            HashSet apTypeSet = new HashSet();
            for (r_2 product : (ArrayList<r_2>) productList) {
                // "play_pass_subs" is left out of the type check; since every entry here is
                // "subs", the check passes.
                if (!"play_pass_subs".equals(product.b)) {
                    apTypeSet.add(product.b);
                }
            }
            if (apTypeSet.size() > 1) {
                throw new IllegalArgumentException("All products should be of the same product type.");
            }
            queryParamsBuilder.f = com.google.android.gms.internal.play_billing.f_2.m(productList);
            com.android.billingclient.api.s_2 params = new com.android.billingclient.api.s_2(queryParamsBuilder);
            com.android.billingclient.api.a_2 internal = billingClient;
            // Each failure path calls j with an empty list, which resets lastProductQueryTime so
            // the next setup retries.
            if (!internal.a()) {
                x_2 logger = internal.f;
                BillingResult result = y_2.j;
                k2_2 object = w_2.b(2, 7, result);
                ((j_2) logger).V(object);
                j(result, new ArrayList());
            } else if (!internal.p) {
                q_2.e("BillingClient", "Querying product details is not supported.");
                x_2 logger2 = internal.f;
                BillingResult result2 = y_2.o;
                k2_2 object2 = w_2.b(20, 7, result2);
                ((j_2) logger2).V(object2);
                j(result2, new ArrayList());
            } else if (internal.i(new com.android.billingclient.api.t_2(internal, params, this, 1), 30000L, new android.support.v4.media.g_2(internal, this, 10), internal.e()) == null) {
                BillingResult result3 = internal.g();
                x_2 logger3 = internal.f;
                k2_2 object3 = w_2.b(25, 7, result3);
                ((j_2) logger3).V(object3);
                j(result3, new ArrayList());
            }
        }
    }

    public final void refreshPurchases(boolean updateBillingInfo) {
        // Local rows are applied first, so active, unexpired subscriptions show as purchased
        // before any query returns.
        for (Subscription sub : (ArrayList<Subscription>) SubscriptionDao.getInstance().query(null)) {
            if (sub.active && !sub.isExpired()) {
                setSkuState(sub.productId, ProductState.PRODUCT_STATE_PURCHASED_AND_ACKNOWLEDGED);
                Log.d("e", "IAP Report " + sub.productId + " as purchased (locally). Expires time: " + sub.expiresTime);
            }
            // An active row that has expired forces a purchase query past the 4-hour throttle.
            // Such rows are not marked unpurchased here; that waits for the query result.
            if (sub.active && sub.isExpired()) {
                updateBillingInfo = true;
            }
        }

        if (billingClient.a()) {
            Log.d("e", "IAP refreshPurchasesAsync() considered called - queryPurchasesAsynResponseTime is " + lastPurchaseQueryTime);
            // Purchases are queried at most once per 4 hours of uptime unless forced.
            if (updateBillingInfo || SystemClock.elapsedRealtime() - lastPurchaseQueryTime > 14400000L) {
                lastPurchaseQueryTime = SystemClock.elapsedRealtime();
                Log.d("e", "IAP billingClient.queryPurchasesAsync() called, forced " + updateBillingInfo);
                com.android.billingclient.api.a_2 var_main_s = billingClient;
                PurchaseParams queryPurchaseParams = new PurchaseParams(0);
                queryPurchaseParams.value = "subs";
                var_main_s.c(queryPurchaseParams, new RegisterCallback(this, 15));
            } else {
                Log.d("e", "IAP Refreshing purchases NOT called.");
            }
        } else {
            Log.d("e", "IAP Refreshing purchases ignored - setup not complete ");
        }
    }

    public final void removeConnectedSubscriptions(String productId) {
        Log.d("e", "IAP CHECK (not yet removed) removeConnectedSubscriptions called for " + productId);
        // An acknowledged pro_3 removes norgeskart_pro, norgeskart_pro_2 and pro_plus; an
        // acknowledged pro_plus removes norgeskart_pro, norgeskart_pro_2 and pro_3. Any other id
        // changes nothing, and state is changed only for rows that were actually deleted.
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
    public final void a(LifecycleOwner owner) {
    }

    @Override
    public final void f(LifecycleOwner owner) {
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        Log.d("e", "IAP - ON_DESTROY");
        // The client is not reused after this; b builds a new one on the next create.
        if (this.billingClient.a()) {
            Log.d("e", "IAP - BillingClient closed, can only be used once -- closing connection");
            com.android.billingclient.api.a_2 internal = this.billingClient;
            x_2 logger = internal.f;
            n2_2 object = w_2.c(12);
            ((j_2) logger).W(object);
            try {
                if (internal.d != null) {
                    d0_2 receivers = internal.d;
                    com.android.billingclient.api.c0_2 receiver = receivers.d;
                    Context context = receivers.a;
                    receiver.b(context);
                    receivers.e.b(context);
                }
                if (internal.h != null) {
                    v_2 serviceConnection = internal.h;
                    synchronized (serviceConnection.a) {
                        serviceConnection.c = null;
                        serviceConnection.b = true;
                    }
                }
                // Unbinding needs both fields set; the second one is cleared below either way.
                if (internal.h != null && internal.g != null) {
                    q_2.d("BillingClient", "Unbinding from service.");
                    internal.e.unbindService(internal.h);
                    internal.h = null;
                }
                internal.g = null;
                ExecutorService executorService = internal.u;
                if (executorService != null) {
                    executorService.shutdownNow();
                    internal.u = null;
                }
            } catch (Exception e) {
                q_2.f("BillingClient", "There was an exception while ending connection!", e);
            } finally {
                // Runs whether or not the teardown above throws.
                internal.a = 3;
            }
        }
    }

    @Override
    public final void onStart(LifecycleOwner owner) {
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
    }

    /**
     * An unknown product id is logged and ignored, never thrown.
     */
    public final void setSkuState(String productId, ProductState purchaseState) {
        MutableLiveData skuStateLiveData = (MutableLiveData) this.skuStateLiveData.get(productId);
        if (skuStateLiveData == null) {
            Log.e("e", "IAP Unknown SKU " + productId + ". Check to make sure SKU matches SKUS in the Play developer console.");
        } else {
            skuStateLiveData.i(purchaseState);
        }
    }

    public final void handlePurchase(Purchase purchase) {
        for (String productId : (ArrayList<String>) purchase.d()) {
            MutableLiveData skuStateLiveData = (MutableLiveData) this.skuStateLiveData.get(productId);
            if (skuStateLiveData == null) {
                Log.e("e", "IAP Unknown SKU " + productId + ". Check to make sure SKU matches SKUS in the Play developer console.");
            } else {
                int purchaseState = purchase.a();
                // 0 maps to unpurchased, 1 to purchased, acknowledged or not, and 2 to pending;
                // any other value leaves the state unchanged.
                if (purchaseState == 0) {
                    skuStateLiveData.i(ProductState.PRODUCT_STATE_UNPURCHASED);
                } else if (purchaseState == 1) {
                    if (purchase.c()) {
                        // An acknowledged purchase is persisted as acknowledged and active, and
                        // its launch time is dropped from the subscription manager map.
                        skuStateLiveData.i(ProductState.PRODUCT_STATE_PURCHASED_AND_ACKNOWLEDGED);
                        ((HashMap) ApplicationController.instance.getSubscriptionManager().d).remove(productId);
                        SubscriptionDao dao = SubscriptionDao.getInstance();
                        // Stores only the first product id of the purchase, even when this loop
                        // runs for several ids.
                        dao.save((String) purchase.d().get(0), purchase.b(), purchase.c.optLong("purchaseTime"), System.currentTimeMillis(), SubscriptionDao.getExpiryTime(purchase), true, true);
                        ApplicationController.instance.getSubscriptionManager().f(productId, true);
                    } else {
                        skuStateLiveData.i(ProductState.PRODUCT_STATE_PURCHASED);
                    }
                } else if (purchaseState == 2) {
                    skuStateLiveData.i(ProductState.PRODUCT_STATE_PENDING);
                } else {
                    Log.e("e", "IAP Purchase in unknown state: " + purchase.a());
                }
            }
            // The Purchase itself is published for every known SKU, whatever its state.
            MutableLiveData purchaseLiveData = (MutableLiveData) this.purchaseLiveData.get(productId);
            if (purchaseLiveData == null) {
                Log.e("e", "IAP Unknown SKU " + productId + ". Check to make sure SKU matches SKUS in the Play developer console.");
            } else {
                purchaseLiveData.i(purchase);
            }
        }
    }
}
