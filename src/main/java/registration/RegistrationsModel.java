/*
 * Holds the shared state for creating, editing, saving and deleting form registrations, and links
 * the metadata Form objects, their registration DAOs, the point and track stores, the POI layer
 * and the track manager. The new and edit methods set the isEditing/isDeleting pair, fill
 * currentForm from a DAO and then open RegistrationFragment in a panel, so currentForm must be set
 * before the fragment starts. Saves go through saveNewGeometry or updateExistingGeometry, which
 * write the registration row and its point or track and then rerun the queued list refreshes in
 * pendingTasks. Single deletes run deleteForm, then deleteLocally2, which recurses into child
 * registrations through deleteForm; deleteByCode deletes in bulk by table and drawing code.
 */
package registration;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.background.BackgroundTask;
import app.callback2.ApplicationModel;
import app.callback2.SelectorPredicate;
import app.dialog.DeleteObjectsDialog;
import app.dialog.WaypointDialog;
import app.category.CategoryCountTask;
import app.category.DigiThemeRegListFragment;
import app.category.GpxImportStarter;
import app.category.RegListLoader;
import app.geometry.Coordinate;
import app.dravetra.AppUtil;
import app.map.GeoPoint;
import projection.Projection;
import app.markers.Poi;
import app.markers.PoiController;
import app.markers.PoiLoadTask;
import app.markers.PoiSelectTask;
import app.registration.NewRegistrationDialog;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;
import app.sync.SyncRecord;
import app.sync.SyncState;
import app.tables.MediaTable;
import app.tasks.DeleteFormTask;
import app.track.BaseTrack;
import app.track.TrackManager;
import util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.model.metadata.Record;
import no.soldetec.data.source.adaptive.getdigithemebyuuid.ChildTheme;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.activities.RegistrationActivity;
import no.soldetec.ui.fragments.MyDataCategoryFragment;
import no.soldetec.ui.fragments.MyDataFragment;
import no.soldetec.ui.fragments.registration.RegistrationFragment;

/**
 * The model is also a RegistrationListener: its onObjectSaved removes a track's start-point POI
 * after a track_form save.
 */
public abstract class RegistrationsModel implements RegistrationListener {
	/**
	 * POI layer used to delete POIs and reload data tables; its selectedPoi drives
	 * getSelectedGeometry.
	 */
	public PoiController layer;
	/**
	 * Supplies DAOs by table name through getProvider, plus the projection and metadata model used
	 * when saving and deleting children.
	 */
	public ApplicationModel tables;
	/**
	 * Form the registration screen works on; every edit and new path assigns it before opening
	 * RegistrationFragment.
	 */
	public Form currentForm;
	/**
	 * Base directory for media file names that carry no full path.
	 */
	public File mediaDirectory;

	public ArrayList list;

	/**
	 * Resolves table names to Form definitions; only editFormById and the waypoint branch of
	 * editSelected check the result for null.
	 */
	public MetadataModel metadata;
	public int counter;
	public String text;
	/**
	 * Parent link for a new child registration, read by setParentValues; a null table name pairs
	 * with parentId -1.
	 */
	public String parentTableName;
	public long parentId;
	/**
	 * Entries must be GpxImportStarter objects, or the casts in the task runners throw
	 * ClassCastException; their mode picks the refresh task.
	 */
	public ArrayList pendingTasks;
	/**
	 * Always set as a pair: new registrations set isEditing false and isDeleting true, the edit
	 * paths set the reverse.
	 */
	public boolean isDeleting, isEditing;
	// Whether the registration screen empties the form when it is restored.
	public boolean clearContent;


	/**
	 * Returns the model held by the application model, so all callers share the instance stored
	 * there.
	 */
	public static RegistrationsModel getInstance(){
		return ApplicationController.instance.getApplicationModel().registrationsModel;
	}

	/**
	 * Only builds and shows the dialog; DeleteObjectsDialog receives the four options in its
	 * argument bundle and does the deleting.
	 */
	public static void showDeleteAllDialog(FragmentActivity activity, ArrayList<String> exceptObjectTypes, boolean importAfterDeleteAll, boolean keepImageFiles, boolean loadArea){
		DeleteObjectsDialog dialog = new DeleteObjectsDialog();
		Bundle args = new Bundle();
		args.putBoolean("importAfterDeleteAll", importAfterDeleteAll);
		args.putBoolean("keepImageFiles", keepImageFiles);
		args.putBoolean("loadArea", loadArea);
		args.putStringArrayList("exceptObjectTypes", exceptObjectTypes);
		dialog.setArguments(args);
		dialog.show(activity.getSupportFragmentManager(), "DeleteAllDialogFragment");
	}

