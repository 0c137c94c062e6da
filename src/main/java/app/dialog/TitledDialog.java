/*
 * Dialog that shows its title in the fragment layout's dialog_title view instead of a window
 * title. A title set before the fragment's view exists is kept in the title field and written out
 * later by refreshTitle, which runs after each setContentView and from
 * BaseDialogFragment.initDialog.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import no.soldetec.norgeskart.R;

public final class TitledDialog extends Dialog {
	public final BaseDialogFragment fragment;
	public CharSequence title = null;

	public TitledDialog(BaseDialogFragment fragment, FragmentActivity activity, int themeResId) {
		super(activity, themeResId);
		this.fragment = fragment;
	}

	@Override
	public final void setTitle(int titleId) {
		// The resource id is resolved through the fragment's resources and handed to the
		// CharSequence overload.
		setTitle(title = fragment.getResources().getString(titleId));
	}

	@Override
	public final void setTitle(CharSequence title) {
		this.title = title;
		View parent = fragment.getView();
		if(parent != null) {
			TextView titleView = (TextView) parent.findViewById(R.id.dialog_title);
			// Layouts without a dialog_title view leave the title unshown.
			if (titleView != null) titleView.setText(title);
		}
	}

	public final void refreshTitle() {
		if(title != null && fragment.getView() != null) {
			TextView titleView = (TextView) fragment.getView().findViewById(R.id.dialog_title);
			if (titleView != null) titleView.setText(title);
		}
	}

	@Override
	public final void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		refreshTitle();
	}

	@Override
	public final void setContentView(View view) {
		super.setContentView(view);
		refreshTitle();
	}

	@Override
	public final void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		refreshTitle();
	}
}
