package app.callback2;

/** Marks the ChangeNotifier that reports the tracker's recording state (TrackerModel.recordingNotifier). */
public interface TrackerCallback {
}
