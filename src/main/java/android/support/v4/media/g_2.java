/*
 * Runs one of many unrelated deferred actions, chosen by the integer given at construction, on two
 * untyped objects that each branch casts to what it needs, so a caller must pair each type with
 * objects of the matching classes or run() fails with a ClassCastException. The fields are final
 * and set only by the constructors, so each instance carries one fixed action and shares no state
 * with other instances. Several branches form chains: type 26 fetches version data over the
 * network and hands it to the UI thread as a new type 28 instance, which may show an upgrade
 * dialog. Types 17 and 19 fill in connection state on the same object, and whichever runs second
 * requests the remote service. Types 21 to 24 deliver Task outcomes to listeners held by a
 * ListenerHolder.
 */
package android.support.v4.media;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentTransition;
import androidx.fragment.app.SpecialEffectsController;
import androidx.fragment.app.StatelessCallback;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.signin.internal.zak;
import com.google.android.gms.tasks.RuntimeExecutionException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Future;

import com.google.android.gms.common.api.internal.ApiKey;
import api.ClientConnection;
import api.ClientRegistry;
import api.ListenerRegistration;
import com.google.android.gms.common.api.internal.ListenerHolder.Notifier;
import api.SignInCoordinator;
import api.StatisticsRecord;

import appinfo.AppInfo;
import app.callback2.ApplicationModel;
import app.callback2.PlaceSection;

import apps.AppCheckState;

import background.ActivityStopper;
import background.ActivityTracker;

import app.billing.BillingManager;

import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.common.api.Api;

import com.google.android.gms.common.internal.IAccountAccessor;

import app.selection.AlertDialogBuilder;
import app.selection.AlertDialogWrapper;

import enums.IntEnums;

import executor.ExecutorConfig;

import com.bumptech.glide.load.resource.bitmap.HardwareConfigState;

import com.bumptech.glide.load.engine.executor.GlideExecutor;

import loader.AsyncLoader;
import androidx.loader.content.Loader;
import loader.LoadTask;


import com.google.android.gms.common.logging.Logger;

import app.layers.DialogNegativeListener;
import app.layers.DialogPositiveListener;
import app.layers.DynamicLinkHandler;


import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import app.search.TrackGraphViewModel;

import tasks.ListenerHolder;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import com.bumptech.glide.util.Util;

import app.track.BaseTrack;

import app.track2.TrackGraphInfo;

import util.StringUtils;

import views.ViewTracker;

/**
 * Runnable that performs one of several small deferred actions, selected by {@code type}.
 */
public final class g_2 implements Runnable {
    /**
     * Selects the branch in run(); any value without its own case, such as 25, falls through to
     * the default branch.
     */
    public final int type;
    /**
     * Usually the object being acted on or notified; its class depends on type.
     */
    public final Object target;
    /**
     * Usually the input or payload for the action; its class depends on type, and some branches
     * accept null here.
     */
    public final Object argument;

