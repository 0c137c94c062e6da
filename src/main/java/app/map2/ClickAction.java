/*
 * One click listener serves many buttons, dialogs and fragments. Each constructor stores the
 * owning object and an action code, and onClick switches on that code, casts the stored target to
 * the matching type and works directly on that object's fields. Codes 0 to 28 have their own
 * branches, and any other value is treated as an icon selection. Several branches edit a button's
 * TrackManager, which holds the point list, pending point, distance, area and listeners. They keep
 * point indices equal to list positions and refresh statistics after each change. The pairing of
 * action code and cast type is the contract: a mismatch fails with ClassCastException only when
 * the click happens.
 */
package app.map2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentManager;

import app.selection.AlertDialogBuilder;

import app.category.ApartmentListFragment;
import app.category.CultureDetailClickListener;
import app.category.OccupantListFragment;

import com.google.android.material.internal.OwnerDialogCallback;
import com.google.android.material.navigation.j_2;

import db.MessageListener;

import app.alnozo.AlnoZoDialog;
import app.alnozo.TileEstimateTask;
import app.alnozo.ZoomLevelsDialog;
import app.alnozo.ZoomLevelsListener;

import app.dialog.AlertInfoDialog;
import app.dialog.ColorPickerDialog;
import dialog.NoticeDialog;
import app.dialog.PrivacyConsentDialog;
import app.dialog.ShareGpxFragment;
import app.dialog.TrackFormDialog;

import app.map.gesture.MenuActionListener;
import app.map.gesture.ScaleBarUpdater;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import garvetor.MultiActionTask;

import app.map.GeoPoint;
import app.map.LayerManager;
import app.map.MapLayer;

import app.mapbuttons.InfoMapButton;
import app.mapbuttons.LivePointsFab;

import app.map3.CacheSettingsFragment;
import app.map3.LegendFragment;
import app.map3.LocationInfoFragment;
import app.map3.MapLayerListFragment;
import app.map3.MapTabsFragment;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;
import no.soldetec.data.model.registration.TooFewPointsException;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.LegendsActivity;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.activities.RegistrationActivity;
import no.soldetec.ui.fragments.MyDataCategoryFragment;
import no.soldetec.ui.fragments.MyDataFragment;
import no.soldetec.ui.fragments.settings.LocationSettingsFragment;
import no.soldetec.ui.views.ColorSelectView;
import no.soldetec.ui.views.IconSelectView;
import no.soldetec.ui.views.map.MapView;

import registration.RegistrationsModel;

import app.callback2.ApplicationModel;
import app.callback2.TrackerModel;

import app.storage2.TrackDao;

import app.sync.SyncState;

import app.track.BaseTrack;
import app.track.TrackStatsListener;
import app.track.TrackManager;
import app.track.TrackPoint;

import app.ui.mapbuttons.MoveModeButton;
import app.ui.mapbuttons.TrackActionButton;
import app.ui.mapbuttons.TrackClearButton;
import app.ui.mapbuttons.TrackFinishButton;
import app.ui.mapbuttons.TrackFormButton;
import app.ui.mapbuttons.UndoPointButton;

public final class ClickAction implements View.OnClickListener {

	/**
	 * Selects the switch branch in onClick. It is public and mutable, so assigning it after
	 * construction changes both the behaviour and the type the target is cast to.
	 */
	public int action;
	/**
	 * Its runtime type must match the cast done by the branch for the current action code.
	 */
	public final Object target;

	/**
	 * Code 0 adds a POI at the map centre and works only when the button's host is a MapActivity.
	 */
	public ClickAction(PoiButton poiButton) {
		this((Object) poiButton, 0);
	}

	// Legend button; the int only selects this overload.
	public ClickAction(PoiButton poiButton, int kind) {
		this((Object) poiButton, 3);
	}

	/**
	 * Code 1 confirms the drawn area; the next constructor uses code 2 to cancel it.
	 */
	public ClickAction(AreaConfirmButton mapActionButton) {
		this(mapActionButton, 1);
	}

	public ClickAction(AreaCancelButton mapActionButton2) {
		this(mapActionButton2, 2);
	}

