/*
 * Row that shows a scaled preview of an image field and fetches the file when it is not on the
 * device. loadImagePreview resolves the field's file path against mediaDir. When the file is
 * missing on a Media form, it queues a DownloadTask and shows a placeholder in the meantime.
 * onDownloadComplete runs the preview again once a matching download reports success. mediaDir and
 * imageButton must be set before the preview loads.
 */
package registration.rows;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.Iterator;

import util.StringUtils;
import app.callback2.ApplicationModel;
import app.config.DownloadCallback;
import app.config.DownloadTask;
import app.dravetra.AppUtil;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.registration.RegistrationFragment;
import w7.DisplayUtils;

public final class ImageRow
	extends
	RegistrationRow
	implements
	DownloadCallback
{
	public static final int requestCodeBase = 0;
	public File mediaDir;
	public ImageButton imageButton;

	public ImageRow( RegistrationFragment fragment, Field field, Form form )
	{
		super(fragment, field, form);
	}

	@Override
	public final View inflateRow(Context context, LinearLayout parent)
	{
		return View.inflate(context, R.layout.register_image_row, parent);
	}

	@Override
	public final void onDownloadComplete(String downloadUUID, long startDate, boolean success)
	{
		if (success)
		{
			Form form = this.form;

			// A success reloads the preview only when downloadUUID equals the form's table name
			// and startDate equals the form's id.
			if (form.getTableName().equals(downloadUUID) && form.getId() == startDate)
			{
				loadImagePreview();
				return;
			}
		}

		// Every failure shows a long toast, whichever form it belongs to.
		if (!success)
		{
			// alert the user the form could not be downloaded
			StringUtils.showToast(ApplicationController.instance, R.string.media_for_form_could_not_be_downloaded, Toast.LENGTH_LONG);
		}
	}

	public final void loadImagePreview()
	{
		FragmentActivity activity = fragment.getActivity();
		// The preview is decoded at 160 by 100 dp, converted to pixels for this display.
		int width = (int) DisplayUtils.dpToPx(160, activity);
		int height = (int) DisplayUtils.dpToPx(100, activity);
		Field field = this.field;
		String filePath = field.getFilePath();
		ImageView imageView = this.imageButton;

		if (filePath != null)
		{
			// A path without a slash is a name relative to mediaDir. With a dot it is used as the
			// file name directly; without one it is looked up through AppUtil.findMediaPath, and a
			// failed lookup shows the missing image.
			if (!filePath.contains("/"))
			{
				File imageFile;

				if (filePath.contains("."))
				{
					imageFile = new File(mediaDir, filePath);
				}
				else
				{
					String findMediaPath = AppUtil.findMediaPath(filePath);

					if (findMediaPath == null)
					{
						imageView.setImageResource(R.drawable.missing_or_corrupt);
						return;
					}

					imageFile = new File(mediaDir, findMediaPath);
				}

				if (!imageFile.exists())
				{
					Form form = this.form;

					if (form.getTableName().equals("Media"))
					{
						ApplicationModel model = ApplicationController.instance.getServiceRegistry();
						String filePath2 = field.getFilePath();
						boolean downloadRequested = false;

						// No second download is queued when a task for the same file path is
						// already registered.
						Iterator<DownloadTask> loadTask = model.downloadTasks.iterator();
						while (loadTask.hasNext())
						{
							String taskPath = loadTask.next().filePath;

							if (filePath2.equals(taskPath))
							{
								downloadRequested = true;
								break;
							}
						}

						if (!downloadRequested)
						{
							// The row itself is the callback, so onDownloadComplete reloads the
							// preview when this task finishes.
							DownloadTask downloadTask = new DownloadTask(form, null, this);
							ApplicationController.instance.getServiceRegistry().addDownloadTask(downloadTask);
							downloadTask.execute();
						}
					}

					// The placeholder stays until the file exists. Forms that are not Media forms
					// also get the placeholder but no download.
					imageView.setImageResource(R.drawable.missing_or_corrupt);
					return;
				}

				filePath = imageFile.getAbsolutePath();
			}
			else if (filePath.contains("#new:"))
			{
				// Only the pending file after the five-character marker is kept, so
				// "a.jpg#new:/m/b.jpg" becomes "/m/b.jpg".
				filePath = filePath.substring(filePath.indexOf("#new:") + 5);
			}

			Bitmap image = AppUtil.decodeScaledBitmap(width, height, filePath);

			// A failed decode leaves the current image in place and shows a toast.
			if (image == null)
			{
				Toast.makeText(activity, R.string.imageNotTaken, Toast.LENGTH_LONG).show();
				return;
			}

			imageView.setImageBitmap(image);
		}
		else
		{
			// A null path clears the preview.
			imageView.setImageBitmap(null);
		}
	}

	@Override
	public final void refreshValue()
	{
	}

	@Override
	public final void unbind()
	{
	}

	@Override
	public final void clearFocus()
	{
	}

	@Override
	public Field getField()
	{
        return field;
	}
}
