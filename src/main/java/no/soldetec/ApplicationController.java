/*
 * Holds the process-wide application object and the services hung off it. onCreate stores the
 * instance in a static field, loads the default shared preferences, records the installed version
 * code and, on Android O and later, creates two notification channels. Services are built lazily
 * by their getters: the layer catalog through the subclass's initServices, the settings store from
 * the preferences, and the sign-in helper and m3_2 object on first request. The static
 * subscription and licence checks reach everything through getInstance, so they work only after
 * onCreate has run. The Companion class forwards to the static Otto event bus.
 */
package no.soldetec;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.m3_2;
import app.settings.SettingsStore;
import androidx.multidex.MultiDexApplication;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import compat.SystemServices;
import app.layers.LayerCatalog;

import java.util.Locale;

import notifications.NotificationChannels;
import app.purchase.Feature2;

import no.soldetec.norgeskart.R;
import no.soldetec.utilities.subscriptions.google.SignInHelper;


public abstract class ApplicationController extends MultiDexApplication {

    public final boolean enabled = true;

    public static boolean initialized;

    public static final Companion Companion = new Companion();

    /**
     * Filled in onCreate from the default shared preferences and null until then, which matters to
     * getSettingsStore.
     */
    public SharedPreferences preferences;
    // The same preferences, under the name the application model reads.
    public SharedPreferences _preferences;
    /**
     * Stays 0 until onCreate reads the installed package, and also stays 0 if that lookup fails.
     */
    public int versionCode = 0;
    /**
     * Set as the first step after super.onCreate, so getInstance returns null before the
     * application has been created, and the static helpers below fail if called that early.
     */
    public static ApplicationController instance = null;

    public LayerCatalog serviceRegistry;
    public SettingsStore settingsStore;

    public SignInHelper signInHelper;
    public m3_2 subscriptionManager;

    public static ApplicationController getInstance() {
        return instance;
    }

    /**
     * Subclasses build the layer catalog here and must assign serviceRegistry. getServiceRegistry
     * calls this whenever the field is still null, so an implementation that leaves it null runs
     * again on every request, and the getter then returns null.
     */
    public abstract void initServices();

    /**
     * True when the layer catalog has an active profile; reaching the catalog may first run
     * initServices.
     */
    static public boolean hasActiveProfile(){
        return (ApplicationController.getInstance().getServiceRegistry().activeProfile !=null);
    }

    /**
     * Combines the results of d for Feature2.Pro, Pro2 and GarveTor, where one true result is
     * enough; for example false, true, false gives true.
     */
    static public boolean hasProSubscription(){
        // Every subscription is queried, even when an earlier one already matched
        boolean hasSubscription = ApplicationController.getInstance().getSubscriptionManager().d(Feature2.Pro);
        hasSubscription = hasSubscription | ApplicationController.getInstance().getSubscriptionManager().d(Feature2.Pro2);
        hasSubscription = hasSubscription | ApplicationController.getInstance().getSubscriptionManager().d(Feature2.GarveTor);
        return hasSubscription;
    }

    /**
     * Asks d only about Feature2.Pro3; the Pro, Pro2 and GarveTor results play no part here.
     */
    static public boolean hasPro3Subscription() {
        return (ApplicationController.getInstance().getSubscriptionManager().d(Feature2.Pro3));
    }

    static public boolean hasProPlusSubscription(){
        return (ApplicationController.getInstance().getSubscriptionManager().d(Feature2.ProPlus));
    }

    /**
     * The first call triggers initServices and later calls return the stored catalog.
     */
    public final LayerCatalog getServiceRegistry() {
        if (serviceRegistry == null) {
            initServices();
        }
        return serviceRegistry;
    }

    public final SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Built once from whatever preferences holds at the first call. If it were called before
     * onCreate, it would be built around null and the field would keep that store.
     */
    public final SettingsStore getSettingsStore() {


        if (settingsStore == null) {
            settingsStore = new SettingsStore(preferences);
        }
        return settingsStore;
    }


    /**
     * Created on first request and stored both on this object and on the static instance, which
     * are the same object once onCreate has run.
     */
    public final SignInHelper getSignInHelper() {
        if (signInHelper == null) {
            signInHelper = new SignInHelper();
            ApplicationController.instance.signInHelper = signInHelper;
        }
        return signInHelper;
    }

    /**
     * Created on first request with the argument 2 and reused afterwards, so every subscription
     * check goes through this one object.
     */
    public final m3_2 getSubscriptionManager() {
        if (subscriptionManager == null) {
            subscriptionManager = new m3_2(2);
        }
        return subscriptionManager;
    }

    /**
     * The app's event bus. Events are posted from background tasks as well, so any thread may
     * post.
     */
    public static final Bus eventBus = new Bus(ThreadEnforcer.ANY);

    // Set once the map screen has been created.
    public static boolean mapStarted;

    /** Static helpers reached as ApplicationController.Companion. */
    public static final class Companion {
        /**
         * post and postEvent behave identically: both hand the event to the shared Otto bus, which
         * delivers it on the calling thread.
         */
        public final void post(Object event) {
            eventBus.post(event);
        }