	// The info button shows the legends of the active layers (it is visible only while one has a
	// legend), like the legend button.
	public ClickAction(InfoMapButton infoMapButton) {
		this(infoMapButton, 3);
	}

	public ClickAction(LocationSettingsFragment locationSettingsFragment) {
		this(locationSettingsFragment, 27);
	}

	/**
	 * Codes 6 to 11 belong to the track-editing buttons, and each of them acts on its button's
	 * session TrackManager.
	 */
	public ClickAction(TrackFormButton trackFormButton) {
		this(trackFormButton, 6);
	}

	public ClickAction(TrackActionButton trackActionButton) {
		this(trackActionButton, 7);
	}

	public ClickAction(TrackFinishButton trackFinishButton) {
		this(trackFinishButton, 8);
	}

	public ClickAction(UndoPointButton undoPointButton) {
		this(undoPointButton, 9);
	}

	public ClickAction(MoveModeButton moveModeButton) {
		this(moveModeButton, 10);
	}

	public ClickAction(TrackClearButton trackClearButton) {
		this(trackClearButton, 11);
	}

	public ClickAction(PrivacyConsentDialog privacyConsentDialog) {
		this(privacyConsentDialog, 12);
	}

	public ClickAction(AlertInfoDialog alertInfoDialog) {
		this(alertInfoDialog, 13);
	}

	public ClickAction(TrackFormDialog trackFormDialog) {
		this(trackFormDialog, 14);
	}

	public ClickAction(CacheSettingsFragment cacheSettingsFragment) {
		this(cacheSettingsFragment, 23);
	}

	public ClickAction(MapLayerListFragment mapLayerListFragment) {
		this(mapLayerListFragment, 25);
	}

	/**
	 * Codes without a typed constructor here (4, 5, 15 to 22, 24, 26, 28 and the default icon
	 * branch) are reached only through this constructor or by assigning action.
	 */
	public ClickAction(Object object, int i) {
		action = i;
		target = object;
	}

