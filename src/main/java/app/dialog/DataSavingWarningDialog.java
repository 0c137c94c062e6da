/*
 * Shows a non-cancelable data-saving warning. Its checkbox is wired to DataSavingCheckListener,
 * and both buttons to DataSavingButtonListener, each given this dialog.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import no.soldetec.norgeskart.R;

public class DataSavingWarningDialog extends BaseDialogFragment  {

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setStyle(STYLE_NO_TITLE, 0);
    // The instance is retained across configuration changes, so the listeners' reference to it
    // stays valid.
    setRetainInstance(true);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_data_saving_warning, container);
    CheckBox hideCheckBox = view.findViewById(R.id.doNotDisplayAgainCHB);
    hideCheckBox.setOnCheckedChangeListener(new DataSavingCheckListener(this));

    Button openAppInfo = view.findViewById(R.id.openSettingsButton);
    // The null argument selects the constructor that sets action 1, which opens the system
    // background-data settings before dismissing.
    openAppInfo.setOnClickListener(new DataSavingButtonListener(this, null));

    Button cancel = view.findViewById(R.id.cancelButton);
    // The one-argument constructor gives action 0, which only dismisses.
    cancel.setOnClickListener(new DataSavingButtonListener(this));

    setCancelable(false);

    return view;
  }
}
