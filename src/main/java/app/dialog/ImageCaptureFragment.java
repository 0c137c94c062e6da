/*
 * Dialog for attaching a photo or video, a comment and a direction to the form currently being
 * registered. Its view is filled from that form: stored comment and direction text, and, when
 * file_path already holds a file, a preview thumbnail that replaces the capture buttons. While the
 * dialog is in front, onResume locks the activity to its current screen orientation and onPause
 * restores the orientation saved before the lock. Media files live in an images folder under the
 * app's external files directory, created in onCreate.
 */
package app.dialog;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.EditorDoneListener;

import java.io.File;

import app.dravetra.AppUtil;
import util.ListUtils;
import compat.reflect.DisplayRotationCompat;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import w7.DisplayUtils;

public class ImageCaptureFragment extends BaseDialogFragment {
	public EditText directionField;
	public EditText commentField;
	public int originalOrientation = 0;




	public static final int defaultValue = 0;
	public Form form = null;
	public Field filePathField = null;
	public String filePath = null;
	public File mediaDir;
	public ImageButton previewButton;
	public int savedValue = defaultValue;



	public static ImageCaptureFragment newInstance(MapActivity activity, boolean hasVideo) {
		ImageCaptureFragment f = new ImageCaptureFragment();
		Bundle args = new Bundle();
		args.putInt("originalRequestedOrientation", activity.getRequestedOrientation());
		args.putBoolean("hasVideo", hasVideo);
		f.setArguments(args);
		return f;
	}
	/**
	 * Puts back the orientation that onResume saved.
	 */
	@Override
	public final void onPause() {
		super.onPause();
		getActivity().setRequestedOrientation(originalOrientation); //restore the saved orientation
	}

