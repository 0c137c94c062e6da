/*
 * Same dialog setup as BaseDialogFragment, a TitledDialog with no window title, but with the
 * transparent dialog theme.
 */
package app.dialog;

import android.app.Dialog;
import android.view.Window;

import no.soldetec.norgeskart.R;

public class TransparentDialogFragment extends BaseDialogFragment {
	@Override
	public final Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
		Dialog dialog = new TitledDialog(this, getActivity(), R.style.Theme_Soldetec_TransparentDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}
}