        public final void postEvent(Object event) {
            eventBus.post(event);
        }

        public final void register(Object subscriber) {
            eventBus.register(subscriber);
        }

        /**
         * unregister and detach are the same call. Otto throws IllegalArgumentException for a
         * subscriber that is not registered, so each subscriber should be removed exactly once.
         */
        public final void unregister(Object subscriber) {
            eventBus.unregister(subscriber);
        }

        public final void detach(Object subscriber) {
            eventBus.unregister(subscriber);
        }

        public final void applyNorwegianLocale(Activity activity) {
            ApplicationController.applyNorwegianLocale(activity);
        }
    }

    /**
     * These aliases map onto the three feature checks: premium and isPremiumUser to Pro3, business
     * and isProUser to ProPlus, and isSubscriber to the Pro, Pro2 and GarveTor group.
     */
    static public boolean hasPremiumSubscription() {
        return hasPro3Subscription();
    }

    static public boolean hasBusinessSubscription() {
        return hasProPlusSubscription();
    }

    /**
     * A licence comes with the organisation profile the user is signed in to; there is none
     * without an active profile.
     */
    static public boolean hasLicense() {
        return hasActiveProfile();
    }

    /**
     * Same answer as hasLicense, which depends only on an active profile and not on any
     * subscription.
     */
    static public boolean hasProLicense() {
        return hasLicense();
    }

    static public boolean isSubscriber() {
        return hasProSubscription();
    }

    static public boolean isPremiumUser() {
        return hasPro3Subscription();
    }

    static public boolean isProUser() {
        return hasProPlusSubscription();
    }

    /**
     * The service registry is also the application model, the repository, the data manager and
     * the map sources that callers ask for.
     */
    public final LayerCatalog getApplicationModel() {
        return getServiceRegistry();
    }

    public final LayerCatalog getModel() {
        return getServiceRegistry();
    }

    public final LayerCatalog getRepository() {
        return getServiceRegistry();
    }

    public final LayerCatalog getServices() {
        return getServiceRegistry();
    }

    public final LayerCatalog getDataManager() {
        return getServiceRegistry();
    }

    public final LayerCatalog getMapSources() {
        return getServiceRegistry();
    }

    public final LayerCatalog getMapConfig() {
        return getServiceRegistry();
    }

    public final LayerCatalog getRemoteConfig() {
        return getServiceRegistry();
    }

    public final LayerCatalog getLoginSettings() {
        return getServiceRegistry();
    }

    /** The signed-in session; its user is null when nobody is signed in. */
    public final SettingsStore getSession() {
        return getSettingsStore();
    }

    public final SettingsStore getSettings() {
        return getSettingsStore();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Both preference fields point to one object, so a write through either is visible through
        // the other.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        _preferences = preferences;

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;

            // A missing key reads as 0, so a first run always differs and stores the current code.
            // For example, stored 41 with installed 42 writes 42, while equal values skip the
            // write.
            int appVersionCode = preferences.getInt("app_version", 0);

            if(versionCode!=appVersionCode){
                // commit writes synchronously, so the new value is persisted before onCreate
                // continues.
                preferences.edit().putInt("app_version", versionCode).commit();
            }

        } catch (PackageManager.NameNotFoundException e) {

        }

        // Notification channels exist only from Android O (API 26), so older versions skip this
        // whole block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = SystemServices.getNotificationService(this);

            String trackingChannelName = getResources().getString(R.string.tracker_service_channel_name);
            NotificationChannel trackingChannel = NotificationChannels.createTrackerChannel(trackingChannelName);
            NotificationChannels.applyChannelSettings(trackingChannel);
            NotificationChannels.applyChannelDefaults(trackingChannel);

            // The channel is registered only after both helper passes have set it up.
            notificationManager.createNotificationChannel(trackingChannel);

            String tileDownloadChannelName = getResources().getString(R.string.tile_download_service_channel_name);
            NotificationChannel backgroundDownloadChannel = NotificationChannels.createTileDownloadChannel(tileDownloadChannelName);
            NotificationChannels.applyChannelSettings(backgroundDownloadChannel);
            NotificationChannels.applyChannelDefaults(backgroundDownloadChannel);
            notificationManager.createNotificationChannel(backgroundDownloadChannel);

        }



    }

    /**
     * Only an activity whose locale is already Norwegian (no, nb or nn) is changed, and all three
     * are forced to Bokmål for Norway. For example, nn becomes nb_NO, while en returns unchanged.
     */
    public static void applyNorwegianLocale(Activity activity) {
        Locale currentLocale = activity.getResources().getConfiguration().locale;
        if (!currentLocale.getLanguage().equals("no") && !currentLocale.getLanguage().equals("nb") && !currentLocale.getLanguage().equals("nn"))
            return;

        Locale locale = new Locale("nb", "NO");
        Configuration config = new Configuration();
        config.locale = locale;
        // The new configuration is applied to the activity's base context resources, so it changes
        // what later resource lookups through that context return.
        Resources resources = activity.getBaseContext().getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    @Override
    public final void onTerminate()
    {
        super.onTerminate();

    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();


    }

}
