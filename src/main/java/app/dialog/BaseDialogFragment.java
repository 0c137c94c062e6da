package app.dialog;

import android.app.Dialog;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import no.soldetec.norgeskart.R;

public class BaseDialogFragment extends DialogFragment {
	@Override
	public Dialog V0() {
		Dialog dialog = new TitledDialog(this, c0(), R.style.Theme_Soldetec_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return(dialog);
	}
}
