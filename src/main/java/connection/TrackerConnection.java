package connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.callback2.TrackerModel;
import location.TrackerBinder;

/**
 * The tracker model's connection to TrackerService: it hands the model the service, then carries out a start, stop
 * or discard that was asked for before the service was bound.
 */
public final class TrackerConnection implements ServiceConnection {
    public final TrackerModel owner;
    public final int kind;

    public TrackerConnection(TrackerModel owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        owner.trackerService = ((TrackerBinder) binder).service;
        if (owner.pendingStart) {
            owner.pendingStart = false;
            owner.resumeRecording();
        }
        if (owner.pendingStop || owner.pendingDiscard) {
            boolean discard = owner.pendingDiscard;
            owner.pendingStop = false;
            owner.pendingDiscard = false;
            owner.stopRecording(null, false, discard);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        owner.trackerService = null;
    }
}