	/**
	 * [sortOrder = -1] brukes til å slette alt
	 */
	public final void deleteByCode(String datatable, int sortOrder, boolean keepImages){
		// Deletes every row of one form table, or only rows whose geometry has drawing code
		// sortOrder, then drops matching tracks from the track manager and, unless the table is
		// Media, the media rows, their POIs and (without keepImages) their files. The media
		// cleanup filters by owner table only, not by code. A table name with no form throws
		// NullPointerException at the next line.
		Form form = metadata.getFormFromTableName(datatable);

		RegistrationsDao dao = (RegistrationsDao) tables.getProvider(form.getTableName());
		if(sortOrder == -1) {
			dao.deleteAll();
			layer.loadDataTable(-1, form.getTableName());
		}else {
			// Point forms keep their geometry in points; every other shape is looked up in tracks.
			String shapeTableName = "tracks";
			if (form.getShape() == Form.Shape.point) {
				shapeTableName = "points";
			}
			// Selects the shape ids that belong to datatable and carry the code, e.g. datatable
			// "x", point shape, code 3 gives "SELECT points._id FROM points INNER JOIN x ON
			// (points._id = x.shapeid) WHERE points.datatable = 'x' AND points.code = 3"; rows
			// whose shapeid is in that set are deleted.
			String selectQuery = "SELECT " + shapeTableName + "._id FROM " + shapeTableName + " INNER JOIN " + datatable +
					" ON (" + shapeTableName + "._id = " + datatable + ".shapeid) WHERE " +
					shapeTableName + ".datatable = '" + datatable + "' AND " + shapeTableName + ".code = " + sortOrder;
			String condition = "shapeid in (" + selectQuery + ")";
			int count = dao.deleteWhere(condition);
			Log.d("RegistrationsModel", "Deleted " + count + " from table " + form.getTableName());
		}
		// Reloads the layer for this code and table so deleted features leave the map.
		layer.loadDataTable(sortOrder, form.getTableName());
        // Remove the tracks of the table from the track manager
        TrackManager manager = ApplicationController.instance.getApplicationModel().trackManager;
        String tableName = form.getTableName();
        // Boxed so that null can mean "every code" both for deleteByDataTable and for the checks
        // below.
        Integer code = sortOrder;
        if (code.intValue() == -1) {
            code = null;
        }
        // No list for this table means no tracks in memory, so the whole track cleanup is skipped.
        List tracks = (List) manager.tracksByForm.get(tableName);
        if (tracks != null) {
            BaseTrack selectedTrack = manager.selectedTrack;
            // The selection is cleared first when the selected track is among those removed, so
            // the manager keeps no selection to a deleted track.
            if (selectedTrack != null && (code == null || selectedTrack.getSortOrder() == code.intValue())) {
                manager.setSelectedTrack(null);
            }
            manager.trackTable.deleteByDataTable(tableName, code);
            if (code == null) {
                tracks.clear();
            } else if (Build.VERSION.SDK_INT >= 24) {
                tracks.removeIf(new SelectorPredicate(code, 1));
            } else {
                ListIterator iterator = tracks.listIterator();
                while (iterator.hasNext()) {
                    if (((SyncRecord) iterator.next()).getSortOrder() == code.intValue()) {
                        iterator.remove();
                    }
                }
            }
            // Any in-progress recording state (points, distance, current track) is reset whenever
            // this table had tracks in memory.
            manager.points.clear();
            manager.distance = 0.0;
            manager.currentTrack = null;
        }
		// Media rows are themselves media, so the owner cleanup below is skipped for that table.
		if(!form.getTableName().equals("Media")) {
			// Delete media records and pois
			RegistrationsDao mediaDao = (RegistrationsDao) ApplicationController.instance.getApplicationModel().getProvider("Media");
			PointDao pointDao = (PointDao) ApplicationController.instance.getApplicationModel().getProvider("points");
			MediaTable.getInstance();

			// First pass: for each media row owned by this table, the POI with its shapeid is
			// removed from the layer, passing keepImages on.
			if(mediaDao != null){
				Cursor mCursor = mediaDao.queryPointRecords("owner_type='" + form.getTableName() + "'", null);
				try {
					boolean ok = mCursor.moveToFirst();
					while (ok) {
						long pointId = mCursor.getLong(mCursor.getColumnIndex("shapeid"));
						Poi poi = pointDao.findById(pointId);
						layer.deletePoi(poi, keepImages);
						ok = mCursor.moveToNext();
					}
				} finally {
					mCursor.close();
				}
			}
			// Without a Media provider there is nothing more to remove.
			if (mediaDao == null) {
				return;
			}
			// Second pass: each media row is deleted by the id in column 0, and its file_path is
			// read from the same cursor row.
			Cursor mCursor = mediaDao.queryCursor("owner_type='" + form.getTableName() + "'", null);
			try {
				boolean ok = mCursor.moveToFirst();
				while (ok) {
					long mediaId = mCursor.getLong(0);
					mediaDao.deleteWhere("_id = " + mediaId);
					String path = mCursor.getString(mCursor.getColumnIndex("file_path"));
					if(!keepImages && path != null) {
						File file;
						// A path containing "/" is used as given; a bare name such as "a.jpg"
						// resolves to mediaDirectory/a.jpg.
						if (path.contains("/")) {
							file = new File(path);
						} else {
							file = new File(mediaDirectory, path);
						}
						// File.delete reports failure only through its result, which is not read,
						// so a missing file raises no error.
						file.delete();
					}
					ok = mCursor.moveToNext();
				}
			} finally {
				mCursor.close();
			}
		}
	}

