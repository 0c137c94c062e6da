package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import callbacks.LifecycleListener;
import compat.reflect.DisplayRotationCompat;
import no.soldetec.norgeskart.R;

public class ResetPasswordFragment extends BaseDialogFragment implements LifecycleListener {

	public EditText emailEditText;
	public TextView descriptionText;

	public String email;
	public Button resetButton;

	public View loadingView;
	/**
	 * Requested orientation saved by onResume and put back by onPause. It stays 0 if onPause runs before any onResume.
	 */
	public int savedOrientation = 0;

	@Override
	public final void onPause() {
		super.onPause();
		// Restores whatever onResume saved, so the orientation is only fixed between onResume and onPause.
		getActivity().setRequestedOrientation(savedOrientation);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Keep the current screen orientation while the dialog is visible
		savedOrientation = getActivity().getRequestedOrientation();
		// This pins the orientation to the current screen rotation. It must come after the save
		// above, or the pinned value would be saved instead of the earlier one.
		getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		setCancelable(false);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_reset_password, container);
		emailEditText = (EditText) view.findViewById(R.id.emailEditText);
		descriptionText = (TextView) view.findViewById(R.id.descriptionTV);
		resetButton = (Button) view.findViewById(R.id.resetButton);
		loadingView = view.findViewById(R.id.loading);

		((Button) view.findViewById(R.id.cancelButton)).setOnClickListener(new ForgotPasswordClickListener(this, 0));
		resetButton.setOnClickListener(new ForgotPasswordClickListener(this, 1));

		return view;
	}
}
