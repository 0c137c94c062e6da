package no.soldetec.norgeskart;

import a4.c_2;

import android.graphics.Paint;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.material.internal.e0_2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Vector;

import app.map.LayerManager;

import registry.ServiceRegistry;

import source.AdaptiveSource;

import app.tiles.BitmapLruCache;

/**
 * Application subclass that also observes the lifecycle of the whole process, registered in
 * onCreate.
 */
public class ApplicationController extends no.soldetec.ApplicationController implements LifecycleObserver  {

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        Log.d("MyApp", "App in background");
    }

    /**
     * Runs each time the app returns to the foreground. It reads the service registry, so
     * serviceRegistry must already be set.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        Log.d("MyApp", "App in foreground");
        c_2.u(instance.getServiceRegistry().navigation.f);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        k1.a_2.d(this);
        // Registering with ProcessLifecycleOwner ties the start and stop callbacks to the app as a
        // whole rather than to a single activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public final void initServices() {
        ServiceRegistry services = new ServiceRegistry();
        services.baseMap = null;
        LayerManager layerManager = new LayerManager();
        layerManager.layerIds = new LinkedHashSet<>();
        layerManager.layers = new ArrayList<>();
        layerManager.ownMaps = new ArrayList<>();
        layerManager.enabled = true;
        Paint paint = new Paint();
        layerManager.invalidOwnMapText = "";
        paint.setColor(-16777216);
        paint.setTextSize(40.0F);
        paint.setTextAlign(Paint.Align.CENTER);
        layerManager.invalidOwnMapText = instance.getApplicationContext().getString(R.string.invalid_own_map);
        services.layerManager = layerManager;
        services.selectedLayer = null;
        services.activeTheme = null;
        services.currentUser = null;
        services.mapView = null;
        services.locationSource = null;
        services.searchResult = null;
        services.selectedFeature = null;
        services.editedFeature = null;
        services.pendingAction = null;
        services.lastLocation = null;
        services.trackRecorder = null;
        services.themes = new ArrayList<>();
        services.digiThemes = new ArrayList<>();
        new ArrayList<>();
        services.uploadQueue = new Vector<>();
        services.syncTask = null;
        services.layerStates = new LinkedHashMap<>();
        services.themeCache = new LinkedHashMap<>();
        new LinkedHashMap<>();
        services.activeTrack = null;
        services.tracks = new ArrayList<>();
        services.offlineArea = null;
        services.downloadTask = null;
        services.mapSettings = null;
        services.userSettings = null;
        services.offlineAreas = new ArrayList<>();
        services.favorites = new ArrayList<>();
        services.markers = new ArrayList<>();
        services.measurements = new ArrayList<>();
        services.adaptiveSource = new AdaptiveSource();
        services.loginListener = null;
        services.lastSyncTime = -1L;
        services.listeners = new ArrayList<>();
        services.navigation = new e0_2(28);
        services.observers = new ArrayList<>();
        // Cache size in kilobytes: a third of the maximum heap
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024L) / 3;
        // For example, a 256 MiB heap gives 268435456 / 1024 = 262144 KB, and a third of that is
        // 87381.
        services.tileCache = new BitmapLruCache(cacheSize);
        services.pendingIntent = null;
        services.initialized = false;
        services.startupError = null;
        // Assigned before init runs, so the registry is already set on the application while init
        // is in progress.
        serviceRegistry = services;
        services.init(getApplicationContext());
    }
}
