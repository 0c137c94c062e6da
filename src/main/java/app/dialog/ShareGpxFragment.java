/*
 * Dialog that shows the name of a file to share, with cancel and share buttons. It must be created
 * through newInstance, because onCreate reads the file path from the "file" argument. It pins the
 * screen orientation from onResume until onPause, then restores the request saved in
 * savedOrientation.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import app.map2.ClickAction;
import compat.reflect.DisplayRotationCompat;
import no.soldetec.norgeskart.R;

public class ShareGpxFragment extends BaseDialogFragment {
	/**
	 * Holds the activity's requested orientation from the last onResume; it stays 0 if onPause
	 * runs first.
	 */
	public int savedOrientation;
	public File sharedFile;

	public ShareGpxFragment() {
		super();
		savedOrientation = 0;
	}

	public static ShareGpxFragment newInstance(String filePath) {
		ShareGpxFragment fragment = new ShareGpxFragment();

		Bundle args = new Bundle();
		args.putString("file", filePath);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public final void onPause() {
		super.onPause();
		getActivity().setRequestedOrientation(savedOrientation);
	}

	@Override
	public final void onResume() {
		super.onResume();
		savedOrientation = getActivity().getRequestedOrientation();
		// Pins the orientation to the current rotation after saving the previous request, which onPause
		// restores.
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
		// Needs the arguments that newInstance sets; the no-argument constructor alone leaves
		// getArguments null.
		sharedFile = new File(getArguments().getString("file"));
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.share_gpx_file_dialog, container);
		TextView fileNameText = (TextView) view.findViewById(R.id.fileNameTV);
		Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
		Button shareButton = (Button) view.findViewById(R.id.shareButton);

		// Only the file's name is shown, not its full path.
		fileNameText.setText(sharedFile.getName());
		cancelButton.setOnClickListener(new ClickAction(this, 15));
		shareButton.setOnClickListener(new androidx.appcompat.widget.c_2(23, this, fileNameText));

		return view;
	}
}
