package app.dialog;

import android.app.Dialog;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import no.soldetec.norgeskart.R;

public class BaseDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
		Dialog dialog = new TitledDialog(this, getActivity(), R.style.Theme_Soldetec_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return(dialog);
	}
}