	/**
	 * If localOnly is true, any changes will only be made in the app. No changes sent to server.
	 * @return an error message, or null
	 */
	public final String deleteForm(Form form, Long shapeId, long formId, boolean localOnly, RegistrationListener listener){
		// Returns an error message only when a backend is set and the record is known to the
		// server; otherwise it deletes on a background DeleteFormTask or locally at once, and
		// returns null.
		String errorMsg = null;
		if(form == null){
			return "Unexpected error. Form was null";
		}
		RegistrationsDao dao = (RegistrationsDao) tables.getProvider(form.getTableName());
		// Loads the row formId into the form first, so the id, external id and child links used
		// below are this row's.
		dao.populateFormById(form, formId);

		SyncRecord syncRecord = null;
		// Shape picks the store: points through PointDao, polylines and polygons through TrackDao;
		// shape none leaves syncRecord null.
		if(form.getShape() == Form.Shape.point){
			PointDao pointDao = (PointDao)tables.getProvider("points");
			syncRecord = pointDao.findById(shapeId);
		}
		else if (form.getShape() == Form.Shape.polyline || form.getShape() == Form.Shape.polygon) {
			TrackDao trackDao = (TrackDao)tables.getProvider("tracks");
			syncRecord = trackDao.getTrack(shapeId);
		}

		// With a backend, objects known to the server are refused: a geometry whose state is not
		// LOCAL_ONLY, or a registration without geometry that has an external id.
		if(ApplicationController.instance.getApplicationModel().backend != null
                && ((syncRecord != null && syncRecord.getState() != SyncState.LOCAL_ONLY)
                        || (syncRecord == null && form.getExternalId() != null))) {
            errorMsg = ApplicationController.instance.getResources().getString(R.string.server_objects_can_not_be_deleted_locally);
        } else {
			// The background path is taken when localOnly is false and the form has no geometry,
			// or when there is no backend and the record is not LOCAL_ONLY. onComplete is called
			// before the thread starts, so it does not signal that the deletion has finished.
			if (!localOnly && (form.getShape() == Form.Shape.none || (ApplicationController.instance.getApplicationModel().backend == null
					&& syncRecord != null && syncRecord.getState() != SyncState.LOCAL_ONLY))) {
				if (listener != null) {
					listener.onComplete();
				}
				// DeleteFormTask runs on a new plain thread with this model, the record, the form,
				// the listener and mode 1.
				Thread t = new Thread(new DeleteFormTask(this, syncRecord, form, listener, 1));
				t.start();
			} else {
				// Local path: deletion runs on the calling thread, then the listener gets the
				// table name, the geometry id (null without geometry) and keepGoing true.
				if (syncRecord != null) {
					deleteLocally2(syncRecord, form);
					if (listener != null) {
						listener.onObjectSaved(form.getTableName(), syncRecord.getId(), true);
					}
				} else {
					//reg with no geometry
					deleteLocally2(null, form);
					if (listener != null) {
						listener.onObjectSaved(form.getTableName(), null, true);
					}
				}
			}
		}

		return errorMsg;
	}

