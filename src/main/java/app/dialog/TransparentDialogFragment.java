package app.dialog;

import android.app.Dialog;
import android.view.Window;

import no.soldetec.norgeskart.R;

public class TransparentDialogFragment extends BaseDialogFragment {
	@Override
	public final Dialog V0() {
		Dialog dialog = new TitledDialog(this, c0(), R.style.Theme_Soldetec_TransparentDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}
}
