/*
 * Routes track-selection callbacks to one of three targets, chosen by kind. Kind 0 re-checks a
 * RegistrationButton's visibility, kind 1 loads the selected track's shapes into a VectorOverlay,
 * and any other kind passes the track to a MapSelectionView. The kind must match the target's
 * class, or the cast in onTrackSelected throws ClassCastException.
 */
package app.map.buttons;

import app.map.overlay.SelectionShapeLoader;
import app.map.overlay.VectorOverlay;
import app.track.BaseTrack;
import app.track.TrackListener;
import no.soldetec.ui.views.map.MapSelectionView;

public final class SelectionListener implements TrackListener {
    public int kind;
    public final Object target;

    public SelectionListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public SelectionListener(RegistrationButton registrationButton) {
        this(registrationButton, 0);
    }

    public SelectionListener(MapSelectionView mapSelectionView) {
        this(mapSelectionView, 2);
    }

    public SelectionListener(VectorOverlay vectorOverlay) {
        this(vectorOverlay, 1);
    }

    @Override
    public final void onTrackSelected(BaseTrack track) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((RegistrationButton) target).updateVisibility();
                return;
            case 1:
                VectorOverlay vectorOverlay = (VectorOverlay) target;
                // This mirrors the overlay case in MapEventListener with the roles swapped. Shapes
                // are cleared when a track is selected, or when it is deselected while no POI
                // (tile) is selected, so a POI's shapes survive deselecting a track.
                if ((track == null && vectorOverlay.tile == null) || track != null) {
                    vectorOverlay.tiles.clear();
                    vectorOverlay.features.clear();
                }
                vectorOverlay.layer = track;
                if (track != null) {
                    // worker is overwritten with the new loader thread. The null-track branch
                    // below interrupts whichever thread worker holds at that time.
                    Thread thread = new Thread(new SelectionShapeLoader(vectorOverlay, track));
                    vectorOverlay.worker = thread;
                    thread.start();
                    return;
                }
                Thread thread2 = vectorOverlay.worker;
                if (thread2 != null) {
                    thread2.interrupt();
                    vectorOverlay.worker = null;
                    return;
                }
                return;
            default:
                int flag = MapSelectionView.ZERO_FLAG;
                ((MapSelectionView) target).selectFeature(track, false);
                return;
        }
    }
}