	/**
	 * Removes the registration row, then child registrations, then its media, and last its
	 * geometry. The record must match the form's shape, being a Poi for point forms and a
	 * BaseTrack for tracks, or the casts below throw ClassCastException.
	 */
	public final void deleteLocally2(SyncRecord record, Form form){
		if(form != null) {
			RegistrationsDao dao = (RegistrationsDao) tables.getProvider(form.getTableName());
			dao.deleteWhere("_id = " + form.getId());
			// For a parent form, each child theme's form and DAO are looked up along with the
			// child's foreign-key field that points to this table.
			if (form.isParent()) {
				List<ChildTheme> childThemes = form.getChildThemes();
				for (ChildTheme ct : childThemes) {
					Form childForm = tables.metadataModel.getFormFromTableName(ct.getFormTableName());
					RegistrationsDao childDao = (RegistrationsDao)tables.getProvider(ct.getFormTableName());
					Field fkLocalField = childForm.getFklocalFieldForParentTable(form.getTableName());
					if(fkLocalField != null) {
						// Selects the children of this row, e.g. field "parent_id" and form id 42
						// give "parent_id=42".
						Cursor childCursor = childDao.queryCursor(fkLocalField.getName() + "=" + form.getId(), null);
						while (childCursor.moveToNext()) {
							long sid = childCursor.getLong(childCursor.getColumnIndex("shapeid"));
							long fid = childCursor.getLong(childCursor.getColumnIndex("_id"));
							childCursor.getLong(childCursor.getColumnIndex(fkLocalField.getName()));
							// Recurses with localOnly true and no listener, so a child deletion
							// never starts DeleteFormTask; the returned message is not read.
							// deleteForm refills the shared childForm for each row fid before
							// deleting it.
							deleteForm(childForm, sid, fid, true, null);
						}
						childCursor.close();
					}else{
						// Without a foreign-key field the children of that theme stay in place;
						// the failure is only logged.
						Log.e("RegistrationsModel", "deleteLocally() - Could not find fkLocalField for parent table " + form.getTableName());
					}
				}
			}

			// Delete media records and pois
			long formId = form.getId();
			// Same two-pass media cleanup as deleteByCode, but limited to this row through
			// owner_local_id, and POIs and files are always deleted.
			if (!form.getTableName().equals("Media")) {
				RegistrationsDao mediaDao = (RegistrationsDao) ApplicationController.instance.getApplicationModel().getProvider("Media");
				PointDao pointDao = (PointDao) ApplicationController.instance.getApplicationModel().getProvider("points");

				if (mediaDao != null) {
					MediaTable.getInstance();
					MediaTable.getInstance();
					Cursor mCursor = mediaDao.queryPointRecords("owner_type='" + form.getTableName() + "' AND owner_local_id=" + formId, null);
					try {
						boolean ok = mCursor.moveToFirst();
						while (ok) {
							long pointId = mCursor.getLong(mCursor.getColumnIndex("shapeid"));
							Poi poi = pointDao.findById(pointId);
							layer.deletePoi(poi, false);
							ok = mCursor.moveToNext();
						}
					} finally {
						mCursor.close();
					}
					mCursor = mediaDao.queryCursor("owner_type='" + form.getTableName() + "' AND owner_local_id=" + formId, null);
					try {
						boolean ok = mCursor.moveToFirst();
						while (ok) {
							long mediaId = mCursor.getLong(0);
							mediaDao.deleteWhere("_id = " + mediaId);
							String path = mCursor.getString(mCursor.getColumnIndex("file_path"));
							if (path != null) {
								File file;
								// Unlike deleteByCode the test is for "."; a name without a dot is
								// resolved through AppUtil.findMediaPath under mediaDirectory.
								if (path.contains(".")) {
									file = new File(path);
								} else {
									file = new File(mediaDirectory, AppUtil.findMediaPath(path));
								}
								if (file.exists()) {
									file.delete();
								}
							}
							ok = mCursor.moveToNext();
						}
					} finally {
						mCursor.close();
					}
				}
			}
		}

		// Delete the geometry
		if(record != null) {
			// Geometry goes last, after the registration and media rows that point to it.
			if (form.getShape() == Form.Shape.point) {
        		layer.deletePoi((Poi)record, false);
			}
			else if (form.getShape() == Form.Shape.polyline || form.getShape() == Form.Shape.polygon) {
				TrackDao trackDao = (TrackDao)tables.getProvider("tracks");

				BaseTrack track = (BaseTrack)record;
				// Remove the track from the track manager
				ApplicationController.instance.getApplicationModel().trackManager.deleteTrack(track.label, track.trackId, false);
				// The stored track row is then removed by its trackId.
				trackDao.deleteTrack(track.trackId);

				// track_form tracks also own a start-point POI from track_start_point, found by
				// track id and removed with it.
				if(form.getTableName().equals("track_form")){
					Poi startPoint = RegistrationsModel.getInstance().findTrackStartPoint(track.label, track.trackId);
					if(startPoint != null) {
						PoiController.getInstance().deletePoi(startPoint, false);
					}
				}
			}
		}
	}


	/**
	 * Edits the given track
	 */
	public final void editTrack(BaseTrack track){
		// The track's label is the form table name; its row is loaded by shape id and set as
		// currentForm, then the track manager opens the track. No fragment is opened here.
		isEditing = true; isDeleting = false;
		ApplicationController.instance.getApplicationModel().trackManager.selectTrackById(track.trackId);
		String remoteViewName = track.label;
		final Form _form = metadata.getFormFromTableName(remoteViewName);
		_form.setShapeId(track.trackId);
		RegistrationsDao dao = (RegistrationsDao) tables.getProvider(_form.getTableName());
		dao.populateFormByShapeId(_form, track.trackId);
		currentForm = _form;
		ApplicationController.instance.getApplicationModel().trackManager.openTrack(track.trackId);
	}


	/**
	 * Loads a registration by its own row id rather than a shape id; an unknown table does
	 * nothing. The intent carries the table name and editContent true, like the other edit paths.
	 */
	public final void editFormById(FragmentActivity activity, String formTable, long formId, boolean inPanel){
		isEditing = true; isDeleting = false;
		Form _form = metadata.getFormFromTableName(formTable);

		if(_form != null) {
			RegistrationsDao dao = (RegistrationsDao) tables.getProvider(_form.getTableName());
			dao.populateFormById(_form, formId);
			currentForm =_form;
			Intent intent = new Intent(activity, RegistrationActivity.class);
			intent.putExtra("formTableName", _form.getTableName());
			intent.putExtra("editContent", true);

			AppUtil.openFragmentInPanel(activity, RegistrationFragment.class, intent, 100, inPanel);
		}
	}