    /**
     * Takes type first; the second constructor at the end takes the same three values with type
     * last and argument before target.
     */
    public g_2(int type, Object target, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Completes the TaskCompletionSource in target's listener from the Task in argument:
     * cancellation first, then failure, otherwise success with a null result, so the source task's
     * value is not passed on.
     */
    private final void finishTask() {
        // Checked before getResult so a cancelled task is reported as cancellation and never goes
        // through the failure path.
        if (((Task) argument).isCanceled()) {
            TaskCompletionSource listener = (TaskCompletionSource) ((ListenerHolder) target).listener;
            // A source made without a cancellation token can't be cancelled from outside, so the
            // cancellation reaches it as a CancellationException. A second completion attempt
            // returns early instead of dispatching twice.
            listener.trySetException(new java.util.concurrent.CancellationException());
            return;
        }
        // getResult throws RuntimeExecutionException when the task failed, which sends control to
        // the catch blocks instead of setResult.
        try {
            ((Task) argument).getResult();
            ((StatelessCallback) ((ListenerHolder) target).task).getClass();
        } catch (RuntimeExecutionException e) {
            // Unwraps the failure so listeners see the task's own exception; if the cause is not
            // an Exception (for example an Error or null), the wrapper itself is set.
            if (e.getCause() instanceof Exception) {
                ((TaskCompletionSource) ((ListenerHolder) target).listener).setException((Exception) e.getCause());
                return;
            }
            ((TaskCompletionSource) ((ListenerHolder) target).listener).setException(e);
            return;
        } catch (Exception e) {
            ((TaskCompletionSource) ((ListenerHolder) target).listener).setException(e);
            return;
        }
        ((TaskCompletionSource) ((ListenerHolder) target).listener).setResult(null);
    }

    /**
     * Calls the OnCompleteListener with the finished Task; a null listener is skipped.
     */
    private final void notifyListener() {
        // Reads and calls the listener while holding the monitor of the holder's task object, the
        // same lock that types 23 and 24 take.
        synchronized (((ListenerHolder) target).task) {
            OnCompleteListener listener = (OnCompleteListener) ((ListenerHolder) target).listener;
            if (listener != null) {
                listener.onComplete((Task) argument);
            }
        }
    }

    /**
     * While a listener is still present, logs the failed task's exception as a warning under the
     * same lock as the other listener branches.
     */
    private final void reportFailure() {
        synchronized (((ListenerHolder) target).task) {
            DialogPositiveListener listener = (DialogPositiveListener) ((ListenerHolder) target).listener;
            if (listener != null) {
                Exception exception = ((Task) argument).getException();
                // Throws if the task carries no exception, so this must only run for a task that
                // failed.
                Preconditions.checkNotNull(exception);
                Log.w("MapActivity", "getDynamicLink:onFailure", exception);
            }
        }
    }

    /**
     * Dispatches on type; every branch returns on its own, and each listed case below expects its
     * own classes for target and argument.
     */
    @Override
    public final void run() {
        // Values 0 to 24 and 26 to 28 have cases; everything else reaches default.
        switch (type) {
            case 0: {
                boolean enabled = Log.isLoggable("MediaBrowserCompat", 3);
                Object value = target;
                if (!enabled) {
                    StringUtils.requireNonNull(value);
                    throw null;
                }
                Objects.toString((ComponentName) argument);
                StringUtils.requireNonNull(value);
                throw null;
            }
            case 1: {
                // AppCompat's open-overflow step: the presenter (target) is not reachable from here,
                // so only its overflow popup is shown, through the popup's public call.
                androidx.appcompat.view.menu.MenuPopupHelper popup = (androidx.appcompat.view.menu.MenuPopupHelper) argument;
                popup.tryShow();
                return;
            }
            // Stores target into the tracker's activity field.
            case 2:
                ((ActivityTracker) argument).activity = target;
                return;
            // Detaches the tracker from the application's activity lifecycle callbacks.
            case 3:
                ((Application) argument).unregisterActivityLifecycleCallbacks((ActivityTracker) target);
                return;
            // Stops the activity in target by reflection on argument, passing false as the second
            // parameter.
            case 4: {
                try {
                    Method method = ActivityStopper.performStopWithReason;
                    // Prefers the overload that also takes a reason string; when it is unavailable
                    // the three-argument performStop is used.
                    if (method != null) {
                        method.invoke(argument, target, Boolean.FALSE, "AppCompat recreation");
                        return;
                    }
                    // If performStop is also null, the resulting NullPointerException is caught by
                    // the RuntimeException handler below and not rethrown.
                    ActivityStopper.performStop.invoke(argument, target, Boolean.FALSE);
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown; other runtime exceptions end here without logging.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null
                            && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable throwable) {
                    // Checked reflection failures, such as InvocationTargetException or
                    // IllegalAccessException, are logged and do not propagate.
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", throwable);
                }
                return;
            }
            // Applies visibility code 4 to every view in the list.
            case 5:
                FragmentTransition.setViewVisibility((ArrayList) argument, 4);
                return;
            // Marks the special-effects operation complete.
            case 6:
                ((SpecialEffectsController.Operation) argument).complete();
                return;
            // Finishes a background load: delivers its data if it is still current, otherwise lets
            // the loader start queued work. The task's status becomes 3 on every path.
            case 7: {
                LoadTask task = (LoadTask) target;
                Object data = argument;
                // A cancelled task never delivers data; it only releases the loader's cancelling
                // slot if it holds it.
                if (task.cancelled.get()) {
                    AsyncLoader loader = task.loader;
                    // Clearing cancellingTask before executePendingTask lets the pending load
                    // start without waiting on this task.
                    if (loader.cancellingTask == task) {
                        SystemClock.uptimeMillis();
                        loader.cancellingTask = null;
                        loader.executePendingTask();
                    }
                } else {
                    AsyncLoader loader = task.loader;
                    // A task that is no longer the loader's current one is handled like a
                    // cancelled one, even though it was not flagged as cancelled.
                    if (loader.task != task) {
                        if (loader.cancellingTask == task) {
                            SystemClock.uptimeMillis();
                            loader.cancellingTask = null;
                            loader.executePendingTask();
                        }
                    } else if (!loader.abandoned) {
                        SystemClock.uptimeMillis();
                        loader.task = null;
                        Loader.OnLoadCompleteListener listener = loader.listener;
                        if (listener != null) {
                            MutableLiveData info = (MutableLiveData) listener;
                            // LiveData.setValue must be called on the main thread, so other
                            // threads use postValue, which delivers later on the main thread.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                info.setValue(data);
                            } else {
                                info.postValue(data);
                            }
                        }
                    }
                }
                task.status = 3;
                return;
            }
            // Focuses the dialog's text field and asks the input method manager to show the
            // keyboard for it.
            case 8: {
                AlertDialogWrapper dialog = (AlertDialogWrapper) argument;
                dialog.editText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) ((AlertDialogBuilder) target).context
                        .getSystemService("input_method");
                // getSystemService can return null, in which case only the focus change happens.
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(dialog.editText, 1);
                }
                return;
            }
            case 9: {
                BillingClient client = (BillingClient) argument;
                PurchasesResponseListener listener = (PurchasesResponseListener) target;
                // Cases 9, 10 and 12 all hand the same timeout result (SERVICE_TIMEOUT, -3) to the
                // listener.
                BillingResult result = BillingResult.newBuilder().setResponseCode(-3).setDebugMessage("Timeout communicating with service.").build();
                listener.onQueryPurchasesResponse(result, new ArrayList());
                return;
            }
            // The same timeout result as case 9 is delivered with an empty, mutable product list;
            // the listener must actually be a BillingManager or the cast fails.
            case 10: {
                BillingClient client = (BillingClient) argument;
                com.android.billingclient.api.ProductDetailsResponseListener listener = (com.android.billingclient.api.ProductDetailsResponseListener) target;
                BillingResult result = BillingResult.newBuilder().setResponseCode(-3).setDebugMessage("Timeout communicating with service.").build();
                ArrayList list = new ArrayList<>();
                ((BillingManager) listener).onProductDetailsResponse(result, list);
                return;
            }
            // Reports a purchases update with a null purchase list. A missing manager is logged
            // instead of causing a NullPointerException.
            case 11: {
                BillingManager client = (BillingManager) argument;
                BillingResult result = (BillingResult) target;
                if (client != null) {
                    client.onPurchasesUpdated(result, null);
                } else {
                    Log.w("BillingClient", "No valid listener is set in BroadcastManager");
                }
                return;
            }
            case 12: {
                BillingClient client = (BillingClient) argument;
                AcknowledgePurchaseResponseListener callback = (AcknowledgePurchaseResponseListener) target;
                BillingResult result = BillingResult.newBuilder().setResponseCode(-3).setDebugMessage("Timeout communicating with service.").build();
                callback.onAcknowledgePurchaseResponse(result);
                return;
            }
            // Timeout watchdog for an async billing call: if the future is still running it is
            // cancelled with interruption, a warning is logged and the optional callback runs.
            case 13: {
                Future future = (Future) argument;
                // A future that already finished or was cancelled is left alone, so the callback
                // runs at most once per watchdog run, and only on timeout.
                if (!future.isDone() && !future.isCancelled()) {
                    Runnable onTimeout = (Runnable) target;
                    future.cancel(true);
                    Log.w("BillingClient", "Async task is taking too long, cancel it!");
                    // target may be null when no timeout callback is needed.
                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                }
                return;
            }
            // setThreadPriority with no thread id changes the calling thread, so the new priority
            // stays on that thread after the wrapped task returns.
            case 14:
                android.os.Process.setThreadPriority(10);
                ((Runnable) argument).run();
                return;
            // Runs the wrapped task under the executor configuration and passes any Throwable to
            // the configured strategy.
            case 15: {
                ExecutorConfig config = (ExecutorConfig) target;
                // With strict mode on, the policy detects network access on this thread and kills
                // the process when it happens; the policy is set on the thread and stays there for
                // later tasks.
                if (config.strictMode) {
                    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork()
                            .penaltyDeath().build());
                }
                try {
                    ((Runnable) argument).run();
                } catch (Throwable throwable) {
                    // IGNORE swallows the failure. LOG logs it when error-level logging (6) is
                    // enabled. THROW rethrows it wrapped.
                    config.strategy.handle(throwable);
                }
                return;
            }
            // Re-enables hardware bitmaps and then stops watching the view's draws, dropping the
            // tracked entries.
            case 16: {
                HardwareConfigState registry = HardwareConfigState.getInstance();
                registry.getClass();
                // Throws when not on the main thread, before any state changes.
                Util.assertMainThread();
                registry.unblockHardwareBitmaps();
                ViewTracker tracker = (ViewTracker) target;
                // The flag is set before the listener is removed and the entries are cleared, so
                // the holder is marked even if a later step throws.
                tracker.holder.flag = true;
                View view = tracker.view;
                ViewTreeObserver.OnDrawListener listener = (ViewTreeObserver.OnDrawListener) argument;
                view.getViewTreeObserver().removeOnDrawListener(listener);
                // Clearing the entries releases what was collected while the draw listener was
                // attached.
                tracker.holder.entries.clear();
                return;
            }
            // Handles a connection result for the client registered under the key in g; nothing
            // happens when no connection is registered for that key.
            case 17: {
                com.android.billingclient.api.c_2 callbacks = (com.android.billingclient.api.c_2) target;
                // The lookup uses the registry map in j, so a connection removed before this runs
                // makes the whole result a no-op.
                ClientConnection connection = (ClientConnection) ((ClientRegistry) callbacks.j).connections
                        .get((ApiKey) callbacks.g);
                if (connection != null) {
                    ConnectionResult result = (ConnectionResult) argument;
                    // Error code 0 means success; any other result is forwarded unchanged to the
                    // connection's failure handler.
                    if (result.getErrorCode() == 0) {
                        callbacks.e = true;
                        // Sign-in clients need the accessor and scopes that case 19 stores in h
                        // and i. If they are not stored yet, nothing is requested here, and case
                        // 19 requests the service later because e is now true.
                        if (((Api.Client) callbacks.f).requiresSignIn()) {
                            if (callbacks.e) {
                                IAccountAccessor accessor = (IAccountAccessor) callbacks.h;
                                if (accessor != null) {
                                    ((Api.Client) callbacks.f).getRemoteService(accessor, (Set) callbacks.i);
                                }
                            }
                        } else {
                            // Clients without sign-in ask for the service with no accessor and
                            // their own connectionless scopes.
                            try {
                                Api.Client client = (Api.Client) callbacks.f;
                                client.getRemoteService(null, client.getScopesForConnectionlessNonSignIn());
                            } catch (SecurityException e) {
                                Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                                ((Api.Client) callbacks.f).disconnect("Failed to get service from broker.");
                                // A broker SecurityException disconnects the client and turns into
                                // a failed connection with code 10, so callers see a normal
                                // failure instead of an exception.
                                connection.onConnectionFailed(new ConnectionResult(10), null);
                            }
                        }
                    } else {
                        connection.onConnectionFailed(result, null);
                    }
                }
                return;
            }
            // Notifies the notifier with the registration's stored result; a null result skips the
            // notification.
            case 18: {
                ListenerRegistration registration = (ListenerRegistration) argument;
                Notifier notifier = (Notifier) target;
                // The result is read once into a local, so later changes to the field do not
                // affect this delivery.
                Object result = registration.result;
                if (result == null) {
                    notifier.getClass();
                } else {
                    try {
                        notifier.notifyListener(result);
                    } catch (RuntimeException e) {
                        notifier.getClass();
                        throw e;
                    }
                }
                return;
            }
            // Completes a sign-in step: it either reports a failure to the API manager or stores
            // the account accessor and scopes for the connection. The sign-in client is
            // disconnected on every path.
            case 19: {
                SignInCoordinator coordinator = (SignInCoordinator) target;
                zak response = (zak) argument;
                Logger logger = SignInCoordinator.logger;
                ConnectionResult result = response.zaa();
                // Outer check covers the sign-in itself; the inner one covers resolving the
                // account after sign-in.
                if (result.getErrorCode() == 0) {
                    zav resolveResponse = response.zab();
                    Preconditions.checkNotNull(resolveResponse);
                    ConnectionResult resolveResult = resolveResponse.zaa();
                    // A successful sign-in with a failed account resolution is reported, then the
                    // sign-in client is disconnected and the method returns early, skipping the
                    // accessor setup.
                    if (resolveResult.getErrorCode() != 0) {
                        String text = String.valueOf(resolveResult);
                        Exception exception = new Exception();
                        Log.wtf("SignInCoordinator",
                                "Sign-in succeeded with resolve account failure: ".concat(text), exception);
                        coordinator.apiManager.c(resolveResult);
                        coordinator.signInClient.disconnect();
                        return;
                    }
                    com.android.billingclient.api.c_2 callbacks = coordinator.apiManager;
                    // A missing binder leaves accessor null, which leads to the failure report
                    // below.
                    IBinder binder = resolveResponse.zab() != null ? resolveResponse.zab().asBinder() : null;
                    Object accessor = null;
                    if (binder != null) {
                        // queryLocalInterface returns the object itself when the binder lives in
                        // this process; otherwise Stub.asInterface wraps the binder in a remote
                        // proxy.
                        IInterface local = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                        accessor = local instanceof IAccountAccessor ? (IAccountAccessor) local
                                : IAccountAccessor.Stub.asInterface(binder);
                    }
                    callbacks.getClass();
                    Set scopes;
                    // Accessor and scopes are both required; if either is null, the connection is
                    // failed with code 4.
                    if (accessor != null && (scopes = coordinator.scopes) != null) {
                        callbacks.h = accessor;
                        callbacks.i = scopes;
                        // e is set by case 17 on a successful connection, so the service is
                        // requested here only when that result already arrived; otherwise case 17
                        // uses the stored h and i later.
                        if (callbacks.e) {
                            ((Api.Client) callbacks.f).getRemoteService((IAccountAccessor) accessor, scopes);
                        }
                    } else {
                        Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess",
                                new Exception());
                        callbacks.c(new ConnectionResult(4));
                    }
                } else {
                    // The sign-in failure result is passed on unchanged.
                    coordinator.apiManager.c(result);
                }
                coordinator.signInClient.disconnect();
                return;
            }
            case 20:
                ((StatisticsRecord) target).getClass();
                return;
            case 21:
                finishTask();
                return;
            case 22:
                notifyListener();
                return;
            case 23:
                reportFailure();
                return;
            case 24:
                // Delivers the task's result to the OnSuccessListener under the holder's task
                // monitor; a removed (null) listener is skipped.
                synchronized (((ListenerHolder) target).task) {
                    OnSuccessListener listener = (OnSuccessListener) ((ListenerHolder) target).listener;
                    if (listener != null) {
                        listener.onSuccess(((Task) argument).getResult());
                    }
                }
                return;
            // Downloads the app-info JSON, builds a version-info object with a list of place
            // sections, and stores it on the model. It then posts a type 28 instance to the
            // activity's UI thread. The download blocks the thread running this branch.
            case 26: {
                ApplicationModel applicationModel = (ApplicationModel) target;
                String response = null;
                try {
                    // The URL comes from a string resource, so the application controller must be
                    // initialised before this runs.
                    String address = ApplicationController.instance.getResources().getString(R.string.serverAppInfoUrl);
                    // try-with-resources closes the input stream even when reading fails.
                    try (InputStream inputStream = new URL(address).openStream()) {
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        // readLine strips line endings, so each line gets "\n" appended; for
                        // example "a\r\nb" becomes "a\nb\n".
                        while (true) {
                            String line = bufferedReader.readLine();
                            if (line == null) {
                                break;
                            }
                            stringBuilder.append(line);
                            stringBuilder.append("\n");
                        }
                        response = stringBuilder.toString();
                    }
                } catch (Exception exception) {
                    // Any failure, including a bad URL or an I/O error, is only logged; response
                    // stays null and nothing else happens.
                    Log.e("ApplicationModel", "Error converting result " + exception.toString());
                }
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // The new object is stored on the model before its fields are read, so a
                        // JSONException part way through leaves a partly filled object in place.
                        com.android.billingclient.api.c_2 versionInfo = new com.android.billingclient.api.c_2();
                        versionInfo.i = new ArrayList<>();
                        applicationModel.billingClient = versionInfo;
                        applicationModel.billingClient.h = object.getInt("versionCode");
                        applicationModel.billingClient.f = object.getString("versionName");
                        applicationModel.billingClient.g = object.getString("messageNo");
                        applicationModel.billingClient.j = object.getString("messageEn");
                        applicationModel.billingClient.e = object.getBoolean("forceUpgrade");
                        // Every key read here is required; a missing key or a wrong type throws
                        // JSONException, so no sections after that point are added and no prompt
                        // is posted.
                        JSONArray sites = object.getJSONArray("adaptiveSites");
                        for (int siteIndex = 0; siteIndex < sites.length(); siteIndex++) {
                            JSONObject site = sites.getJSONObject(siteIndex);
                            PlaceSection placeSection = new PlaceSection();
                            placeSection.items = new ArrayList<>();
                            placeSection.title = site.getString("name");
                            placeSection.subtitle = site.getString("url");
                            JSONArray guis = site.getJSONArray("adaptiveGuis");
                            for (int guiIndex = 0; guiIndex < guis.length(); guiIndex++) {
                                JSONObject gui = guis.getJSONObject(guiIndex);
                                // Each GUI entry becomes one item; the constructor argument 3 is
                                // used as it stands.
                                com.google.android.play.core.appupdate.f_2 item = new com.google.android.play.core.appupdate.f_2(3);
                                item.f = gui.getString("name");
                                item.g = gui.getString("guuid");
                                item.h = gui.getInt("id");
                                placeSection.items.add(item);
                            }
                            ((ArrayList) applicationModel.billingClient.i).add(placeSection);
                        }
                        // argument may be null; then the data is stored on the model but no prompt
                        // is shown.
                        DynamicLinkHandler handler = (DynamicLinkHandler) argument;
                        if (handler != null) {
                            // Uses the three-argument constructor with type first; runOnUiThread
                            // runs the prompt at once when already on the UI thread, otherwise
                            // queues it there.
                            g_2 prompt = new g_2(28, handler, applicationModel.billingClient);
                            handler.activity.runOnUiThread(prompt);
                        }
                    } catch (JSONException jsonException) {
                        Log.e("JSON Parser", "Error parsing data " + jsonException.toString());
                    }
                }
                return;
            }
            // Checks which of the listed packages are installed and adds one AppInfo per installed
            // package. If exactly one is found it becomes the selection.
            case 27: {
                PackageManager packageManager = ((Context) argument).getPackageManager();
                int index = 0;
                AppCheckState state;
                while (true) {
                    state = (AppCheckState) target;
                    // packageNames, labels and the IntEnums.values(4) array are indexed in
                    // parallel, so the other two must be at least as long as packageNames.
                    if (index >= ((String[]) state.packageNames).length) {
                        break;
                    }
                    try {
                        packageManager.getApplicationInfo(((String[]) state.packageNames)[index], 1);
                        Drawable icon = packageManager.getApplicationIcon(((String[]) state.packageNames)[index]);
                        Vector results = (Vector) state.results;
                        // The kind comes from position, not from the package, so reordering
                        // packageNames changes the kinds.
                        int kind = IntEnums.values(4)[index];
                        String label = ((String[]) state.labels)[index];
                        String packageName = ((String[]) state.packageNames)[index];
                        results.add(new AppInfo(kind, label, icon, packageName));
                    } catch (PackageManager.NameNotFoundException e) {
                        // Not installed; skip it.
                    }
                    index++;
                }
                // With zero or several installed packages, selected keeps its earlier value;
                // results are appended to and never cleared here.
                if (((Vector) state.results).size() == 1) {
                    state.selected = (AppInfo) ((Vector) state.results).get(0);
                }
                return;
            }
            // Runs on the UI thread and shows the upgrade dialog when the server reports a newer
            // version code than the installed one and the user has not been told about that
            // version.
            case 28: {
                MapActivity activity = ((DynamicLinkHandler) target).activity;
                com.android.billingclient.api.c_2 versionInfo = (com.android.billingclient.api.c_2) argument;
                // The flag is set before the version checks, so at most one prompt is considered
                // per activity instance, even when no dialog ends up being shown.
                if (!activity.hasPendingPrompt && versionInfo != null) {
                    activity.hasPendingPrompt = true;
                    String language = Locale.getDefault().getLanguage();
                    PackageInfo packageInfo;
                    try {
                        packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                        nameNotFoundException.printStackTrace();
                        return;
                    }
                    // h holds the server's versionCode; for example installed 41 and server 42
                    // continues, while installed 42 and server 42 stops here.
                    if (packageInfo.versionCode < ((Integer) versionInfo.h).intValue()) {
                        // -1 is the default when nothing is stored, so it never matches a real
                        // server code.
                        int informedVersion = ApplicationController.instance.preferences.getInt("userInformedAppVersion", -1);
                        // If the stored code equals the server's code, the user was already told
                        // about that version and no dialog is shown.
                        if (((Integer) versionInfo.h).intValue() != informedVersion) {
                            // The Norwegian language codes no, nb and nn pick the message from g;
                            // every other language gets the English message from j.
                            String message = !language.equals("no") && !language.equals("nb")
                                    && !language.equals("nn") ? (String) versionInfo.j : (String) versionInfo.g;
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
                            alertDialogBuilder.setTitle(R.string.new_version_available);
                            alertDialogBuilder.setMessage(message);
                            alertDialogBuilder.setPositiveButton(R.string.upgrade_now);
                            boolean forceUpgrade = versionInfo.e;
                            // A forced upgrade cannot be dismissed with the back key or by
                            // touching outside the dialog.
                            alertDialogBuilder.cancelable = !forceUpgrade;
                            alertDialogBuilder.cancelableOnTouchOutside = !forceUpgrade;
                            alertDialogBuilder.positiveListener = new DialogPositiveListener(activity, 1);
                            alertDialogBuilder.negativeListener = new DialogNegativeListener(activity, 1);
                            // Only optional upgrades get a "not now" button; forced ones show just
                            // the upgrade action.
                            if (!forceUpgrade) {
                                alertDialogBuilder.negativeText = activity.getText(R.string.not_now);
                            }
                            // The activity may have closed while the server was answering; showing
                            // the dialog then throws IllegalStateException, which is logged
                            // instead of crashing.
                            try {
                                alertDialogBuilder.show();
                            } catch (IllegalStateException illegalStateException) {
                                Log.e("MapActivity",
                                        "Could not display Info text dialog as activity has been closed before server responding.",
                                        illegalStateException);
                            }
                        }
                    }
                }
                return;
            }
            // Reached by every type without a case; builds graph info from the track and posts it,
            // so it can run on any thread.
            default: {
                MutableLiveData graphData = ((TrackGraphViewModel) target).trackData;
                graphData.postValue(new TrackGraphInfo((BaseTrack) argument));
                return;
            }
        }
    }

    /**
     * Same fields as the first constructor but in another parameter order: argument, then target,
     * then type.
     */
    public g_2(Object argument, Object target, int type) {
        this.type = type;
        this.argument = argument;
        this.target = target;
    }
}