	@Override
	public final void onResume() {
		super.onResume();
		// The requested orientation is saved before the lock so onPause can restore it; the lock
		// keeps the screen from rotating while the dialog is shown.
		originalOrientation = getActivity().getRequestedOrientation();
		getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));
	}

	/**
	 * Seeds originalOrientation from the arguments; onResume later overwrites it with the live value.
	 */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		originalOrientation = getArguments().getInt("originalRequestedOrientation");
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps form, filePath and mediaDir across configuration changes.
		setRetainInstance(true);
		setStyle(STYLE_NO_TITLE, 0);
		File cacheFile = getActivity().getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable, and mediaDir then
		// stays null.
		if (cacheFile != null) {
			mediaDir = new File(cacheFile.getAbsolutePath() + "/images");
			if (!mediaDir.exists()) mediaDir.mkdir();
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dialog_image_capture, container);

		EditorDoneListener returnListener = new EditorDoneListener(this);



		directionField = (EditText) view.findViewById(R.id.directionTV);
		directionField.setOnEditorActionListener(returnListener);

		commentField = (EditText) view.findViewById(R.id.commentTV);
		commentField.setOnEditorActionListener(returnListener);
		commentField.setHorizontallyScrolling(false);
		commentField.setMaxLines(Integer.MAX_VALUE);



		//Las inn OK knapp

		Button okButton = (Button) view.findViewById(R.id.waypointdialog_ok);
		// Each CaptureMediaClickListener constructor overload is picked by the static type of its
		// null argument, so these casts choose which overload each button gets; the image overload
		// is reused for image previews below.
		okButton.setOnClickListener(new CaptureMediaClickListener(this, (Object) null));
		Button cancelButton = (Button) view.findViewById(R.id.waypointdialog_cancel);
        cancelButton.setOnClickListener(new CaptureMediaClickListener(this));

		//Las inn bilde-preview

		previewButton = (ImageButton) view.findViewById(R.id.imageButton);

		Button captureImageButton = (Button) view.findViewById(R.id.takePictureButton);
		captureImageButton.setOnClickListener(new CaptureMediaClickListener(this, (ListUtils) null));

		boolean allowVideo = getArguments().getBoolean("hasVideo", false);

		Button captureVideoButton = (Button) view.findViewById(R.id.takeVideoButton);

		if (allowVideo) {
			captureVideoButton.setOnClickListener(new CaptureMediaClickListener(this, (CaptureOptions) null));
		} else {
			captureVideoButton.setVisibility(View.GONE);
		}

		// The form comes from the registrations service, so currentForm must be set before this
		// dialog is shown.
		form = ApplicationController.instance.getServiceRegistry().registrations.currentForm;


		String initialCommentValue = form.getGuiField("comment").getValueText();
		// Only non-empty stored values are copied, so empty ones leave the layout's defaults.
		if(initialCommentValue!=null && initialCommentValue.length()>0){
			commentField.setText(initialCommentValue);
		}
		String initialDirValue = form.getGuiField("direction").getValueText();
		if(initialDirValue!=null && initialDirValue.length()>0){
			directionField.setText(initialDirValue);
		}

		filePathField = form.getField("file_path");




		//Få inn bildet i forhåndsvisningen
		int previewWidth = (int) DisplayUtils.dpToPx(320, getActivity());
		int previewHeight = (int) DisplayUtils.dpToPx(200, getActivity());
		Bitmap thumbnailImage;
		filePath = filePathField.getFilePath();
		if(filePath!=null) {
			// A name without a slash is taken as relative to mediaDir: "a.jpg" becomes
			// mediaDir/a.jpg, while a name with no dot is first resolved by AppUtil.findMediaPath.
			if (!filePath.contains("/")) {
				// no path given
				// check if has extension and assume it is current file
				if (!filePath.contains(".")) {
					// no extension, resolve the media file name
					String mediaBasename = AppUtil.findMediaPath(filePath);
					filePath = new File(mediaDir, mediaBasename).getAbsolutePath();
				} else {
					// has extension, assume current file
					filePath = new File(mediaDir, filePath).getAbsolutePath();
				}
			}

			// Without a dot, lastIndexOf gives -1 and the whole lowercased path becomes the
			// extension, which then falls into the video branch.
			int i = filePath.lastIndexOf(".");
			String extension = filePath.substring(i + 1).toLowerCase();


			// png, jpg and jpeg get a bitmap scaled to the 320 by 200 dp preview; any other
			// extension is treated as video and gets a MINI_KIND thumbnail.
			if (extension.equals("png") || extension.equals("jpg") || extension.equals("jpeg")) {
				thumbnailImage = AppUtil.decodeScaledBitmap(previewWidth, previewHeight, filePath);
				previewButton.setOnClickListener(new CaptureMediaClickListener(this, (ListUtils) null));
			} else {
				thumbnailImage = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
				previewButton.setOnClickListener(new CaptureMediaClickListener(this, (CaptureOptions) null));
			}
			previewButton.setImageBitmap(thumbnailImage);



			//Gjør ok knappen klikkbar
			okButton.setEnabled(true);
			//show imagePreview view
			view.findViewById(R.id.imagePreview).setVisibility(View.VISIBLE);
			// With a file present, the preview panel is shown and the capture panel hidden.
			view.findViewById(R.id.mediaCapture).setVisibility(View.GONE);

			// PATH HAS ALREADY BEEN SET
		}else{
			previewButton.setImageBitmap(null);

		}

		// Example: with video allowed and owner name "Nord" the title becomes "Bilde/video for
		// valgt Nord".
		String start = "Bilde";
		String ownerName = form.getField("owner_name").getValueText();

		if (allowVideo){
			start += "/video";
		}
		if(ownerName != null){
			start += " for valgt ".concat(ownerName);
		}
		// The view is not attached yet here, so TitledDialog only stores the title; initDialog or
		// a later setContentView writes it into the layout's title view.
		getDialog().setTitle(start);

		// ADJUST_RESIZE shrinks the dialog window when the soft keyboard opens instead of letting
		// the keyboard cover it.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return(view);
	}

}
