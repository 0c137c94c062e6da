/*
 * Sets up the application process. onCreate initialises EmojiCompat and registers this object with
 * ProcessLifecycleOwner, so the two annotated handlers run when the app as a whole goes to the
 * background or the foreground. initServices builds the LayerCatalog service registry with a
 * LayerManager, empty collections, null slots and a bitmap tile cache. It then stores the registry
 * in serviceRegistry and calls its initialize method with the application context. Only after that
 * does it mark both the registry and the controller initialized.
 */
package no.soldetec.norgeskart;

import a4.SharedHelpers;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import androidx.emoji2.text.EmojiCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.material.internal.OwnerDialogCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Vector;

import app.map.LayerManager;

import app.layers.LayerCatalog;

import app.layers2.LayerConfig;

import app.tiles.BitmapLruCache;

public class ApplicationController extends no.soldetec.ApplicationController implements LifecycleObserver  {

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        Log.d("MyApp", "App in background");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        Log.d("MyApp", "App in foreground");
        // On every return to the foreground, the owner of the registry's navigation object (an
        // OwnerDialogCallback created in initServices) is passed to SharedHelpers.requireNonNull.
        SharedHelpers.requireNonNull(instance.getServiceRegistry().navigation.owner);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        EmojiCompat.init(this);
        // From here on, ON_START and ON_STOP are delivered for the whole process rather than for a
        // single activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public final void initServices() {
        LayerCatalog services = new LayerCatalog();
        services.currentLayer = null;
        LayerManager layerManager = new LayerManager();
        layerManager.activeLayers = new LinkedHashSet<>();
        // All three fields point at the same LinkedHashSet, so adding a layer through any one of
        // them changes the others too.
        layerManager.selectedLayers = layerManager.overlays = layerManager.activeLayers;
        layerManager.listeners = new ArrayList<>();
        layerManager.layerList = new ArrayList<>();
        // One flag under two names: the gestures read ready, the map's position listener dirty.
        layerManager.ready = layerManager.dirty = true;
        Paint paint = new Paint();
        layerManager.invalidOwnMapText = "";
        paint.setColor(Color.BLACK);
        paint.setTextSize(40.0F);
        paint.setTextAlign(Paint.Align.CENTER);
        // The message shown for an invalid own map is read from the app's string resources.
        layerManager.invalidOwnMapText = instance.getApplicationContext().getString(R.string.invalid_own_map);
        services.layerRepository = layerManager;
        services.selectedLayer = null;
        services.activeTheme = null;
        services.lastMessage = null;
        services.mapView = null;
        services.locationSource = null;
        services.searchResult = null;
        services.selectedFeature = null;
        services.editedFeature = null;
        services.pendingAction = null;
        services.lastLocation = null;
        services.trackRecorder = null;
        services.layerOrder = new ArrayList<>();
        services.layerListeners = new ArrayList<>();
        new ArrayList<>();
        services.zoomLayers = new Vector<>();
        services.syncTask = null;
        services.poiLayers = new LinkedHashMap<>();
        services.trackLayers = new LinkedHashMap<>();
        new LinkedHashMap<>();
        services.activeTrack = null;
        services.cachedLayers = new ArrayList<>();
        services.offlineArea = null;
        services.downloadTask = null;
        services.mapSettings = null;
        services.userSettings = null;
        services.downloadTasks = new ArrayList<>();
        services.routeWaypoints = new ArrayList<>();
        services.extraLayers = new ArrayList<>();
        services.measurements = new ArrayList<>();
        services.syncState = new LayerConfig();
        services.loginListener = null;
        services.lastSyncTime = -1L;
        services.listeners = new ArrayList<>();
        services.navigation = new OwnerDialogCallback(28);
        services.observers = new ArrayList<>();
        // Cache size in kilobytes: a third of the maximum heap
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024L) / 3;
        services.tileCache = new BitmapLruCache(cacheSize);
        services.pendingIntent = null;
        services.initialized = false;
        services.startupError = null;
        // The registry is stored before initialize runs, and services.initialized was set false
        // above, so it stays false if initialize throws.
        serviceRegistry = services;
        services.initialize(getApplicationContext());
        // The registry is ready: the map overlays may draw from now on.
        initialized = services.initialized = true;
    }
}