	/**
	 * The waypoint's description is the form table name; location and shape id are copied before
	 * the row is loaded by shape id. isEditing and isDeleting are left unchanged here, so
	 * editSelected sets them before calling.
	 */
	public final void editWaypoint(FragmentActivity activity, final Poi waypoint, boolean inPanel){
		ApplicationController.instance.getApplicationModel().poiController.updatePoi(waypoint);
		String remoteViewName = waypoint.description;
		Form _form = metadata.getFormFromTableName(remoteViewName);
		_form.setLocation(waypoint.locationInfo);
		_form.setShapeId(waypoint.id);
		RegistrationsDao dao = (RegistrationsDao) tables.getProvider(_form.getTableName());
		dao.populateFormByShapeId(_form, _form.getShapeId());
		currentForm = _form;
		Intent intent = new Intent(activity, RegistrationActivity.class);
		intent.putExtra("formTableName", _form.getTableName());
		intent.putExtra("editContent", true);
		AppUtil.openFragmentInPanel(activity, RegistrationFragment.class, intent, 100, inPanel);
	}

	/**
	 * The record's title is the form table name. For tracks the track manager's currentTrack is
	 * set, since updateExistingGeometry later dereferences a currentTrack from
	 * TrackManager.getInstance().
	 */
	public final void editGeometry(FragmentActivity activity, SyncRecord syncRecord, boolean inPanel) {
		String remoteViewName = syncRecord.getTitle();
		Form _form = metadata.getFormFromTableName(remoteViewName);

		if (syncRecord instanceof BaseTrack) { //same as polygon or polyline
			ApplicationController.instance.getApplicationModel().trackManager.currentTrack = (BaseTrack) syncRecord;
		}
		_form.setShapeId(syncRecord.getId());
		isEditing = true; isDeleting = false;
		RegistrationsDao dao = (RegistrationsDao) tables.getProvider(_form.getTableName());
		dao.populateFormByShapeId(_form, _form.getShapeId());
		currentForm = _form;

		Intent intent = new Intent(activity, RegistrationActivity.class);
		intent.putExtra("formTableName", _form.getTableName());
		intent.putExtra("editContent", true);

		AppUtil.openFragmentInPanel(activity, RegistrationFragment.class, intent, 100, inPanel);
	}

	/**
	 * Edits the currently selected form
	 */
	public void editSelected(MapActivity activity){
		// Dispatches on the selected geometry: a waypoint with a form opens its registration and
		// one without opens WaypointDialog, a track goes to editTrack, and other records are
		// loaded by shape id. A selected track start point arrives here as its track.
		isEditing = true; isDeleting = false;

		SyncRecord selectedRecord = getSelectedGeometry();
		if(selectedRecord instanceof Poi) {
			Poi waypoint = (Poi) selectedRecord;
			Form form = metadata.getFormFromTableName(waypoint.description);
			if (form == null) {//waypoint not registered
				WaypointDialog dialog = WaypointDialog.newInstance(activity, waypoint.id);
				dialog.show(activity.getSupportFragmentManager(), "WaypointDialog");
			} else {
				editWaypoint(activity, waypoint, true);
			}
		}
		else if(selectedRecord instanceof BaseTrack){
			BaseTrack selectedTrack = (BaseTrack)selectedRecord;
			editTrack(selectedTrack);
		}
		else if(selectedRecord != null){
			final Form _form = metadata.getFormFromTableName(selectedRecord.getTitle());
			_form.setShapeId(selectedRecord.getId());
			currentForm = _form;
			RegistrationsDao dao = (RegistrationsDao) tables.getProvider(_form.getTableName());
			dao.populateFormByShapeId(_form, selectedRecord.getId());
			Intent intent = new Intent(activity, RegistrationActivity.class);
			intent.putExtra("formTableName", _form.getTableName());
			intent.putExtra("editContent", true);

			AppUtil.openFragmentInPanel(activity, RegistrationFragment.class, intent, 100, true);
		} else {
			Log.e("RegistrationsModel", "No selected geometry when editing");
		}
	}

	/**
	 * Prefers the selected POI over the selected track. A track_start_point POI is swapped for its
	 * track through the track_row_id value of its registration, parsed with Long.parseLong, which
	 * throws NumberFormatException on a non-numeric value. If that lookup fails the POI itself is
	 * returned, and with nothing selected the result is null.
	 */
	public final SyncRecord getSelectedGeometry(){
		Poi selectedPoi = layer.selectedPoi;
		if(selectedPoi != null) {
			BaseTrack selectedTrack = null;
			if(selectedPoi.description.equals("track_start_point")){
				//startpoint for track
				RegistrationsDao startPointDao = RegistrationsDao.getDao(selectedPoi.description);
				Record startPointReg = startPointDao.findByShapeId(selectedPoi.id);
				if (startPointReg != null) {
					String rowId = startPointReg.getString("track_row_id");
					if (rowId != null) {
						TrackDao trackDao = TrackDao.getInstance();
						selectedTrack = trackDao.getTrack(Long.parseLong(rowId));
					} else {
						Log.e("RegistrationsModel", "Track row id was null for track start point. Should not be possible");
					}
				}
			}
			if(selectedTrack != null){
				return selectedTrack;
			}
			return selectedPoi;
		}else{
			BaseTrack selectedTrack = ApplicationController.instance.getApplicationModel().trackManager.selectedTrack;
			if(selectedTrack != null){
				return selectedTrack;
			}
		}
		return null;
	}

