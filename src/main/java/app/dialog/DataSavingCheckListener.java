/*
 * Reacts to a checkbox toggle. Action 0 stores the state as doNotShowDataSavingWarningAgain in the
 * default shared preferences of the warning dialog's activity. Any other action stores
 * displayTracksAsPoints in the application preferences and asks TrackManager to refresh its
 * display mode.
 */
package app.dialog;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import no.soldetec.ApplicationController;

import app.track.TrackManager;

public final class DataSavingCheckListener implements CompoundButton.OnCheckedChangeListener {
  public int action;
  public final androidx.fragment.app.Fragment dialog;

  public DataSavingCheckListener(int action, androidx.fragment.app.Fragment dialog) {
    this.action = action;
    this.dialog = dialog;
  }

  public DataSavingCheckListener(DataSavingWarningDialog dialog) {
    this(0, dialog);
  }


  @Override
  public void onCheckedChanged(CompoundButton chb, boolean saveChecked) {
    switch (action) {
      case 0: {
        // Action 0 casts dialog to DataSavingWarningDialog, so it is only valid with the
        // constructor that takes one.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(((DataSavingWarningDialog) dialog).getActivity())
            .edit();
        editor.putBoolean("doNotShowDataSavingWarningAgain", saveChecked);
        // commit writes synchronously, so the flag is on disk before the callback returns.
        editor.commit();
        return;
      }
      default: {
        ApplicationController.instance.preferences.edit().putBoolean("displayTracksAsPoints", saveChecked).commit();
        TrackManager.getInstance().refreshDisplayMode();
        return;
      }
    }
  }
}