	@Override
	public final void onClick(View view) {
		// category stays null unless the edit path of code 14 finds a custom_category field. index
		// is the running counter used to renumber points in codes 6 and 9.
		String category = null;
		int index = 0;
		Object owner = target;
		switch (action) {
			case 0: {
				MapActivity mapActivity = (MapActivity) ((PoiButton) owner).host;
				mapActivity.addPoiAt(mapActivity.mapView.getMapCenterLatLon());
				return;
			}
			case 1: {
				// Notifies the menu action listener, if there is one. postInvalidate then queues a
				// redraw and may be called off the UI thread.
				MapView mapView = ((AreaConfirmButton) owner).mapView;
				MenuActionListener menuActionListener = mapView.menuActionListener;
				if (menuActionListener != null) {
					menuActionListener.onShow();
				}
				mapView.postInvalidate();
				return;
			}
			case 2: {
				MapView mapView2 = ((AreaCancelButton) owner).view_;
				// All eight corner fields are cleared before area listeners run, so each listener
				// reads an already cleared area.
				mapView2.topLeftWP = null;
				mapView2.topRightWP = null;
				mapView2.bottomRightWP = null;
				mapView2.bottomLeftWP = null;
				mapView2.topLeftLatLon = null;
				mapView2.topRightLatLon = null;
				mapView2.bottomRightLatLon = null;
				mapView2.bottomLeftLatLon = null;
				Iterator it = mapView2.areaListeners.iterator();
				while (it.hasNext()) {
					((MessageListener) it.next()).onAreaChanged();
				}
				// The menu action listener, when one is set, is hidden before it is cleared.
				if (mapView2.menuActionListener != null) {
					mapView2.menuActionListener.onHide();
				}
				// Cleared only after the listeners and onHide have run, so during onAreaChanged
				// the listener is still set.
				mapView2.menuActionListener = null;
				mapView2.postInvalidate();
				return;
			}
			case 3: {
				ArrayList<String> newArrayList = new ArrayList<String>();
				ArrayList<String> newArrayList2 = new ArrayList<String>();
				Iterator<MapLayer> it = LayerManager.getCurrent().activeLayers.iterator();
				while (it.hasNext()) {
					MapLayer next = it.next();
					String legendUrl = next.token;
					if (legendUrl != null) {
						newArrayList.add(next.copyright);
						newArrayList2.add(next.token);
					}
				}
				// The selected layer is appended after the active layers. If it is also active and
				// has a token, its entry appears twice.
				MapLayer mapLayer = LayerManager.getCurrent().selectedLayer;
				if (mapLayer != null) {
					String legendUrl2 = mapLayer.token;
					if (legendUrl2 != null) {
						newArrayList.add(mapLayer.copyright);
						newArrayList2.add(mapLayer.token);
					}
				}
				LegendFragment newInstance = LegendFragment.newInstance(newArrayList, newArrayList2);
				View poiButton = (View) owner;
				// Legends go into the side panel when the layout has one, otherwise into their own activity
				View rightPanel = ((MapActivity) poiButton.getContext()).findViewById(R.id.rightPanel);
				FragmentManager parentFragmentManager = ((MapActivity) poiButton.getContext()).getSupportFragmentManager();
				if (rightPanel == null) {
					Intent intent = new Intent(poiButton.getContext(), LegendsActivity.class);
					intent.putStringArrayListExtra("legendTitles", newArrayList);
					intent.putStringArrayListExtra("legendImagePaths", newArrayList2);
					poiButton.getContext().startActivity(intent);
					return;
				}
				// Pops the current top back-stack entry before adding, so a legend fragment from
				// an earlier click is removed when it is on top.
				parentFragmentManager.popBackStackImmediate();
				androidx.fragment.app.FragmentTransaction transaction = parentFragmentManager.beginTransaction();
				transaction.add(R.id.rightPanelContent, newInstance, null);
				// Adding to the back stack lets Back remove the legend again. commit is
				// asynchronous, so the fragment may attach after the panel becomes visible.
				transaction.addToBackStack(null);
				transaction.commit();
				rightPanel.setVisibility(View.VISIBLE);
				return;
			}
			case 4: {
				InfoMapButton infoMapButton = (InfoMapButton) owner;
				((MapActivity) infoMapButton.getContext()).recenterRequested = true;
				// Pans to the centre of the visible rectangle after setting recenterRequested on
				// the activity.
				Rect visibleRect = infoMapButton.mapView.getVisibleRect();
				infoMapButton.mapView.panTo(new Point(visibleRect.centerX(), visibleRect.centerY()), true);
				return;
			}
			case 5: {
				LivePointsFab livePointsFab = (LivePointsFab) owner;
				livePointsFab.getClass();
				livePointsFab.getClass();
				// Works as a toggle. When idle it starts the spinner and runs a MultiActionTask
				// only if a live service exists. When already refreshing it clears the flag and
				// ends the spin animation if one exists.
				if (!livePointsFab.isRefreshing) {
					livePointsFab.startSpinner();
					if (livePointsFab.hasLiveService) {
						new MultiActionTask(livePointsFab).execute(new Void[0]);
					}
				} else {
					livePointsFab.isRefreshing = false;
					ValueAnimator animator = livePointsFab.spinAnimator;
					if (animator != null) {
						animator.end();
					}
				}
				return;
			}
			case 6: {
				TrackFormButton trackFormButton = (TrackFormButton) owner;
				GeoPoint mapCenterLatLon = trackFormButton.mapView.getMapCenterLatLon();
				TrackManager trackManager = trackFormButton.session;
				// With a pending point, the centre is inserted after it and becomes the new
				// pending point. Without one, long pan is disabled and addPoint appends the
				// centre.
				if (trackManager.pendingPoint != null) {
					// Insert a new point after the selected one and renumber all points
					trackManager.dirty = true;
					TrackPoint trackPoint = new TrackPoint();
					trackPoint.position = mapCenterLatLon;
					trackPoint.androidLocation = mapCenterLatLon.toLocation();
					CopyOnWriteArrayList points = trackManager.points;
					// Example: for [A,B,C] with B pending, indexOf(B)+1 is 2, giving [A,B,N,C],
					// and renumbering sets indices 0 to 3. If the pending point is not in the
					// list, indexOf is -1 and the point is inserted at the front.
					points.add(points.indexOf(trackManager.pendingPoint) + 1, trackPoint);
					trackManager.pendingPoint = trackPoint;
					Iterator it = trackManager.points.iterator();
					while (it.hasNext()) {
						((TrackPoint) it.next()).index = index;
						index++;
					}
					// Listeners are notified before distance and area are recomputed. The card
					// views below receive the recomputed values.
					trackManager.notifyListeners();
					trackManager.updateDistance();
					if (trackManager.isArea) {
						trackManager.updateArea();
					}
					// Every entry in cardViews is cast to ScaleBarUpdater, so each one must
					// implement it or the loop throws.
					for (TrackStatsListener trackListener : (Vector<TrackStatsListener>) trackManager.cardViews) {
						double d = trackManager.distance;
						double d2 = trackManager.area;
						double d3 = trackManager.heading;
						((ScaleBarUpdater) trackListener).updateScale(d, d2, d3);
					}
				} else {
					ApplicationModel serviceRegistry = ApplicationController.instance.getServiceRegistry();
					// These getClass calls have no effect except throwing NullPointerException
					// when the tracker or statistics field is null.
					serviceRegistry.locationTracker.getClass();
					serviceRegistry.statistics.getClass();
					trackFormButton.mapView.setLongPanEnabled(false);
					trackFormButton.session.addPoint(mapCenterLatLon);
				}
				return;
			}
			case 7: {
				TrackActionButton trackActionButton = (TrackActionButton) owner;
				trackActionButton.getClass();
				try {
					ApplicationModel serviceRegistry = ApplicationController.instance.getServiceRegistry();
					serviceRegistry.locationTracker.getClass();
					serviceRegistry.statistics.getClass();
					// saveTrack reports whether the track is new. A TooFewPointsException from any
					// call in this block skips the form and shows its message in an OK dialog.
					boolean isNew = trackActionButton.session.saveTrack();
					BaseTrack track = trackActionButton.session.currentTrack;
					TrackDao trackDao = (TrackDao) ApplicationController.instance.getServiceRegistry().getProvider("tracks");
					Form form = trackActionButton.selectionTool.currentForm;
					Intent intent = new Intent(trackActionButton.getContext(), RegistrationActivity.class);
					intent.putExtra("formTableName", form.getTableName());
					boolean isUpdate;
					// Example: an existing track with form id 5 is updated in place and opened as
					// an update. An existing track with id -1 has its form cleared, gets fixTrack
					// and reuses trackId. A new track is inserted and the returned id becomes the
					// shape id.
					if (!isNew && form.getId() >= 0L) {
						trackDao.updateTrack(track, true);
						form.setShapeId(track.trackId);
						isUpdate = true;
					} else {
						// Content is cleared when the selection tool asks for it, or when an
						// existing track is attached to a form without an id.
						if (trackActionButton.selectionTool.clearContent || !isNew) {
							form.clearContent();
						}
						trackActionButton.selectionTool.setParentValues(form);
						track.label = form.getTableName();
						if (isNew) {
							form.setShapeId(trackDao.insertTrack(track));
						} else {
							intent.putExtra("fixTrack", true);
							form.setShapeId(track.trackId);
						}
						isUpdate = false;
					}
					trackActionButton.session.setCardsVisible(false);
					trackActionButton.session.notifyListeners();
					TrackFormDialog.newInstance(trackActionButton.activity, form, isUpdate).show(trackActionButton.activity.getSupportFragmentManager(), "LineDialogFragment");
				} catch (TooFewPointsException exception) {
					AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(trackActionButton.activity);
					alertDialogBuilder.setMessageText(exception.getMessage());
					alertDialogBuilder.setPositiveText(R.string.ok);
					alertDialogBuilder.show();
				}
				// Runs whether the save succeeded or threw TooFewPointsException; any other
				// exception propagates and skips it.
				trackActionButton.activity.mapView.setLongPanEnabled(true);
				return;
			}
			case 8: {
				AlertDialogBuilder builder = new AlertDialogBuilder(((TrackFinishButton) owner).activity);
				builder.setMessage(R.string.do_you_want_to_delete_changes);
				// Back and outside touches are disabled, so the dialog closes only through yes or
				// no. The positive callback is built with this listener and code 21.
				builder.cancelable = false;
				builder.cancelableOnTouchOutside = false;
				builder.setPositiveText(R.string.yes);
				builder.setNegativeText(R.string.no);
				builder.onPositive = new com.google.android.material.bottomappbar.b_2(this, 21);
				builder.show();
				return;
			}
			case 9: {
				UndoPointButton undoPointButton = (UndoPointButton) owner;
				TrackManager trackManager = undoPointButton.session;
				TrackPoint pendingPoint = trackManager.pendingPoint;
				CopyOnWriteArrayList points = trackManager.points;
				if (pendingPoint != null) {
					// Remove the selected point and select its predecessor, or the first point
					trackManager.dirty = true;
					int indexOf = points.indexOf(pendingPoint);
					points.remove(trackManager.pendingPoint);
					// Example: for [A,B,C] with B pending, indexOf is 1, so A becomes pending.
					// With A pending, indexOf is 0 and the new first element B is chosen. Removing
					// the only point leaves nothing pending.
					if (indexOf > 0) {
						trackManager.pendingPoint = (TrackPoint) points.get(indexOf - 1);
					} else if (points.size() > 0) {
						trackManager.pendingPoint = (TrackPoint) points.get(0);
					} else {
						trackManager.pendingPoint = null;
					}
				} else if (points.size() > 0) {
					trackManager.dirty = true;
					points.remove(points.size() - 1);
				}
				// Renumbering runs on every path, so indices match positions even after a removal
				// in the middle.
				Iterator it = trackManager.points.iterator();
				while (it.hasNext()) {
					((TrackPoint) it.next()).index = index;
					index++;
				}
				trackManager.updateDistance();
				if (trackManager.isArea) {
					trackManager.updateArea();
				}
				for (TrackStatsListener trackListener : (Vector<TrackStatsListener>) trackManager.cardViews) {
					double d = trackManager.distance;
					double d2 = trackManager.area;
					double d3 = trackManager.heading;
					((ScaleBarUpdater) trackListener).updateScale(d, d2, d3);
				}
				trackManager.notifyListeners();
				undoPointButton.session.notifyListeners();
				return;
			}
			case 10: {
				MoveModeButton moveModeButton = (MoveModeButton) owner;
				GeoPoint mapCenterLatLon = moveModeButton.mapView.getMapCenterLatLon();
				TrackManager trackManager2 = moveModeButton.session;
				TrackPoint trackPoint = trackManager2.pendingPoint;
				// Only the pending point moves, to the map centre, and its pointMarker is reset to
				// null. With nothing selected the click does nothing.
				if (trackPoint != null) {
					trackManager2.dirty = true;
					trackPoint.position = mapCenterLatLon;
					trackPoint.androidLocation = mapCenterLatLon.toLocation();
					trackPoint.pointMarker = null;
					trackManager2.updateDistance();
					if (trackManager2.isArea) {
						trackManager2.updateArea();
					}
					Vector vector = trackManager2.cardViews;
					Iterator it3 = vector.iterator();
					while (it3.hasNext()) {
						TrackStatsListener trackListener = (TrackStatsListener) it3.next();
						double d = trackManager2.distance;
						double d2 = trackManager2.area;
						double d3 = trackManager2.heading;
						((ScaleBarUpdater) trackListener).updateScale(d, d2, d3);
					}
					trackManager2.notifyListeners();
					return;
				}
				return;
			}
			case 11: {
				TrackClearButton trackClearButton = (TrackClearButton) owner;
				AlertDialogBuilder alertDialogBuilder9 = new AlertDialogBuilder(trackClearButton.getContext());
				alertDialogBuilder9.setMessage(R.string.do_you_want_to_delete_after_selected_point);
				alertDialogBuilder9.cancelable = false;
				alertDialogBuilder9.cancelableOnTouchOutside = false;
				alertDialogBuilder9.setPositiveText(R.string.yes);
				alertDialogBuilder9.setNegativeText(R.string.no);
				// Yes is handled by a callback built with code 17 and no by one built with code
				// 16. notifyListeners runs as soon as show() returns, not after an answer.
				alertDialogBuilder9.onPositive = new j_2(this, 17);
				alertDialogBuilder9.onNegative = new OwnerDialogCallback(this, 16);
				alertDialogBuilder9.show();
				trackClearButton.session.notifyListeners();
				return;
			}
			case 12: {
				PrivacyConsentDialog privacyConsentDialog = (PrivacyConsentDialog) owner;
				// Both branches run dismiss(); without a consentStore the host activity is
				// finished as well.
				if (privacyConsentDialog.consentStore != null) {
					privacyConsentDialog.dismiss();
				} else {
					privacyConsentDialog.dismiss();
					privacyConsentDialog.getActivity().finish();
				}
				return;
			}
			case 13: {
				((AlertInfoDialog) owner).dismiss();
				// The dismissal is remembered under a key made of dismissed-message- and the alert
				// id, for example dismissed-message-42. commit writes synchronously, and a null id
				// stores nothing.
				if (((AlertInfoDialog) owner).alertId != null) {
					ApplicationController.instance.preferences.edit().putBoolean("dismissed-message-" + ((AlertInfoDialog) owner).alertId, true).commit();
				}
				return;
			}
			case 14: {
				TrackFormDialog trackFormDialog = (TrackFormDialog) owner;
				String name = trackFormDialog.nameLayout.getEditText().getText().toString();
				// An empty name stops here: the error is set, focus moves to the field and the
				// soft keyboard is requested, and nothing is saved. A name made only of spaces is
				// not empty and passes.
				if (name.isEmpty()) {
					trackFormDialog.nameLayout.getEditText().setError(trackFormDialog.getResources().getString(R.string.WaypointNameNotSet));
					trackFormDialog.nameLayout.getEditText().requestFocus();
					((InputMethodManager) trackFormDialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(trackFormDialog.nameLayout.getEditText(), 1);
					return;
				}
				// The spinner position indexes categoryEntries directly, so both must list
				// categories in the same order.
				CodelistEntry codelistEntry = (CodelistEntry) trackFormDialog.categoryEntries.get(trackFormDialog.categorySpinner.getSelectedItemPosition());
				// New registration: the form is cleared and filled, and both date fields get the
				// same millisecond timestamp as a decimal string. The geometry is saved through
				// the location tracker, and the track row is then updated with sort order and
				// length.
				if (!trackFormDialog.isEdit) {
					trackFormDialog.form.clearContent();
					trackFormDialog.form.getField(trackFormDialog.prefix + "_name").setValueText(name);
					trackFormDialog.form.getField(trackFormDialog.prefix + "_description").setValueText(trackFormDialog.descriptionLayout.getEditText().getText().toString());
					trackFormDialog.form.setShapeId(trackFormDialog.shapeId);
					long currentTimeMillis = System.currentTimeMillis();
					trackFormDialog.form.getRegisteredDateField().setValueText("" + currentTimeMillis);
					trackFormDialog.form.getUpdatedDateField().setValueText("" + currentTimeMillis);
					if (trackFormDialog.form.isTrackTheme()) {
						// For track themes, recording stops before the geometry is saved.
						TrackerModel.getInstance().stopRecording((MapActivity) trackFormDialog.getActivity(), false, false);
					}
					Field field = trackFormDialog.form.getField("custom_category");
					if (field != null) {
						field.setValueText(codelistEntry.getExternalValue());
					}
					trackFormDialog.track = (BaseTrack) ApplicationController.instance.getServiceRegistry().locationTracker.saveNewGeometry(trackFormDialog.form, true, true);
					TrackDao trackDao = (TrackDao) ApplicationController.instance.getServiceRegistry().getProvider("tracks");
					trackFormDialog.track.setSortOrder(codelistEntry.getCode());
					BaseTrack track = trackFormDialog.track;
					track.totalDistance = track.getLength();
					trackDao.updateTrack(trackFormDialog.track, false);
					TrackManager.getInstance().setSelectedTrack(trackFormDialog.track);
				} else {
					trackFormDialog.form.getField(trackFormDialog.prefix + "_name").setValueText(name);
					String description = trackFormDialog.descriptionLayout.getEditText().getText().toString();
					trackFormDialog.form.getField(trackFormDialog.prefix + "_description").setValueText(description);
					trackFormDialog.form.getUpdatedDateField().setValueText("" + System.currentTimeMillis());
					Field field2 = trackFormDialog.form.getField("custom_category");
					if (field2 != null) {
						category = codelistEntry.getExternalValue();
						field2.setValueText(category);
					}
					// Nothing to save when a synced track is left unchanged
					if (trackFormDialog.track.state != SyncState.ON_SERVER || !name.equals(trackFormDialog.originalName) || !description.equals(trackFormDialog.originalDescription) || !trackFormDialog.originalCategory.equals(category)) {
						ApplicationController.instance.getServiceRegistry().locationTracker.updateExistingGeometry(trackFormDialog.form);
						TrackDao trackDao2 = (TrackDao) ApplicationController.instance.getServiceRegistry().getProvider("tracks");
						trackFormDialog.track.setSortOrder(codelistEntry.getCode());
						BaseTrack track2 = trackFormDialog.track;
						// A server copy edited locally is marked
						// ON_SERVER_SCHEMA_ONLY_EDITED_LOCAL; tracks in any other state keep their
						// state.
						if (track2.state == SyncState.ON_SERVER) {
							track2.state = SyncState.ON_SERVER_SCHEMA_ONLY_EDITED_LOCAL;
						}
						track2.totalDistance = track2.getLength();
						trackDao2.updateTrack(trackFormDialog.track, false);
					} else {
						TrackFormDialog.finishEditing(trackFormDialog);
						return;
					}
				}
				// Both save paths share this tail: update the current track, run post-save tasks,
				// then finish editing. The unchanged-edit path above skips the first two steps.
				TrackManager.getInstance().updateCurrentTrack(trackFormDialog.track);
				RegistrationsModel.getInstance().runTasksAfterSave(trackFormDialog.form);
				TrackFormDialog.finishEditing(trackFormDialog);
				return;
			}
			case 15: {
				// The cancel button of the share dialog and of the custom-map dialog.
				app.dialog.BaseDialogFragment shareGpxFragment = (app.dialog.BaseDialogFragment) owner;
				shareGpxFragment.dismiss();
				return;
			}
			case 16: {
				((NoticeDialog) owner).dismiss();
				return;
			}
			case 17: {
				ZoomLevelsDialog zoomLevelsDialog = (ZoomLevelsDialog) owner;
				// Only a loaded dialog with a listener passes its states on, and that listener
				// must be a MapActivity. The AlnoZoDialog found by tag gets its label refreshed
				// and its selection replaced, and a new TileEstimateTask is stored and executed.
				// The dialog is dismissed in every case.
				if (zoomLevelsDialog.loaded) {
					ZoomLevelsListener zoomLevelsListener = zoomLevelsDialog.listener;
					if (zoomLevelsListener != null) {
						ArrayList arrayList = zoomLevelsDialog.states;
						AlnoZoDialog alnoZoDialog2 = (AlnoZoDialog) ((MapActivity) zoomLevelsListener).getSupportFragmentManager().findFragmentByTag("AlnoZoDialog");
						if (alnoZoDialog2 != null) {
							alnoZoDialog2.updateZoomLevelsLabel();
							alnoZoDialog2.zoomLevelSelected = arrayList;
							TileEstimateTask estimateTask = new TileEstimateTask(alnoZoDialog2);
							alnoZoDialog2.estimateTask = estimateTask;
							estimateTask.execute(new Long[0]);
						}
					}
				}
				zoomLevelsDialog.dismiss();
				return;
			}
			case 18: {
				((ApartmentListFragment) owner).closeScreen();
				return;
			}
			case 19: {
				OccupantListFragment occupantListFragment = (OccupantListFragment) owner;
				// Inside MapActivity its fragment back stack is popped; any other host activity is
				// finished.
				if (occupantListFragment.getActivity() instanceof MapActivity) {
					occupantListFragment.getActivity().getSupportFragmentManager().popBackStack();
				} else {
					occupantListFragment.getActivity().finish();
				}
				return;
			}
			case 20: {
				// Opens the item link with an ACTION_VIEW intent through the clicked view's
				// context. A link that no installed activity handles makes startActivity throw.
				view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(((CultureDetailClickListener) owner).fragment.item.link)));
				return;
			}
			case 21: {
				MyDataCategoryFragment fragment = (MyDataCategoryFragment) owner;
				fragment.closeScreen();
				return;
			}
			case 22: {
				MyDataFragment fragment = (MyDataFragment) owner;
				fragment.finishWithResult();
				return;
			}
			case 23: {
				AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(((CacheSettingsFragment) owner).getActivity());
				// Only asks for confirmation. The delete answer runs a callback built with this
				// listener and code 22.
				alertDialogBuilder.setTitle(R.string.warning);
				alertDialogBuilder.setMessage(R.string.do_you_want_to_delete_alle_map_tiles);
				alertDialogBuilder.setPositiveText(R.string.delete);
				alertDialogBuilder.setNegativeText(R.string.cancel);
				alertDialogBuilder.onPositive = new OwnerDialogCallback(this, 22);
				alertDialogBuilder.show();
				return;
			}
			case 24: {
				((LocationInfoFragment) owner).dismiss();
				return;
			}
			case 25: {
				AlertDialogBuilder alertDialogBuilder2 = new AlertDialogBuilder(((MapLayerListFragment) owner).getActivity());
				// Only asks for confirmation. The delete answer runs a callback built with this
				// listener and code 29.
				alertDialogBuilder2.setTitle(R.string.warning);
				alertDialogBuilder2.setMessage(R.string.do_you_want_to_delete_alle_map_layer_tiles);
				alertDialogBuilder2.setPositiveText(R.string.delete);
				alertDialogBuilder2.setNegativeText(R.string.cancel);
				alertDialogBuilder2.onPositive = new com.google.android.material.bottomappbar.b_2(this, 29);
				alertDialogBuilder2.show();
				return;
			}
			case 26: {
				MapTabsFragment mapTabsFragment = (MapTabsFragment) owner;
				// Inside MapActivity its fragment back stack is popped; any other host activity is
				// finished.
				if (mapTabsFragment.getActivity() instanceof MapActivity) {
					mapTabsFragment.getActivity().getSupportFragmentManager().popBackStack();
				} else {
					mapTabsFragment.getActivity().finish();
				}
				return;
			}
			case 27: {
				LocationSettingsFragment locationSettingsFragment = (LocationSettingsFragment) owner;
				// Opens the system location source settings screen.
				locationSettingsFragment.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
				return;
			}
			case 28: {
				ColorSelectView colorSelectView = (ColorSelectView) owner;
				// A view that is already checked ignores clicks, so a click never unchecks a
				// color.
				if (colorSelectView.checked) {
					return;
				} else {
					colorSelectView.setChecked(true);
					((Integer) colorSelectView.getTag()).intValue();
					// Uncheck every other color in the picker
					Iterator it4 = ((ColorPickerDialog) colorSelectView.colorSelectedListener).colorViews.iterator();
					while (it4.hasNext()) {
						ColorSelectView colorSelectView2 = (ColorSelectView) it4.next();
						// Tags are compared by reference, so the views are told apart by the
						// identity of their Integer tag objects. colorSelectedListener must be a
						// ColorPickerDialog.
						if (colorSelectView2.getTag() != colorSelectView.getTag()) {
							colorSelectView2.setChecked(false);
						}
					}
					return;
				}
			}
			default: {
				// Every unlisted code lands here. Unlike colors, other icons are not unchecked
				// here; the listener is told through onIconSelected.
				IconSelectView iconSelectView = (IconSelectView) owner;
				if (iconSelectView.checked) {
					return;
				}
				iconSelectView.setChecked(true);
				((Integer) iconSelectView.getTag()).intValue();
				iconSelectView.iconSelectedListener.onIconSelected(iconSelectView);
				return;
			}
		}
	}
}
