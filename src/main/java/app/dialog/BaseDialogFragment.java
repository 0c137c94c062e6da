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

	/**
	 * Called once the dialog and its view exist (from onActivityCreated): shows a title that was
	 * set before the layout was there.
	 */
	public void initDialog() {
		Dialog dialog = getDialog();
		if (dialog instanceof TitledDialog) {
			((TitledDialog) dialog).refreshTitle();
		}
	}

	/**
	 * Closes the dialog. allowStateLoss lets it close after the host saved its state; the
	 * fromOnDismiss flag of the platform's own close step is not needed here.
	 */
	public void closeDialog(boolean allowStateLoss, boolean fromOnDismiss) {
		if (allowStateLoss) {
			dismissAllowingStateLoss();
		} else {
			dismiss();
		}
	}

	/** The same step as initDialog, under the name some dialogs call it by. */
	public void configureDialog() {
		initDialog();
	}
}
