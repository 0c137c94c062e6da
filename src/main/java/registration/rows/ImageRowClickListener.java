/*
 * Click handler for an ImageRow that either opens the stored image full screen or starts the
 * camera for a new one. Mode 0 resolves the field's file path much as ImageRow does and starts
 * ImageActivity with request code 101 when the file exists. Any other mode marks the form changed,
 * records which view asked for the capture, and adds a fresh UUID-named .jpg in mediaDir to the
 * field's path behind a "#new:" marker. It then starts the camera with request code 100. Both
 * results come back to the fragment under those request codes.
 */
package registration.rows;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.UUID;

import app.dravetra.AppUtil;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.ui.activities.ImageActivity;
import no.soldetec.ui.fragments.registration.RegistrationFragment;

public final class ImageRowClickListener implements View.OnClickListener
{
    // 0 shows the stored image, any other value starts the camera
    public int mode;
    public final ImageRow row;

    public ImageRowClickListener(ImageRow row)
    {
        this(row, 0);
    }

    public ImageRowClickListener(ImageRow row, int mode)
    {
        this.mode = mode;
        this.row = row;
    }

    /**
     * The marker's value is ignored, so any call through this constructor selects the camera.
     */
    public ImageRowClickListener(ImageRow row, Object marker)
    {
        this(row, 1);
    }

    @Override
    public final void onClick(View v)
    {
        int mode = this.mode;
        ImageRow row = this.row;

        switch (mode)
        {
            case 0:
            {
                String filePath = row.field.getFilePath();

                if (filePath != null)
                {
                    // A bare name with a dot lives in mediaDir, and a bare name without one is
                    // looked up through AppUtil.findMediaPath. A path holding "#new:" points at
                    // the pending file after the marker, and any other path is used as it stands.
                    boolean hasSlash = filePath.contains("/");
                    File mediaDir = row.mediaDir;
                    File imageFile;

                    if (!hasSlash)
                    {
                        if (!filePath.contains("."))
                        {
                            String mediaPath = AppUtil.findMediaPath(filePath);

                            if (mediaPath != null)
                            {
                                imageFile = new File(mediaDir, mediaPath);
                            }
                            else
                            {
                                imageFile = null;
                            }
                        }
                        else
                        {
                            imageFile = new File(mediaDir, filePath);
                        }
                    }
                    else if (!filePath.contains("/"))
                    {
                        imageFile = new File(mediaDir, filePath);
                    }
                    else if (filePath.contains("#new:"))
                    {
                        String newPath = filePath.substring(filePath.indexOf("#new:") + 5);
                        imageFile = new File(newPath);
                    }
                    else
                    {
                        imageFile = new File(filePath);
                    }

                    // Nothing opens when the lookup returned null or the resolved file does not
                    // exist.
                    if (imageFile != null && imageFile.exists())
                    {
                        RegistrationFragment fragment = row.fragment;
                        Intent intent = new Intent(fragment.getActivity(), ImageActivity.class);
                        intent.putExtra("imagePath", imageFile.getAbsolutePath());
                        // ImageActivity gets the absolute path and reports back under request code
                        // 101.
                        fragment.startActivityForResult(intent, 101);
                    }
                }
                return;
            }
            default:
            {
                boolean isChangedByUser = row.form.isChangedByUser();
                Form form = row.form;
                RegistrationFragment fragment = row.fragment;

                // The form counts as changed as soon as a capture starts, even if the camera is
                // later cancelled.
                if (!isChangedByUser)
                {
                    form.setChangedByUser(true);
                    fragment.updateButtonVisibility();
                }

                // The keyboard is hidden before the camera takes over the screen.
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                fragment.updateFieldWidgets();
                // The clicked view's id records which field the capture result belongs to.
                form.setImageCaptureFieldPosition(v.getId());

                File mediaDir = row.mediaDir;

                // Without mediaDir nothing is launched, although the form has already been marked
                // changed.
                if (mediaDir != null)
                {
                    UUID uuid = UUID.randomUUID();
                    File outputFile = new File(mediaDir, uuid + ".jpg");
                    Field field = row.field;

                    if (field.getFilePath() != null && field.getFilePath().length() > 0)
                    {
                        // replace or append the pending new file
                        String filePath = field.getFilePath();

                        // A repeat capture replaces the pending entry: with "a.jpg#new:/m/u1.jpg"
                        // stored, /m/u1.jpg is deleted and the path becomes "a.jpg#new:/m/u2.jpg",
                        // keeping the committed prefix "a.jpg".
                        if (filePath.contains("#new:"))
                        {
                            int split = filePath.indexOf("#new:") + 5;
                            String alreadyCommited = filePath.substring(0, filePath.indexOf("#new:"));
                            String oldFileName = filePath.substring(split);
                            File oldOutputFile = new File(oldFileName);
                            oldOutputFile.delete();
                            field.setFilePath(alreadyCommited + "#new:" + outputFile.getAbsolutePath());
                        }
                        else
                        {
                            // A first capture on an existing value appends to it, so "a.jpg"
                            // becomes "a.jpg#new:/m/u1.jpg".
                            field.setFilePath(field.getFilePath() + "#new:" + outputFile.getAbsolutePath());
                        }
                    }
                    else
                    {
                        // insert file name as only entry
                        field.setFilePath("#new:" + outputFile.getAbsolutePath());
                    }

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // Before Android N a file URI is passed directly. From N on, a file URI
                    // leaving the app throws FileUriExposedException, so a FileProvider content
                    // URI is used instead, with the package name plus ".provider" as its
                    // authority.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                    {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
                    }
                    else
                    {
                        Context context = ApplicationController.instance.getApplicationContext();
                        String authorities = context.getPackageName() + ".provider";
                        Uri contentUri = FileProvider.getUriForFile(context, authorities, outputFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                    }

                    // This grants the receiving camera app read access to the passed URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The field already names the output file before the camera returns under
                    // request code 100.
                    fragment.startActivityForResult(intent, 100);
                }
                return;
            }
        }
    }
}