	/**
	 * Only "track_form" has start points; any other column gives null. The start-point
	 * registration matching the track row id, e.g. 7 giving "track_row_id=7", is loaded into the
	 * selection form, and its shape id is the POI id.
	 */
	public final Poi findTrackStartPoint(String column, long trackRowId){
		if(column.equals("track_form")){
			Form form = metadata.getSelectionFormFromTableName("track_start_point");
			RegistrationsDao dao = RegistrationsDao.getDao("track_start_point");
			dao.populateFormLast("track_row_id=" + trackRowId, form);
			PointDao pointDao = PointDao.getInstance();
			Poi waypoint = pointDao.findById(form.getShapeId());
			return waypoint;
		}
		return null;
	}

	/**
	 * Starts the process of adding a new form
	 */
	public final void newRegistration(FragmentActivity activity, String formName, String parentTableName, long parentId){
		// A null parent table always resets parentId to -1, whatever value was passed.
		if(parentTableName == null) {
			this.parentTableName = null;
			this.parentId = -1;
		}else{
			this.parentTableName = parentTableName;
			this.parentId = parentId;
		}

		isEditing = false; isDeleting = true;
		// The form is resolved through the application model's registrations model rather than
		// this instance's metadata.
		RegistrationsModel registryModel = ApplicationController.instance.getApplicationModel().registrationsModel;
		TrackManager trackManager = ApplicationController.instance.getApplicationModel().trackManager;
		Form form = registryModel.metadata.getFormFromTableName(formName);
		currentForm = form;
		// Clears values left in the form by an earlier populate before parent values are written.
		currentForm.clearContent();
		setParentValues(form);
		Intent intent = new Intent(activity, RegistrationActivity.class);
		intent.putExtra("formTableName", form.getTableName());
		// Always false here, since isEditing was cleared above; launched marks the screen as a new
		// registration.
		intent.putExtra("editContent", isEditing);
		intent.putExtra("launched", true);

		AppUtil.openFragmentInPanel(activity, RegistrationFragment.class, intent, 100, true);
		// Cards are hidden before the listeners are notified, so they see the new state.
		trackManager.setCardsVisible(false);
		trackManager.notifyListeners();
	}

	public final void newRegistrationDialog(MapActivity activity, boolean registerChildren){
		// Only sets the new-registration flags and shows the dialog; the form is chosen later
		// through that dialog.
		isEditing = false; isDeleting = true;

		NewRegistrationDialog dialog = new NewRegistrationDialog();
		Bundle args = new Bundle();
		args.putBoolean("registerChildren", registerChildren);
		dialog.setArguments(args);
		dialog.show(activity.getSupportFragmentManager(), "NewRegistrationDialog");
	}

	/**
	 * After a track_form save with an id, the track's start-point POI is removed from the layer
	 * with keep-images true. deleteForm's local path calls this with the geometry id.
	 */
	@Override
	public final void onObjectSaved(String tableName, Long id, boolean keepGoing){
		if(tableName.equals("track_form") && id != null){
			Poi startPoint = findTrackStartPoint(tableName, id);
			if(startPoint != null) {
				layer.deletePoi(startPoint, true);
			}
		}
	}

	/**
	 * Does nothing, so completion is only observable through other listeners.
	 */
	@Override
	public final void onComplete() {

	}

	/**
	 * Mode 1 runs CategoryCountTask, mode 0 RegListLoader and any other mode BackgroundTask, each
	 * on the stored fragment, which must have the matching type. Entries are not removed, so every
	 * call reruns the whole queue.
	 */
	public final void runPendingTasks(){
		for(Object task : pendingTasks){
			GpxImportStarter taskDetails = (GpxImportStarter) task;
			switch (taskDetails.mode){
				case 1:
					new CategoryCountTask((MyDataCategoryFragment)taskDetails.fragment).execute();
					break;
				case 0:
					new RegListLoader((DigiThemeRegListFragment)taskDetails.fragment).execute();
					break;
				default:
					new BackgroundTask((MyDataFragment)taskDetails.fragment).execute();
					break;
			}

		}
	}

	/**
	 * Performs the same dispatch as runPendingTasks.
	 */
	public final void runAllPendingTasks(){
		for(Object task : pendingTasks){
			GpxImportStarter taskDetails = (GpxImportStarter) task;
			switch (taskDetails.mode){
				case 1:
					new CategoryCountTask((MyDataCategoryFragment)taskDetails.fragment).execute();
					break;
				case 0:
					new RegListLoader((DigiThemeRegListFragment)taskDetails.fragment).execute();
					break;
				default:
					new BackgroundTask((MyDataFragment)taskDetails.fragment).execute();
					break;
			}

		}
	}

