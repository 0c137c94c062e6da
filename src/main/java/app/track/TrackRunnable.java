/*
 * Runs one TrackManager step picked by mode. Mode 0 replays a parked selection and mode 1 a parked
 * open, each then resetting its pending id to -1. Any other value, such as the 2 set by the
 * one-argument constructor, finishes loading the tracks.
 */
package app.track;

public final class TrackRunnable implements Runnable
{
    public final TrackManager manager;
    public int                mode;

    public TrackRunnable(TrackManager paramTrackManager)
    {
        this(paramTrackManager, 2);
    }

    @Override
    public final void run()
    {
        int i = mode;
        TrackManager trackmanager = manager;
        switch (i)
        {
            case 0:
                trackmanager.selectTrackById(trackmanager.pendingSelectId);
                trackmanager.pendingSelectId = -1L;
                return;

            case 1:
                trackmanager.openTrack(trackmanager.pendingOpenId);
                trackmanager.pendingOpenId = -1L;
                return;

            default:
                trackmanager.finishLoading();
                return;
        }
    }

    public TrackRunnable(TrackManager paramTrackManager, int paramMode)
    {
        mode = paramMode;
        manager = paramTrackManager;
    }
}
