package app.dialog;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Action 0 only calls dismiss(). Any other action first passes startActivity an intent for the system
 * background-data restriction screen of this app's package.
 */
public final class DataSavingButtonListener implements View.OnClickListener {
  public int action;
  public final DataSavingWarningDialog dialog;

  public DataSavingButtonListener(DataSavingWarningDialog dialog) {
    this(dialog, 0);
  }

  public DataSavingButtonListener(DataSavingWarningDialog dialog, int action) {
    this.action = action;
    this.dialog = dialog;
  }

  // opens the app's data restriction settings
  public DataSavingButtonListener(DataSavingWarningDialog dialog, Object unused) {
    this(dialog, 1);
  }


  @Override
  public void onClick(View view) {
    switch (action) {
      case 0:
        dialog.dismiss();
        return;
      default:
        Intent intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Uri.parse("package:" + dialog.getContext().getPackageName()));
        dialog.startActivity(intent);
        dialog.dismiss();
        return;
    }
  }
}