	/**
	 * Only forms with taskGroup above 0 are children; the parent id is written as text into the
	 * foreign-key field, e.g. 42 becomes "42". Without a parent table the field stays empty and
	 * the case is logged.
	 */
	public final void setParentValues(Form form){
		int taskGroup = form.getTaskGroup();
		if(taskGroup > 0){
			if(parentTableName != null) {
				Field field = form.getFklocalFieldForParentTable(parentTableName);
				field.setValueText(parentId + "");
			}else{
				Log.e("RegistrationsModel", "Missing parent form for child " + form.getName() + ". Possible due to no access to parent due to roles.");
			}
		}
	}

	/**
	 * Clears the changed flag, reports the form to syncState, then reruns only modes 0 and 1;
	 * other modes are skipped here, unlike in runPendingTasks.
	 */
	public final void runTasksAfterSave(Form form){
		form.setChangedByUser(false);
		ApplicationController.instance.getApplicationModel().syncState.onFormSelected(form);
		for(Object task : pendingTasks){
			GpxImportStarter taskDetails = (GpxImportStarter) task;
			switch (taskDetails.mode){
				case 1:
					new CategoryCountTask((MyDataCategoryFragment)taskDetails.fragment).execute();
					break;
				case 0:
					new RegListLoader((DigiThemeRegListFragment)taskDetails.fragment).execute();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Only clears the changed-by-user flag.
	 */
	public final void markUnchanged(Form form){
		form.setChangedByUser(false);
		for(Object task : pendingTasks){
		}
	}

	/**
	 * Inserts a new registration and creates or updates its geometry, returning the saved Poi or
	 * track. Shape none returns null, as do shapes with no branch here. The DAO of viewForTable is
	 * used when it is set.
	 */
	public final SyncRecord saveNewGeometry(Form form, boolean selected, boolean runTasksAfterSave) {
		SyncRecord savedRecord = null;
		RegistrationsDao dao = null;
		if(form.getViewForTable() != null){
			dao = (RegistrationsDao)tables.getProvider(form.getViewForTable());
		}else{
			dao = (RegistrationsDao)tables.getProvider(form.getTableName());
		}
		if (form.getShape() == Form.Shape.point) {

			Projection projection = tables.projection;
			PointDao pointDao = (PointDao)tables.getProvider("points");
			//Center map at form location
			GeoPoint location = form.getLocation();
			Coordinate point = new Coordinate();
			projection.toPixels(location, 20, point);
			// The map is reached through the activity the registry holds, when that is the map. Only
			// the centre is set: this also runs off the main thread (a track import's start point).
			if (ApplicationController.instance.getServiceRegistry().activity instanceof MapActivity)
				((MapActivity) ApplicationController.instance.getServiceRegistry().activity).mapView.setMapCenter(projection.toLatLon(point, 20), true, false);

			// The POI is inserted first and poi.id is read afterwards, so the registration row can
			// store it as its shape id; the name and order are written by the later update.
			Poi poi = new Poi(form.getTitle(), form.getTableName(), form.getLocation());
			poi.refreshLocation();
			poi.state = SyncState.LOCAL_ONLY;
			poi.selected = selected;
			poi.timestamp = System.currentTimeMillis();
			pointDao.insert(poi);

			form.setShapeId(poi.id);
			savedRecord = poi;
			long formId = dao.insertRegistration(form, poi.id, false, null);
			// The name falls back to table name plus row id, e.g. table "birds" and row 15 give
			// "birds15".
			String titleField = form.getDialogTitle();
			if (titleField != null) {
				poi.name = titleField;
			} else {
				poi.name = form.getTableName() + formId;
			}
			// A drawing code above -1 sets the draw order directly; otherwise syncState picks one
			// through onFeatureSelected.
			if(form.getDrawingCode() > -1){
				poi.order = form.getDrawingCode();
			}else {
				ApplicationController.instance.getApplicationModel().syncState.onFeatureSelected(poi, form);
			}

			pointDao.update(poi);
			// Only with runTasksAfterSave is the POI loaded into the layer (skipped without a
			// worker handler), the numPoisRegistered counter raised with a synchronous commit and
			// the pending tasks run; the other shapes run pending tasks whatever the flag.
			if(runTasksAfterSave){
				PoiController poiLayer = ApplicationController.instance.getApplicationModel().poiController;
				long poiId = poi.id;
				Handler handler = poiLayer.workerHandler;
				if (handler != null) {
					handler.post(new PoiLoadTask(poiLayer, poiId, selected));
				}

				int newPoiCount = ApplicationController.instance.preferences.getInt("numPoisRegistered", 0) + 1;
				ApplicationController.instance.preferences.edit().putInt("numPoisRegistered", newPoiCount).commit();

				runPendingTasks();
			}
		} else if (form.getShape() == Form.Shape.none) {
			// Registration without geometry is stored with a null shape id.
			dao.insertRegistration(form, null, false, null);
			runPendingTasks();
		} else if (form.getShape() == Form.Shape.polyline || form.getShape() == Form.Shape.polygon) {
			TrackDao trackDao = (TrackDao)tables.getProvider("tracks");
			// The track must already be stored under the form's shape id, since the result is
			// dereferenced below.
			BaseTrack track = trackDao.getTrack(form.getShapeId());
			dao.insertRegistration(form, form.getShapeId(), false, null);

			track.name = form.getDialogTitle();
			if(form.getDrawingCode() > -1){
				track.setSortOrder(form.getDrawingCode());
			}else {
				ApplicationController.instance.getApplicationModel().syncState.onFeatureSelected(track, form);
			}
			track.state = SyncState.LOCAL_ONLY;
			track.startTime = System.currentTimeMillis();
			trackDao.updateTrack(track, false);

			// Only track_form tracks count toward numTracksRecorded.
			if (track.label.equals("track_form")) {
				int newTrackCount = ApplicationController.instance.preferences.getInt("numTracksRecorded", 0) + 1;
				ApplicationController.instance.preferences.edit().putInt("numTracksRecorded", newTrackCount).commit();
			}
			savedRecord = track;

			runPendingTasks();
		}
		return savedRecord;
	}

	/**
	 * Rewrites the registration row, then refreshes the point or track that matches the form's
	 * shape; shape none changes only the row.
	 */
	public final void updateExistingGeometry(Form form){
		RegistrationsDao dao = null;
		if(form.getViewForTable() != null){
			dao = (RegistrationsDao)tables.getProvider(form.getViewForTable());
		}else{
			dao = (RegistrationsDao)tables.getProvider(form.getTableName());
		}
		/**Since a geometry exists and has been registered, the reported flag must be reset since we have edited something*/
		form.setReported(false);
		dao.updateRegistration(form);

		if (form.getShape() == Form.Shape.point) {
			PointDao pointDao = (PointDao)tables.getProvider("points");
			Poi waypoint = pointDao.findById(form.getShapeId());
			if(form.getDrawingCode() > -1){
				waypoint.order = form.getDrawingCode();
			}else{
				ApplicationController.instance.getApplicationModel().syncState.onFeatureSelected(waypoint, form);
			}
			String titleField = form.getDialogTitle();
			if (titleField != null) {
				waypoint.name = titleField;
			}
			// A server point edited here is marked ON_SERVER_SCHEMA_ONLY_EDITED_LOCAL so the local
			// change is tracked; other states are kept.
			if (waypoint.state == SyncState.ON_SERVER) {
				waypoint.state = SyncState.ON_SERVER_SCHEMA_ONLY_EDITED_LOCAL;
			}
			waypoint.visible = true;
			waypoint.timestamp = System.currentTimeMillis();
			pointDao.update(waypoint);
			PoiController poiLayer = ApplicationController.instance.getApplicationModel().poiController;
			long poiId = waypoint.id;
			Handler handler = poiLayer.workerHandler;
			// Selection of the updated POI runs on the layer's worker handler and is skipped
			// without one.
			if (handler != null) {
				handler.post(new PoiSelectTask(poiLayer, poiId));
			}
		} else if (form.getShape() == Form.Shape.polyline || form.getShape() == Form.Shape.polygon) {
			TrackDao trackDao = (TrackDao)tables.getProvider("tracks");
			BaseTrack track = trackDao.getTrack(form.getShapeId());
			BaseTrack currentTrack = TrackManager.getInstance().currentTrack;

			// The stored segments are copied onto the track manager's currentTrack and
			// needsProjection is set, so the track on screen is projected again.
			currentTrack.segments = track.segments;
			currentTrack.needsProjection = true;

			// Sort order is kept identical on the stored track and currentTrack, whether it comes
			// from the drawing code or from syncState.
			if(form.getDrawingCode() > -1) {
				track.setSortOrder(form.getDrawingCode());
				currentTrack.setSortOrder(form.getDrawingCode());
			} else{
				ApplicationController.instance.getApplicationModel().syncState.onFeatureSelected(track, form);
				currentTrack.setSortOrder(track.getSortOrder());
			}
			// Both tracks get the dialog title, even when it is null.
			currentTrack.name = track.name = form.getDialogTitle();

			if (track.state == SyncState.ON_SERVER) {
				track.state = SyncState.ON_SERVER_SCHEMA_ONLY_EDITED_LOCAL;
			}

			track.startTime = System.currentTimeMillis();
			trackDao.updateTrack(track, false);
		} else if (form.getShape() == Form.Shape.compound) {
			StringUtils.check(tables.getProvider("compoundgeometry"));
			// Not supported: ends in a NullPointerException
			throw null;
		} else if (form.getShape() == Form.Shape.quadcurve) {
			// Not supported: ends in a NullPointerException
			throw null;
		} else if (form.getShape() == Form.Shape.text) {
			// Not supported: ends in a NullPointerException
			throw null;
		}
	}

	/**
	 * Sets the parent link that setParentValues reads; a null form gives the same no-parent state
	 * newRegistration uses, table null and id -1.
	 */
	public final void setParentFromForm(Form currentForm){
		if(currentForm == null){
			parentId = -1;
			parentTableName = null;
		}else{
			parentId = currentForm.getId();
			parentTableName = currentForm.getTableName();
		}
	}
}
