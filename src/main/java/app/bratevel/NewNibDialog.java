/*
 * Shows a no-title dialog whose cancel and OK buttons are wired to MapCloseClickListener with
 * codes 0 and 1. It is cancelable, so back presses and outside touches also close it. onResume
 * stores the activity's requested orientation and pins it to the current screen orientation, and
 * onPause restores it, so the two must stay paired.
 */
package app.bratevel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.dialog.BaseDialogFragment;
import compat.reflect.DisplayRotationCompat;
import no.soldetec.norgeskart.R;

public class NewNibDialog extends BaseDialogFragment
{
	public int savedOrientation = 0;

	@Override
	public void onCreate(final Bundle bundle)
	{
		super.onCreate(bundle);
		setStyle(STYLE_NO_TITLE, 0);
		setCancelable(true);
	}

	@Override
	public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle)
	{
		final View view = layoutInflater.inflate(R.layout.dialog_new_nib, viewGroup);

		final Button cancelButton = (Button)view.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new MapCloseClickListener(this, 0));

		final Button okButton = (Button)view.findViewById(R.id.okButton);
		okButton.setOnClickListener(new MapCloseClickListener(this, 1));

		return view;
	}

	@Override
	public void onResume()
	{
		// requireActivity throws IllegalStateException when the fragment is detached instead of
		// returning null.
		super.onResume();

		// Remember current orientation
		savedOrientation = requireActivity().getRequestedOrientation();

		// Change orientation to current sensor degrees
		requireActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(requireActivity()));
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Reset orientation
		requireActivity().setRequestedOrientation(savedOrientation);
	}
}
