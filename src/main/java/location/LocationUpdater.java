package location;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.r0_2;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.location.LocationRequest;
import com.google.android.material.navigation.j_2;

import no.soldetec.ApplicationController;

import p4.g_2;

import q4.d0_2;
import q4.e0_2;
import q4.f0_2;
import q4.g0_2;
import q4.i_2;
import q4.j0_2;
import q4.k_2;
import q4.m0_2;
import q4.n_2;
import q4.q_2;

import z3.m_2;

/**
 * Requests location updates through the client. j() re-requests them each time it is called.
 */
public final class LocationUpdater implements p4.f_2, g_2 {
    public static final int NO_FLAGS = 0;

    public LocationCallback callback;
    public k5.b_2 client;
    public LocationRequest request;
    public ListenerHolder registration;

    /**
     * Does nothing without a client, or unless the fine or the coarse permission check returns 0.
     */
    public final void requestLocationUpdates() {
        if (client != null) {
            if (f0.g_2.a(ApplicationController.instance.getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != 0 && f0.g_2.a(ApplicationController.instance.getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != 0) return;

            // A SecurityException here is only logged. The removal and re-registration below still
            // run.
            try {
                p4.e_2 lc = client;
                q_2 builder = new q_2();
                builder.d = r0_2.g;
                builder.b = 2414;
                lc.e(0, new j0_2(builder, (Feature[]) builder.e, builder.c, builder.b)).e(new j_2(this, 9));
            } catch (SecurityException unlikely) {
                Log.e("b", "Lost location permission." + unlikely);
            }
            // Removes the holder's earlier registration first, so repeated calls replace it rather
            // than add another.
            client.f(registration);

            // Registers the holder for updates on the current looper.
            p4.e_2 locationClient = client;
            LocationRequest locationRequest = request;
            ListenerHolder holder = registration;

            // Updates are bound to the calling thread's looper, so call this from a thread that
            // has one.
            Looper looper = Looper.myLooper();
            if (looper == null) {
                looper = Looper.myLooper();
                m_2.g(looper, "invalid null looper");
            }
            String listenerType = ListenerHolder.class.getSimpleName();
            m_2.g(holder, "Listener must not be null");
            k_2 boundListener = new k_2(looper, holder, listenerType);
            r0_2 unregister = r0_2.h;
            com.bumptech.glide.j_2 methods = new com.bumptech.glide.j_2();
            methods.h = locationClient;
            methods.e = true;
            methods.g = boundListener;
            methods.f = unregister;
            x2.c_2 registerCall = new x2.c_2(17, methods, locationRequest);
            n_2 builder = new n_2();
            f0_2 extra = f0_2.e;
            builder.a = registerCall;
            builder.b = methods;
            builder.c = boundListener;
            builder.d = 2436;
            // This key identifies the registration for later removal and must be non-null.
            i_2 listenerKey = boundListener.c;
            m_2.g(listenerKey, "Key must not be null");
            k_2 holderRef = builder.c;
            int methodId = builder.d;
            g0_2 registerMethod = new g0_2(builder, holderRef, methodId);
            x2.c_2 unregisterMethod = new x2.c_2(builder, listenerKey);
            m_2.g(holderRef.c, "Listener has already been released.");
            m_2.g((i_2) unregisterMethod.f, "Listener has already been released.");
            q4.f_2 manager = locationClient.j;
            s5.e_2 taskSource = new s5.e_2();
            manager.e(taskSource, registerMethod.b, locationClient);
            e0_2 listenerPair = new e0_2(registerMethod, unregisterMethod, extra);
            m0_2 call = new m0_2(listenerPair, taskSource);
            int callId = manager.i.get();
            d0_2 message = new d0_2(call, callId, locationClient);
            Handler handler = manager.m;
            // The registration is posted to the manager's handler, so it completes after this
            // method returns.
            handler.sendMessage(handler.obtainMessage(8, message));
        }
    }

    /**
     * Does nothing when there is no client.
     */
    public final void removeLocationUpdates() {
        k5.b_2 lc = client;
        if (lc != null) {
            lc.f(registration);
        }
    }

    /**
     * Ignored. No retry is attempted from here.
     */
    @Override
    public final void d(ConnectionResult connectionresult) {
    }

    @Override
    public final void h(int i) {
    }

    /**
     * Restarts the full request sequence, including removal of any earlier registration.
     */
    @Override
    public final void j() {
        requestLocationUpdates();
    }
}
