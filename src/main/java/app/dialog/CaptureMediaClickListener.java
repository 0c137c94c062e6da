/*
 * Handles the four buttons of the media capture dialog. The constructor overload picks the mode: 0
 * cancels, 1 saves the captured file as a point plus a form registration, 2 starts the camera for
 * a JPEG, and any other value starts video capture. The capture branches write the target path
 * into owner.filePath and into the owner's form, then dismiss the dialog. The save branch reads
 * that path back, and if none is set it shows a toast instead of saving.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import app.map.GeoPoint;
import app.markers.Poi;
import app.markers.PoiController;
import no.soldetec.ApplicationController;
import no.soldetec.ui.activities.MapActivity;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import util.ListUtils;

public final class CaptureMediaClickListener implements View.OnClickListener {
    public final ImageCaptureFragment owner;
    // 0: cancel, 1: save media, 2: capture image, 3: capture video
    public int mode;


    @Override
    public void onClick(final View v) {
        // Mode comes from the constructor, and values other than 0, 1 and 2 fall into the default
        // video branch.
        switch (this.mode) {
           case 0:
                owner.dismiss();

                // Passes null as the form, unlike the save branch, which passes the form it just
                // stored.
                ApplicationController.instance.getServiceRegistry().notifyFormChanged(null);
                break;
            case 1:
                if (owner.filePath == null) {
                    // Places the toast at the vertical centre of the preview button:
                    // getLocationOnScreen fills pos with the top-left x and y, and half the height
                    // is added, so a top of 400 and a height of 120 give y = 460.
                    final int[] pos = new int[2];

                    owner.previewButton.getLocationOnScreen(pos);

                    int y = pos[1] + owner.previewButton.getHeight() / 2;

                    final Toast toast = Toast.makeText(owner.getActivity(), "Video eller bilde må tas", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, y);
                    toast.show();
                } else {
                    // The new point is placed at the current map centre, so the owning activity
                    // must be a MapActivity, and the same GeoPoint supplies the EXIF coordinates
                    // below.
                    final Poi newPoi = new Poi(null, "Media", ((MapActivity) owner.getActivity()).mapView.getMapCenterLatLon());

                    owner.form.getGuiField("comment").setValueText(owner.commentField.getText().toString());
                    owner.form.getGuiField("direction").setValueText(owner.directionField.getText().toString());
                    // Takes the text between the last '/' and the last '.', so
                    // '/x/images/3f2a.jpeg' gives '3f2a', and a timestamp-named video gives its
                    // millisecond number; the path needs a '.' after its last '/', which both
                    // capture branches provide.
                    String uuid = owner.filePath.substring(owner.filePath.lastIndexOf("/") + 1, owner.filePath.lastIndexOf("."));
                    owner.form.getField("app_uuid").setValueText(uuid);
                    owner.form.getField("file_path").setFilePath(owner.filePath);
                    String fileName = owner.filePath.substring(owner.filePath.lastIndexOf('/') + 1, owner.filePath.length());
                    owner.form.getField("name").setValueText(fileName); // Overwrite "name"; set to file name

                    // Only the extension decides the MIME type and whether EXIF is written: the
                    // video branch names files .mpeg, and anything else is treated as a JPEG.
                    if (owner.filePath.endsWith(".mpg")||owner.filePath.endsWith(".mpeg")) {
                        owner.form.getField("mime").setValueText("video/mpeg");

                    } else {
                        owner.form.getField("mime").setValueText("image/jpeg");

                        // Add exif attributes for orientation and location
						GeoPoint locationInfo = newPoi.locationInfo;
						String imageFile = owner.filePath;
						String comment = owner.commentField.getText().toString();
						String direction = owner.directionField.getText().toString();
						try {
							double lat = locationInfo.coordinate.y;
							double lon = locationInfo.coordinate.x;
							ExifInterface exif = new ExifInterface(imageFile);

							// Converts decimal degrees to the EXIF rational triple degrees/1,
							// minutes/1, seconds times 1000 over 1000: for 59.9139 the degrees are
							// 59, the minutes floor(0.9139*60) = 54, and the leftover 59.9139 -
							// 59.9 = 0.0139 degrees times 3600000 gives about 50040, that is 50.04
							// seconds.
							int num1Lat = (int) Math.floor(Math.abs(lat));
							int num2Lat = (int) Math.floor((Math.abs(lat) - num1Lat) * 60);
							double num3Lat = (Math.abs(lat) - ((double) num1Lat + (double) num2Lat / 60)) * 3600000;

							int num1Lon = (int) Math.floor(Math.abs(lon));
							int num2Lon = (int) Math.floor((Math.abs(lon) - num1Lon) * 60);
							double num3Lon = (Math.abs(lon) - ((double) num1Lon + (double) num2Lon / 60)) * 3600000;

							exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, num1Lat + "/1," + num2Lat + "/1," + num3Lat + "/1000");
							exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, num1Lon + "/1," + num2Lon + "/1," + num3Lon + "/1000");

							// The sign was dropped by Math.abs above, so the hemisphere goes into
							// the ref tags, and a value of exactly 0 is tagged S or W.
							if (lat > 0) {
								exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
							} else {
								exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
							}
							if (lon > 0) {
								exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
							} else {
								exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
							}
							// An empty comment leaves any existing user comment tag untouched.
							if ((comment != null) && (comment.length() > 0)) {
								exif.setAttribute(ExifInterface.TAG_USER_COMMENT,comment);
							}

							// The direction text is written as a rational with denominator 1, so
							// "270" becomes "270/1".
							exif.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION, direction + "/1");

							// The attributes reach the file only here; an IOException from opening
							// or saving is logged, and the save goes on without EXIF.
							exif.saveAttributes();
						} catch (final IOException e) {
							Log.e("CaptureMediaDialogFrgm", e.getLocalizedMessage(), e);
						}
                    }

                    // The size is read after the EXIF rewrite so it matches the final file, and
                    // File.length gives 0 if the file is missing.
                    File file = new File(owner.filePath);
                    owner.form.getField("file_size").setValueText(file.length() + "");

                    // Set POI title
                    newPoi.name = owner.form.getDialogTitle();

                    newPoi.refreshLocation();

                    PointDao pointDao = (PointDao) ApplicationController.instance.getServiceRegistry().getTable("points");
                    // The point row is inserted first because its generated id becomes the form's
                    // shape id, which the registration insert below links to.
                    long pointId = pointDao.insert(newPoi);
                    owner.form.setShapeId(pointId);

                    RegistrationsDao registrations = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getTable(owner.form.getTableName());
                    registrations.insertRegistration(owner.form, owner.form.getShapeId(), false, null);

                    // Dismisses first, then announces the stored form to form listeners and
                    // notifies POI listeners.
                    owner.dismiss();

                    ApplicationController.instance.getServiceRegistry().notifyFormChanged(owner.form);
                    PoiController.getInstance().notifyListeners();
                }
            break;
            case 2:
                // Takes the current compass heading, rounded, as the shot direction and shows it
                // before the direction text is copied into the form below.
                owner.savedValue = Math.round(((MapActivity) owner.getActivity()).compass.heading);
                owner.directionField.setText(owner.savedValue + "");

                //hide keyboard
                InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);


                // The clicked button's view id is recorded in the form as the capture field
                // position.
                final int pictureFieldId = v.getId();

                //Store values
                owner.form.getGuiField("comment").setValueText(owner.commentField.getText().toString());
                owner.form.getGuiField("direction").setValueText(owner.directionField.getText().toString());
                owner.form.setImageCaptureFieldPosition(pictureFieldId);

                // Files go into an images folder under the app's external files directory; if that
                // directory is null, no camera is launched, but the dialog is still dismissed.
                File imageDir = owner.getActivity().getExternalFilesDir(null);

                if (imageDir != null) {
                    File picDirectory = new File(imageDir.getAbsolutePath() + "/images");

                    if (!picDirectory.exists()) {
                        picDirectory.mkdir();
                    }
                    // A random UUID names the file and is also stored as app_uuid, the same value
                    // the save branch later derives from the path.
                    String imageFileName = UUID.randomUUID().toString();
                    File image = new File(picDirectory, imageFileName + ".jpeg");
                    owner.form.getField("app_uuid").setValueText(imageFileName);

                    owner.filePath = image.getAbsolutePath();

                    owner.filePathField.setFilePath(owner.filePath);

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // The camera app writes into the file through a content URI from the
                    // FileProvider registered under the package name plus '.provider'; images use
                    // request code 20001 and videos 20002, so the result handler can tell them
                    // apart.
                    Uri imageUri = FileProvider.getUriForFile(
                            owner.getContext(),
                            ApplicationController.instance.getApplicationContext().getPackageName() + ".provider",
                            image);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    owner.getActivity().startActivityForResult(intent, 20001);
                }
                owner.dismiss();
                break;
            default: {
                // Same flow as image capture, but into a videos folder with a
                // millisecond-timestamp name and an .mpeg extension, which makes the save branch
                // set video/mpeg and skip EXIF; app_uuid is not set here.
                owner.savedValue = Math.round(((MapActivity) owner.getActivity()).compass.heading);
                owner.directionField.setText(owner.savedValue + "");

                //hide keyboard
                InputMethodManager inputManager1 = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager1.hideSoftInputFromWindow(v.getWindowToken(), 0);


                final int pictureFieldId1 = v.getId();

                //Store values
                owner.form.getGuiField("comment").setValueText(owner.commentField.getText().toString());
                owner.form.getGuiField("direction").setValueText(owner.directionField.getText().toString());
                owner.form.setImageCaptureFieldPosition(pictureFieldId1);

                File imageDir1 = owner.getActivity().getExternalFilesDir(null);

                if (imageDir1 != null) {
                    File picDirectory = new File(imageDir1.getAbsolutePath() + "/videos");

                    if (!picDirectory.exists()) {
                        picDirectory.mkdir();
                    }
                    File image = new File(picDirectory, System.currentTimeMillis() + ".mpeg");

                    owner.filePath = image.getAbsolutePath();

                    owner.filePathField.setFilePath(owner.filePath);

                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

                    Uri videoUri = FileProvider.getUriForFile(
                            owner.getContext(),
                            ApplicationController.instance.getApplicationContext().getPackageName() + ".provider",
                            image);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                    owner.getActivity().startActivityForResult(intent, 20002);
                }
                owner.dismiss();
                break;
            }
        }
    }
    /**
     * Overloads pick the mode only by the static type of the second argument, whose value is
     * ignored: no argument gives 0 (cancel), Object gives 1 (save), ListUtils gives 2 (image) and
     * CaptureOptions gives 3 (video).
     */
    public CaptureMediaClickListener(final ImageCaptureFragment owner) {
        this(owner, 0);
    }
    public CaptureMediaClickListener(final ImageCaptureFragment owner, Object listUtils) {
        this(owner, 1);
    }
    public CaptureMediaClickListener(final ImageCaptureFragment owner, ListUtils listUtils) {
        this(owner, 2);
    }
    public CaptureMediaClickListener(final ImageCaptureFragment owner, CaptureOptions captureOptions) {
        this(owner, 3);
    }
    public CaptureMediaClickListener(final ImageCaptureFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
}
