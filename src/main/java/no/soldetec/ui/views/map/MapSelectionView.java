/*
 * Shows a floating card over the map with details of the selected map point or track: a title, the
 * position, the bearing and distance from the last known location, the track length, area or
 * duration, and the fields of the matching form record. A selection comes in through selectPoi or
 * selectFeature. Each looks up the form for the item's table, fills it from the registrations
 * provider, sets entries in the action menu and then calls showForm to rebuild the content rows.
 * updateVisibility then shows the card unless a RegistrationFragment is current. init must run
 * before anything else, because it binds the child views, pixel sizes and controllers that every
 * other method reads. updateSize derives the card size from the screen, the orientation, the title
 * width and the measured content, and onMeasure forces exactly that size; when a media download
 * finishes, the form is redrawn through onDownloadComplete.
 */
package no.soldetec.ui.views.map;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.geo.track.AreaMethod;
import app.geo.track.PathTracker;

import util.CategoryUtil;

import app.theme2.MapColors;

import com.google.android.material.internal.OwnerDialogCallback;

import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;

import compat.reflect.DisplaySizeCompat;
import compat.reflect.DisplayRotationCompat;

import app.config.DownloadCallback;
import app.config.DownloadTask;

import app.map.GeoPoint;

import geo.utm.GridConverter;
import geo.utm.UtmCoordinate;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.map.buttons.MapEventListener;
import app.map.buttons.SelectionListener;

import util.ListUtils;

import app.upload.UploadLogger;

import app.map.layers.MapLayerHelper;

import app.dravetra.AppUtil;

import app.map.gesture.MapSelectionMenu;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Field.FieldType;
import no.soldetec.data.model.metadata.Field.InputType;
import no.soldetec.data.model.metadata.Field.Occurence;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.Form.Shape;
import no.soldetec.data.model.metadata.Record;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.fragments.registration.RegistrationFragment;
import no.soldetec.ui.views.layouts.TabClickListener;

import app.markers.Poi;
import app.markers.PoiController;

import app.layers.PoiFormActionHandler;

import map.orientation.LocationObserver;

import registration.RegistrationsModel;

import screen.ScreenKeeper;

import app.sync.SyncRecord;

import tasks.ViewRunnable;

import app.callback2.TrackerModel;

import app.track.Segment;
import app.track.BaseTrack;
import app.track.TrackManager;
import app.track.TrackWaypoint;

import util.StringUtils;

import w7.DisplayUtils;

/**
 * Card view that owns the selection state, meaning at most one of selectedPoi and selectedFeature,
 * plus the form shown for it. It also receives back-stack changes and media download results.
 */
public class MapSelectionView extends CardView implements FragmentManager.OnBackStackChangedListener, DownloadCallback {
	/**
	 * Passed as both measure specs in setVisible; onMeasure ignores the incoming specs anyway and
	 * uses contentWidth and contentHeight.
	 */
	public static final int ZERO_FLAG = 0;

	// GUI
	public MapSelectionMenu actionMenu;
	public TextView titleView;
	public ViewGroup contentLayout;
	public TextView posOneTV;
	public TextView posTwoTV;
	public TextView directionTV;
	public TextView durationTV;
	public TextView distanceTV;
	public TextView areaTV;
	public TextView altitudeTV;
	public LinearLayout durationLayout;
	public ImageButton toggleDetailsButton;

	// Views
	public MapActivity activity;
	/**
	 * In compact mode only dialog_short and dialog_short_only fields are listed and updateSize
	 * gives a form a fixed width of ten units; when false, dialog_full and dialog_full_only fields
	 * are listed as well.
	 */
	public boolean compact = true;
	/**
	 * Set from the noEvent argument of selectFeature. A null selectPoi clears the whole selection
	 * while this is true, even if a feature is still selected.
	 */
	public boolean keepSelection = false;
	public Poi selectedPoi = null;
	public BaseTrack selectedFeature;
	/**
	 * Mirrors the last state requested through setVisible, so repeated calls with the same value
	 * return early and do not acquire or release the screen keeper twice.
	 */
	public boolean visible = false;

	// Controllers
	public RegistrationsModel mapController;
	public TrackManager dataModel;
	public TrackerModel locationProvider;
	public PoiController layerRegistry;

	// Dimensions and positions
	public int positionFormat = 0;
	/**
	 * 0 shows metric text (m below 1000, km above); any other value shows nautical miles, where
	 * 1852 m equals one mile.
	 */
	public int distanceUnit = 0;
	/**
	 * Source of ids for dynamically created rows. Each new view takes the next value, so
	 * RelativeLayout BELOW rules can point at the row added before it.
	 */
	public int viewIdCounter = 0;
	/**
	 * Id of the most recently added top-level row in contentLayout. The next row is placed below
	 * it, which stacks the rows in the order showForm visits the fields.
	 */
	public int lastViewId = 0;
	public int cardPadding;
	public int smallMargin;
	public int innerMargin;
	public int labelWidth;
	public int unitSize;
	/**
	 * Pixel size forced in onMeasure. updateSize recomputes it and showForm uses it as the width
	 * of each field row.
	 */
	public int contentWidth = 0;
	public int contentHeight = 0;
	/**
	 * Display height minus the status bar height, set in init; the height limits in updateSize are
	 * fractions of it.
	 */
	public int screenHeight;
	public int screenWidth;
	/**
	 * Unit suffix read from resources with a leading space, so it can be appended straight after a
	 * formatted number such as "0.5".
	 */
	public final String nauticalMileUnit;

	// Forms
	public Form currentForm = null;
	/**
	 * Record whose values fill currentForm. Both are replaced together by showForm, including with
	 * null by clearSelection.
	 */
	public Record currentRecord = null;

	// Listeners and renderers
	public final MapEventListener featureListener = new MapEventListener(this);
	public final SelectionListener layerListener = new SelectionListener(this);
	public final OwnerDialogCallback insetsHelper = new OwnerDialogCallback(this);
	public final LocationObserver locationListener = new LocationObserver(this);
	public final ScreenKeeper screenKeeper;

	// Formatters
	public final Paint textPaint = new Paint();
	/**
	 * Reused output buffer for Location.distanceBetween; only index 0, the distance in meters, is
	 * read.
	 */
	public final float[] distanceResult = new float[1];
	/**
	 * Always shows exactly one decimal, so 1534.2 m divided by 1000 becomes "1.5" before the km
	 * suffix, and a bearing of 270 becomes "270.0".
	 */
	public final DecimalFormat metersFormat = new DecimalFormat();
	public final DecimalFormat twoDecimalFormat = new DecimalFormat("#.##");
	public final DecimalFormat nauticalFormat = new DecimalFormat("#.####");
	public final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	/**
	 * Last field and view added by showForm. A separator uses them to hide a separator added
	 * directly before it, and the end of showForm uses them to hide a trailing separator.
	 */
	public Field lastField = null;
	public View lastView = null;

	/**
	 * Only sets up formatters and the screen keeper here; the views, sizes and controllers are
	 * bound later in init.
	 */
	public MapSelectionView(Context context, AttributeSet attr) {
		super(context, attr);
		screenKeeper = new ScreenKeeper(this);
		// Makes the card clickable so it handles taps on its own area.
		setClickable(true);

		metersFormat.setMaximumFractionDigits(1);
		metersFormat.setMinimumFractionDigits(1);

		twoDecimalFormat.setGroupingSize(3);
		nauticalMileUnit = " "+context.getResources().getString(R.string.nautical_mile_unit);
	}

	/**
	 * Looks up the platform dimension by name and returns 0 when the resource is not found. init
	 * subtracts the result from the display height.
	 */
	private int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Redraws the current form only when the finished download belongs to the same table and form
	 * id. A successful download for another form does nothing, and any failed download shows a
	 * toast.
	 */
	@Override
	public final void onDownloadComplete(String destinationTable, long formId, boolean complete) {
		if (complete && currentForm != null && currentForm.getTableName().equals(destinationTable)
				&& currentForm.getId() == formId) {
			// Redrawing with a null record re-renders the form from its already populated fields,
			// and it can now find the downloaded file on disk.
			showForm(currentForm, null);
		} else if (!complete) {
			StringUtils.showToast(ApplicationController.instance, R.string.media_for_form_could_not_be_downloaded, Toast.LENGTH_LONG);
		}
	}

	/**
	 * Adds an image row of w by h pixels centered below the previous row. The image sits inside a
	 * FrameLayout that shows a video or image icon as its foreground.
	 */
	public final ImageView addImageView(int w, int h, boolean video, Field field) {
		ImageView iv = new ImageView(activity);
		iv.setMaxHeight(h);
		iv.setAdjustViewBounds(true);
		// The image view and its frame take two consecutive ids; lastViewId later takes the
		// frame's id, because the frame is the child that is added to contentLayout.
		int id = ++viewIdCounter;
		iv.setId(id);

		//border
		FrameLayout fl = new FrameLayout(activity);
		fl.setId(++viewIdCounter);
		fl.addView(iv);
		// Show video icon if video
		if (video) {
			fl.setForeground(ContextCompat.getDrawable(activity, R.drawable.ic_videocam_black_48dp));
		} else {
			fl.setForeground(ContextCompat.getDrawable(activity, R.drawable.ic_image_black_48dp));
		}
		fl.setForegroundGravity(Gravity.CENTER);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Chains the new row under the previous one. For the first row after removeAllViews,
		// lastViewId still holds an id from earlier content.
		lp.addRule(RelativeLayout.BELOW, lastViewId);
		lp.setMargins(0, 0, 0, cardPadding);
		lastViewId = viewIdCounter;
		lastField = field;
		lastView = iv;
		contentLayout.addView(fl,lp);
		return iv;
	}

	/**
	 * Computes contentWidth and contentHeight from the mode, orientation and content, then sets
	 * them as the minimum size. showForm calls it before adding rows, so rows use the new width,
	 * and again after, so the height fits them.
	 */
	public final void updateSize() {  // Set minimum dimensions
		if (compact && currentForm != null) {
			contentWidth = unitSize * 10;
		} else {
			contentWidth = Math.max(computeTitleWidth(), computeMinWidth());
		}

		int orientation = DisplayRotationCompat.getScreenOrientation(activity);
		// Every orientation except the two landscape values is treated as portrait.
		if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) { // portrait
			contentHeight = (int)(screenHeight * 0.3);
			// In portrait the width computed above is discarded: the card spans the screen minus
			// one unit, for example 1080 - 144 = 936 px when a unit is 144 px.
			contentWidth = screenWidth - unitSize;
		} else { // landscape
			contentHeight = (int)(screenHeight * 0.5);
			// In landscape the computed width is kept but capped at 45% of the screen width, and
			// the height cap is half the screen height instead of 30%.
			contentWidth = Math.min(contentWidth, (int)(screenWidth * 0.45));
		}

		// Reads the measured heights from the last layout pass, so the result depends on those
		// child views having been measured at least once.
		int h = findViewById(R.id.titleLayout).getMeasuredHeight();
		h += findViewById(R.id.bottomLayout).getMeasuredHeight();
		// The header and footer together count as at least two units tall.
		h = Math.max(h, unitSize * 2);
		h += cardPadding;
		// Content is measured at the final inner width, with no height limit, so wrapped text adds
		// to the height. The card then takes that natural height or the orientation cap, whichever
		// is smaller; with a 2000 px screen in portrait the cap is 600 px.
		if (contentLayout.getChildCount() > 0)
		{
			// Measure content at max width
			contentLayout.measure(MeasureSpec.makeMeasureSpec(contentWidth - cardPadding * 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			h += contentLayout.getMeasuredHeight();
			h += cardPadding * 2;
			contentHeight = Math.min(contentHeight, h);
		} else {

			contentHeight = Math.min(contentHeight, h);
		}

		setMinimumWidth(contentWidth);
		setMinimumHeight(contentHeight);
	}

	/**
	 * When the back stack changes while the card is hidden, the current POI or track is selected
	 * again to rebuild its content; updateVisibility then decides whether the card shows.
	 */
	@Override
	public final void onBackStackChanged() {
		if (getVisibility() != VISIBLE) {
			if (selectedPoi != null) {
				selectPoi(selectedPoi);
			} else if (selectedFeature != null) {
				layerListener.onTrackSelected(selectedFeature);
			}
		}

		updateVisibility();
	}

    /**
     * Minimum width is eight units, plus two more when the selected POI has an altitude (z is not
     * NaN), which leaves room for the altitude text.
     */
    public final int computeMinWidth() {
		int width = unitSize * 8;

		if (selectedPoi != null) {
			double altitude = selectedPoi.locationInfo.coordinate.z;
			if (!Double.isNaN(altitude)) {
				width += unitSize * 2;
			}
		}
		return width;
	}

    /**
     * Resets the selection and the form, then hides every optional action in the menu before
     * hiding the card.
     */
    public final void clearSelection() {
        keepSelection = false;
		selectedPoi = null;
		selectedFeature = null;
		// A null form only clears currentForm and currentRecord; showForm returns before touching
		// the existing rows or title.
		showForm(null, null);
		actionMenu.setCaptureMediaVisible(false, null);
		actionMenu.setElevationVisible(false);
		actionMenu.setSchemaVisible(false);
		actionMenu.setChildSchemaVisible(false);
		actionMenu.setEditVisible(false);
		actionMenu.setDeleteVisible(false);
		actionMenu.setHideVisible(false);
		actionMenu.hideDirectionButton();
		actionMenu.setNavigateVisible(false);
		actionMenu.setStopNavigateVisible(false);
		actionMenu.setMoveVisible(false);
		actionMenu.setUrl(null, false);
		setVisible(false);
	}

	/**
	 * Estimates the width the title needs, using the form's dialog title or else the POI or track
	 * name, plus two units of padding. Returns 0 when no title is found.
	 */
	public final int computeTitleWidth() {
		int width = 0;
		String title = currentForm != null ? currentForm.getDialogTitle() : "";
		// The form title is replaced by the selection name when there is no form or the form gives
		// no title.
		if (currentForm == null || title == null) {
			if (selectedPoi != null) {
				title = selectedPoi.name;
			} else if (selectedFeature != null) {
				title = selectedFeature.name;
			}
		}

		// A title wider than 40% of the display is split at a space near its middle, and the width
		// becomes the narrower of the two parts, so the title can wrap onto two lines.
		if (title != null) {
			width = (int) textPaint.measureText(title);
			width += unitSize * 2;
			// Test if text fits on one line
			if (width > DisplaySizeCompat.getDisplaySize(activity.getWindowManager().getDefaultDisplay()).x * 0.4) {
				// Attempt to split title on words close to middle
				int nextSpace = 0;
				int middleSpace = 0;
				// Walks the spaces until one lies at or past the middle. For "North harbour east
				// pier" (length 23, middle 11) middleSpace ends at 5 and nextSpace at 13, so the
				// width is the smaller of "North harbour" and " harbour east pier".
				for (int i = 0; i < title.length() / 2 && nextSpace >= 0; i = nextSpace) {
					middleSpace = i;
					nextSpace = title.indexOf(" ", nextSpace + 1);
				}
				// nextSpace is -1 when no space was found past the last one visited; in that case
				// the full title width is kept.
				if (nextSpace > 0) {
					width = (int) textPaint.measureText(title.substring(0, nextSpace));
					if (middleSpace > 0) {
						width = Math.min(width, (int) textPaint.measureText(title.substring(middleSpace)));
					}
				} else { // Could no longer split title, just add as is
					width = (int) textPaint.measureText(title);
				}
				width += unitSize * 2;
			}
		}
		return width;
	}

	/**
	 * Must be called once, before any selection, display or release call. It stores the
	 * controllers, converts the dp sizes to pixels (4, 10, 15, 30 and 48 dp), inflates the card
	 * layout and binds the child views that the other methods use.
	 */
	public final void init(MapActivity activity, TrackerModel locationProvider, PoiController layerRegistry, PoiFormActionHandler mapController, TrackManager dataModel) {
		// Initialization
		this.activity = activity;
		this.locationProvider = locationProvider;
		this.mapController = mapController;
		this.dataModel = dataModel;
		this.layerRegistry = layerRegistry;
		cardPadding = (int) DisplayUtils.dpToPx(4, activity);
		smallMargin = (int)DisplayUtils.dpToPx(10, activity);
		innerMargin = (int) DisplayUtils.dpToPx(15, activity);
		labelWidth = (int)DisplayUtils.dpToPx(30, activity);
		unitSize = (int)DisplayUtils.dpToPx(48, activity);

		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// Create main layout
		View inflatedView = inflate(getContext(), R.layout.map_selection_view, null);
		// Inflated with no parent and then added, so the layout becomes the card's single child.
		addView(inflatedView);

		// Make view look like "card"
		setCardBackgroundColor(0xffffffff);
		setUseCompatPadding(true);
		setCardElevation(cardPadding);
		setRadius(cardPadding);

		// Layout control
		titleView = findViewById(R.id.titleTV);

		// Action menu
		actionMenu = new MapSelectionMenu(activity, this);
		// Only the menu button opens the action menu; the toggle button below switches between
		// compact and expanded details through TabClickListener.
		findViewById(R.id.menuButton).setOnClickListener(actionMenu);

		toggleDetailsButton = findViewById(R.id.toggleDetailsButton);
		toggleDetailsButton.setOnClickListener(new TabClickListener(this));

		contentLayout = findViewById(R.id.mainLayout);
		posOneTV = findViewById(R.id.posOneTV);
		posTwoTV = findViewById(R.id.posTwoTV);
		directionTV = findViewById(R.id.directionTV);
		durationTV = findViewById(R.id.durationTV);
		distanceTV = findViewById(R.id.distanceTV);
		areaTV = findViewById(R.id.areaTV);
		altitudeTV = findViewById(R.id.altitudeTV);
		durationLayout = findViewById(R.id.durationLayout);

		// Screen size is captured once here, so later size calculations use these values even
		// after rotation.
		Point size = DisplaySizeCompat.getDisplaySize(display);
		screenWidth = size.x;
		screenHeight = size.y - getStatusBarHeight();

		// Prepare text width computation
		TextView tv = new TextView(activity);
		// Copies the default TextView font and size into textPaint, so measureText in
		// computeTitleWidth and showForm approximates the width of the text as drawn.
		textPaint.setTypeface(tv.getTypeface());
		textPaint.setTextSize(tv.getTextSize());
	}

	/**
	 * Runs updateSize before laying out children, so a change in content or orientation also
	 * changes the forced size; when that size changes, the title is hidden and shown again.
	 */
	@Override
	public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int oldHeight = contentHeight;
		int oldWidth = contentWidth;
		updateSize();
		super.onLayout(changed, left, top, right, bottom);
		if (oldHeight != contentHeight || oldWidth != contentWidth) {
			// Force font size update for title if dimensions change
			titleView.setVisibility(GONE);
			titleView.setVisibility(VISIBLE);
		}
	}

	/**
	 * Ignores the parent's specs and forces exactly the size computed by updateSize.
	 */
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY)
		);
	}

	/**
	 * Detaches this view's listeners from the controllers and fragment manager given to init; it
	 * dereferences layerRegistry, locationProvider and activity without null checks, so init must
	 * have run first.
	 */
	public final void release() {
		// Remove listeners
		this.layerRegistry.removeListener(featureListener);
		if (dataModel != null) {
			dataModel.selectionListeners.remove(layerListener);
		}
		locationProvider.removeObserver(locationListener);
		activity.getSupportFragmentManager().removeOnBackStackChangedListener(this);
	}

	/**
	 * Selects a map point or, when null, clears the POI. The syncState check can reject a point,
	 * which leaves no POI selected. A point whose table has a selection form gets its record
	 * loaded, its menu entries set and its form shown; a track start marker selects its track
	 * instead.
	 */
	public final void selectPoi(Poi poi) {
		if (poi == null) {
			if (selectedFeature == null || keepSelection) {
				clearSelection();
			}
		}

		// Check if POI is allowed in current state
		boolean showSelection = false;
		if (poi != null) {
			showSelection = ApplicationController.instance.getServiceRegistry().syncState.isSelectionView(this, poi.description);
		}

		// A POI rejected by isSelectionView is dropped instead of being stored.
		if (poi == null || showSelection) {
			selectedPoi = poi;
		} else {
			selectedPoi = null;
		}

		// Closes the menu and hides the move entry, so nothing from the previous selection stays
		// open or enabled.
		actionMenu.closeMenu();
		actionMenu.setMoveVisible(false);

		if (selectedPoi != null) {
			selectedFeature = null;
			RegistrationsModel metaData = mapController;
			// The form is found by the point's description, which is used as the table name.
			Form formData = metaData.metadata.getSelectionFormFromTableName(poi.description);
			if (formData != null) {
				// Fills the form's fields with the values of the record linked to this point's id,
				// then fetches the same record for the title and the field display.
				RegistrationsDao formController = (RegistrationsDao)ApplicationController.instance.getServiceRegistry().getProvider(formData.getTableName());
				formController.populateFormByShapeId(formData, poi.id);

				Record r = formController.findByShapeId(poi.id);
				if (selectedPoi.description.equals("track_start_point")) { // If marker is for track, select track
					// The start marker of a recorded track stores the track's row id as text in
					// its record; it is parsed into the id used to load the track from TrackDao.
					String trackRowId = r.getString("track_row_id");
					if (trackRowId != null) {
						long trackId = Long.parseLong(trackRowId);
						BaseTrack track = TrackDao.getInstance().getTrack(trackId);
						if (track != null) {
							BaseTrack modelTrack = TrackManager.getInstance().findTrack(track.label, track.trackId);
							if (modelTrack != null) {
								// The track is made visible both in the stored copy and in the
								// in-memory copy from TrackManager, and the stored visibility is
								// updated, so the selected track shows on the map.
								if (!track.visible) {
									track.visible = true;
									modelTrack.visible = true;
									TrackDao.getInstance().setVisibility(track.label, track.trackId, true);
									TrackManager.getInstance().invalidateMaps();
								}
								// Collapse other tracks to start point and highlight this one
								TrackManager.getInstance().highlightedTrackId = modelTrack.trackId;
								// Every "track_form" track that has segments is collapsed to its
								// first point, including the highlighted one. selectFeature then
								// reloads any track left with a single segment of one point from
								// TrackDao.
								List<SyncRecord> trackForms = (List<SyncRecord>) TrackManager.getInstance().tracksByForm.get("track_form");
								if (trackForms != null) {
									for (SyncRecord trackRecord : trackForms) {
										BaseTrack otherTrack = (BaseTrack) trackRecord;
										if (otherTrack.label.equals("track_form") && !otherTrack.segments.isEmpty()) {
											otherTrack.collapseToFirstPoint();
										}
									}
									TrackManager.getInstance().invalidateMaps();
								}
								// The POI is cleared before the track is selected, so the card
								// shows the track rather than the start marker, and the early
								// return skips the POI form handling below.
								selectedPoi = null;
								selectFeature(modelTrack, true);
								updateVisibility();
								return;
							} else {
								Log.e("MapSelectionView", "Track does not exist in model for track_row_id " + trackRowId);
							}
						} else {
							Log.e("MapSelectionView", "Track does not exist for track_row_id " + trackRowId);
						}
					} else {
						Log.e("MapSelectionView", "Track row id field has null value for poi " + selectedPoi.id);
					}
				}

				// Move and media capture are offered only for a visible point outside the "Media"
				// table. Move also needs an editable form and row, and syncState.canShowForm must
				// accept the form.
				if(poi.visible && !formData.getTableName().equals("Media")) {
					boolean moveVisible = formData.isEditable() && formData.isRowEditable() && ApplicationController.instance.getServiceRegistry().syncState.canShowForm(formData);
					actionMenu.setMoveVisible(moveVisible);
					// Don't allow to add media if no profile is active

					if (ApplicationController.hasActiveProfile() && !formData.isMediaDisabled()) {
						actionMenu.setCaptureMediaVisible(true, poi);
					}
				}

				if (formData.isDialogEditButton()) {
					actionMenu.setSchemaVisible(true);
				}

				if (formData.isParent()) {
					actionMenu.setChildSchemaVisible(true);
				}

				// Called last, after all menu flags are set, so that showForm sees the final
				// selectedPoi and the flags match the rows it builds.
				showForm(formData, r);
			} else {
				Log.e("MapSelectionView", "Point has no form definition");
			}
			MapLayerHelper canvasLayerHelper = ApplicationController.instance.getServiceRegistry().syncState;
		}
		// Runs on every path except the track start marker, which calls it before returning early.
		updateVisibility();
	}

	/**
	 * Selects a track or shape, or with null clears the selection when no POI is selected either.
	 * Its form is shown when one exists; without one, a direction track is shown. The visibility
	 * update is then posted to the UI thread.
	 */
	public final void selectFeature(BaseTrack vectorFeature, boolean noEvent) {
		keepSelection = noEvent;
        if (vectorFeature == null) {
		    if (selectedPoi == null) {
		        clearSelection();
            }
		}

		// If selected feature only holds a single point, load geometry from db
		if (vectorFeature != null && vectorFeature.segments.size() == 1 && vectorFeature.segments.get(0).points.size() == 1) {
			// Replaces the single-point geometry with the stored segments and flags the track for
			// projection, then asks for the maps to be redrawn.
			vectorFeature.segments = TrackDao.getInstance().getTrack(vectorFeature.trackId).segments;
			vectorFeature.needsProjection = true;
			TrackManager.getInstance().invalidateMaps();
		}

		// Like selectPoi, a feature rejected by isSelectionView leaves selectedFeature null and
		// nothing else happens.
		boolean showSelection = false;
		if (vectorFeature != null) {
			showSelection = ApplicationController.instance.getServiceRegistry().syncState.isSelectionView(this, vectorFeature.label);
		}
		if (vectorFeature == null || showSelection) {
		    selectedFeature = vectorFeature;
        } else {
		    selectedFeature = null;
        }

		if (selectedFeature != null) {
			directionTV.setText("");
			// The form is looked up by the track's label used as a table name.
			Form formData = ApplicationController.instance.getServiceRegistry().metadata.getSelectionFormFromTableName(vectorFeature.label);
			// Add Capture media button
			if (vectorFeature != ApplicationController.instance.getServiceRegistry().trackerModel.currentTrack) {
				// Don't allow to add media if no profile is active
				if (ApplicationController.hasActiveProfile() && formData != null && !formData.isMediaDisabled()) {
					// The track currently being recorded never gets the capture-media entry.
					actionMenu.setCaptureMediaVisible(true, vectorFeature);
				}
			}
			// Elevation is offered only for forms with more than two geometry dimensions.
			if (formData != null && formData.getGeometryDimensions() > 2) {
				actionMenu.setElevationVisible(true);
			} else {
				actionMenu.setElevationVisible(false);
			}

			// With no mapController nothing is loaded for the selected feature, but the card can
			// still become visible.
			if (mapController != null) {
				if (formData != null) {
					if (formData.isDialogEditButton()) {
						actionMenu.setSchemaVisible(true);
					}
					if (formData.isParent()) {
						actionMenu.setChildSchemaVisible(true);
					}
					// Same load order as selectPoi: populate the form by the track id, then fetch
					// the record for display.
					RegistrationsDao formController = (RegistrationsDao)ApplicationController.instance.getServiceRegistry().getProvider(formData.getTableName());
					formController.populateFormByShapeId(formData, vectorFeature.trackId);
					showForm(formData, formController.findByShapeId(vectorFeature.trackId));
					MapLayerHelper canvasLayerHelper = ApplicationController.instance.getServiceRegistry().syncState;
				} else {
					// Without a form the old form is cleared and the card shows a direction track
					// with its last location.
					showForm(null, null);
					updatePosition(selectedFeature.getLastLocation());
					setDirectionsTrack(selectedFeature);
				}
			}
		}

		// Must be called on UI thread!
		activity.runOnUiThread(new ViewRunnable(this, 4));
	}

	/**
	 * Changes only on a real transition. Showing measures the card, acquires the screen keeper
	 * and, for a POI, refreshes bearing and distance from the last location; hiding releases the
	 * keeper and closes the menu.
	 */
	public void setVisible(boolean visible) {
		if (this.visible == visible) { //already
			return;
		}
		this.visible = visible;
		if (visible) {
			// Measures the card once before it is laid out; onMeasure replaces the specs with the
			// computed size.
			measure(ZERO_FLAG, ZERO_FLAG);
			screenKeeper.acquire();
			Location loc = locationProvider.lastLocation;
			if (loc != null && selectedPoi != null) {
				updateDirection(loc);
				updateDistance(loc);
			}
		} else {
			screenKeeper.release();
			actionMenu.closeMenu();
		}
		// Asks the grandparent to lay out again; this needs the card to be nested two levels deep
		// in a view hierarchy.
		getParent().getParent().requestLayout();
	}

	/**
	 * Stores the form and record, resets the detail views, rebuilds the title and metrics, then
	 * adds one row per displayable field to contentLayout. With a null form it only stores the
	 * nulls and returns.
	 */
	public final void showForm(Form form, Record formRecord) {
		currentForm = form;
		currentRecord = formRecord;
		if (currentForm == null) {
			return;
		}

		// Every metric view starts hidden; only the branch for the shape and selection type shows
		// the views that apply.
		directionTV.setVisibility(GONE);
		distanceTV.setVisibility(GONE);
		areaTV.setVisibility(GONE);
		altitudeTV.setVisibility(GONE);
		durationLayout.setVisibility(GONE);
		toggleDetailsButton.setVisibility(View.VISIBLE);
		toggleDetailsButton.setImageResource(compact ? R.drawable.ic_expand : R.drawable.ic_collapse);
		actionMenu.hideDirectionButton();

		// Sized before rows are added, so the rows created below use the updated contentWidth.
		updateSize();

		// Remove old views
		contentLayout.removeAllViews();

		// Update title
		if (selectedFeature != null && selectedFeature.recordingState != 1) { // Don't show form title for recorded track
			// Uses a fixed title when a track is selected and its recordingState is not 1.
			titleView.setText(R.string.recorded_track_selected_title);
		} else {
			// A record lets the form build its dialog title from the record values; otherwise the
			// POI or track name is used. Both are rendered as HTML.
			if (currentForm != null && formRecord != null) {
				String dialogTitle = currentForm.getDialogTitle(formRecord);
				titleView.setText(Html.fromHtml(dialogTitle));
			} else {
				String title = null;
				if (selectedPoi != null) {
					title = selectedPoi.name;
				} else if (selectedFeature != null) {
					title = selectedFeature.name;
				}

				if (title != null) {
					titleView.setText(Html.fromHtml(title));
				} else {
					titleView.setText("");
				}
			}
		}


		// Show distance to stationary POI
		if (selectedPoi != null && form.getShape() == Shape.point) {
			// Point shapes show bearing, distance, altitude when known, and the position of the
			// POI.
			directionTV.setVisibility(VISIBLE);
			updateDirection(locationProvider.lastLocation);
			distanceTV.setVisibility(VISIBLE);
			updateDistance(locationProvider.lastLocation);
			if (!Double.isNaN(selectedPoi.locationInfo.coordinate.z)) {
				altitudeTV.setVisibility(VISIBLE);
				altitudeTV.setText((int) selectedPoi.locationInfo.coordinate.z + "\n" + getContext().getString(R.string.meter_above_sea_unit));
			} else {
				altitudeTV.setVisibility(GONE);
			}
			updatePosition(selectedPoi.locationInfo);
		} else if (selectedFeature != null && (form.getShape() == Shape.polyline || form.getShape() == Shape.polygon)) {
			// Line and polygon tracks show their total length. In metric mode, for example, 845.6
			// m becomes "846 m" and 12345 m becomes "12.3 km".
			selectedFeature.computeDistance();
			double d = selectedFeature.totalDistance;
			// Update distance display
			if (distanceUnit == 0) {
				if (d < 1000) {
					distanceTV.setText(Long.toString(Math.round(d)) + " m");
				} else {
					distanceTV.setText(ListUtils.formatWithUnit(metersFormat, d / 1000, new StringBuilder(), " km"));
				}
			} else {
				// Nautical mode divides by 1852, so 926 m becomes "0.5" plus the unit.
				distanceTV.setText(nauticalFormat.format(d / 1852.0) + nauticalMileUnit);
			}
			distanceTV.setVisibility(VISIBLE);

			// Show shape area for polygons display
			if (selectedFeature.evenOdd) {
				// The area is accumulated from every point of every segment, passed as (y, x) of
				// each coordinate. Its absolute value is shown as whole m2 below one million,
				// otherwise as km2 with two decimals: 2,500,000 becomes 2.5 km2.
				PathTracker areaTracker = new PathTracker(AreaMethod.DEFAULT);
				for (Segment points : selectedFeature.segments) {
					for (TrackWaypoint gpsPoint : points.points) {
						areaTracker.addSample(gpsPoint.position.coordinate.y, gpsPoint.position.coordinate.x);
					}
				}
				double a = Math.abs(areaTracker.finish().correction);
				if (a < 1000000) {
					areaTV.setText(Math.round(a) + " m2");
				} else {
					areaTV.setText(ListUtils.formatWithUnit(twoDecimalFormat, a / 1000000, new StringBuilder(), " km2"));
				}
				areaTV.setVisibility(VISIBLE);
			} else if (selectedFeature.label.equals("track_form")) {
				// Show duration time for recorded tracks
				durationLayout.setVisibility(VISIBLE);
				// Turns the millisecond time span into h:m:s, so 3,725,000 ms gives 3725 s, which
				// is 62 min and 5 s, shown as "01:02:05".
				int t = (int)(selectedFeature.getTimeSpan() / 1000);
				int minutes = t / 60;
				int seconds = t % 60;
				int hours = minutes / 60;
				minutes = minutes % 60;
				durationTV.setText(String.format("%02d:%02d:%02d",
						hours, minutes, seconds));
			}

			// Tracks show the position of their first point.
			updatePosition(selectedFeature.getFirstLocation());
		}

		ArrayList<Field> formFields = form.getFields();
		lastField = null;
		lastView = null;
		// Labeled so that a media download that is already running can skip straight to the next
		// field from inside the inner loop.
		visibleFieldsLoop: for (Field field : formFields) {
			// Check if field should be shown for current display mode
			if (field.getOccurence() != Occurence.dialog_short &&
					field.getOccurence() != Occurence.dialog_short_only &&
					(compact || (field.getOccurence() != Occurence.dialog_full && field.getOccurence() != Occurence.dialog_full_only)) ||
					!RegistrationFragment.isFieldVisible(form, field)) {
				// A field is kept when it is dialog_short or dialog_short_only, or in expanded
				// mode dialog_full or dialog_full_only, and when RegistrationFragment also reports
				// it visible; every other field is skipped.
				continue;
			}

			if (field.getFieldType() == FieldType.gui) {

				if (field.getInputType() == InputType.image) {

					// Image fields without a file path produce no row.
					String path = field.getFilePath();
					if (path == null) {
						continue;
					}

					// Video is detected only by the ".mpg" or "mpeg" suffix, compared in lower
					// case.
					boolean isVideo = path.toLowerCase().endsWith(".mpg") || path.toLowerCase().endsWith("mpeg");

					// Thumbnail slot of 240 by 150 dp, converted to pixels.
					int w = (int)DisplayUtils.dpToPx(240, activity);
					int h = (int)DisplayUtils.dpToPx(150, activity);


					// Create image views and add view to layout
					File dir = ApplicationController.instance.getApplicationContext().getExternalFilesDir(null);
					// Nothing is shown for the image when the app's external files directory is
					// unavailable.
					if (dir != null) {
						dir = new File(dir.getAbsolutePath() + "/" + "images");
						// A bare name with no extension is resolved through AppUtil.findMediaPath.
						// A bare name with an extension is taken from the "images" folder. A path
						// containing "/" is used as given.
						if (!path.contains("/")) {
							if (!path.contains(".")) {
								String mediaPath = AppUtil.findMediaPath(path); //Path only contains filename without suffix and must be added
								if (mediaPath != null) {
									path = new File(dir, mediaPath).getAbsolutePath();
								}
							} else {
								path = new File(dir, path).getAbsolutePath();
							}
						}
						File mediaFile = new File(path);
						if (mediaFile.exists()) {
							Bitmap bitmap;
							// Videos get a system thumbnail; images are decoded scaled to the slot
							// size.
							if (isVideo) {
								bitmap = ThumbnailUtils.createVideoThumbnail(mediaFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
							} else {
								bitmap = AppUtil.decodeScaledBitmap(w, h, mediaFile.getAbsolutePath());
							}

							// The tap handler receives the absolute file path of the media.
							ImageView iv = addImageView(w, h, isVideo, field);

							// onClick
							iv.setOnClickListener(new androidx.appcompat.widget.c_2(26,this, mediaFile.getAbsolutePath()));
							iv.setImageBitmap(bitmap);
						} else {

							// Check if same file is already being downloaded to a different form
							if (currentForm.getTableName().equals("Media")) {
								// A 100 by 100 px progress row takes the place of the missing
								// file; DownloadTask receives this view along with the form.
								ProgressBar iv = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
								int id = ++viewIdCounter;
								iv.setId(id);

								//border
								FrameLayout fl = new FrameLayout(activity);
								fl.setId(++viewIdCounter);
								fl.addView(iv);

								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(100, 100);
								lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
								lp.addRule(RelativeLayout.BELOW, lastViewId);
								lp.setMargins(0, 0, 0, cardPadding);
								lastViewId = viewIdCounter;
								lastField = field;
								lastView = iv;
								contentLayout.addView(fl,lp);

								// When a task for the same file path is already registered, only
								// the progress row is added and no second download starts.
								for (DownloadTask dt : ApplicationController.instance.getServiceRegistry().downloadTasks) {
									if (field.getFilePath().equals(dt.filePath)) {
										continue visibleFieldsLoop;
									}
								}

								// The new task is registered with the service registry before it
								// runs; its result returns through onDownloadComplete.
								DownloadTask dt = new DownloadTask(form, iv, this);


								ApplicationController.instance.getServiceRegistry().addDownloadTask(dt);
								dt.execute();
							} else {
								// Show thumbnail for image on web
								if (currentForm.getTableName().equals("live_point_form")) {
									// Files missing on disk in "live_point_form" get an image row
									// whose thumbnail is loaded by syncState from the field's file
									// path; other tables show nothing.
									ImageView iv = addImageView(w, h, false, field);
									ApplicationController.instance.getServiceRegistry().syncState.loadThumbnail(field.getFilePath(), iv);
								}
							}
						}

					}
					// Image fields never fall through to the text-row code below.
					continue;
				}

				// Check if field is URL, make all available URL fields links
				if (field.getInputType() == InputType.url) {
					// Only a value that matches Patterns.WEB_URL enables the URL action; other
					// values are still passed on, flagged false.
					if (field.getValueText() != null && Patterns.WEB_URL.matcher(field.getValueText()).matches()) {
						actionMenu.setUrl(field.getValueText(), true);
					} else {
						actionMenu.setUrl(field.getValueText(), false);
					}
					continue;
				}

				// Skip dialog header fields when showing only title. Multiple title field should be grouped and will not be skipped.
				if (field.isDialogTitle() && currentForm.getTitleFieldCount() == 1) {
					// The single title field is already shown in the title bar, so no row is added
					// for it.
					continue;
				}

				// Skip fields without any value
				String valueText = field.getValueText();
				// Empty text alone does not hide a field. Set list selections, check booleans,
				// multi-selections and dates can still give a value, and poi_category is always
				// kept.
				if (valueText == null || valueText.length() <= 0) {
					int listIndex = field.getValueListIndex();
					// True when no list index is set, or when the input type has no code or title
					// for that index: list fields need a code, and list_numeric, list_text and
					// editable_list need a title.
					boolean noListValue = listIndex == -1
							|| (field.getInputType() != InputType.list || field.listIndexToCode(listIndex) == null)
							&& (field.getInputType() != InputType.list_numeric && field.getInputType() != InputType.list_text
									&& field.getInputType() != InputType.editable_list || field.listIndexToTitle(listIndex) == null);
					if (noListValue
							&& (field.getInputType() != InputType.check_required && field.getInputType() != InputType.check || field.getValueBoolean() == null)
							&& field.getValueListIndexes().length == 0
							&& (field.getInputType() != InputType.date && field.getInputType() != InputType.date_edit
									|| field.getValueText() == null || field.getValueText().length() <= 0)
							&& !field.getName().equals("poi_category")) {
						continue;
					}
				}

				// Each value row is a RelativeLayout as wide as the content, placed below the
				// previous row, with the label on the left and the value on the right or below.
				RelativeLayout fieldLayout = new RelativeLayout(activity);

				RelativeLayout.LayoutParams fieldParams = new RelativeLayout.LayoutParams(contentWidth, LayoutParams.WRAP_CONTENT);
				fieldParams.addRule(RelativeLayout.BELOW, lastViewId);

				// Add tile with defined height
				int id = ++viewIdCounter;
				fieldLayout.setId(id);
				// The row itself becomes the anchor for the next row; the ids given to its inner
				// label do not change lastViewId.
				lastViewId = viewIdCounter;
				fieldLayout.setLayoutParams(fieldParams);
				lastField = field;
				lastView = fieldLayout;
				contentLayout.addView(fieldLayout);

				// Set left cell width
				TextView cellTextView = new TextView(getContext());
				id = ++viewIdCounter;
				cellTextView.setId(id);

				cellTextView.setText(field.getTitle()+":");

				cellTextView.setTextColor(Color.BLACK);
				// Labels are at least three label widths (90 dp) wide, so short labels line up in
				// a column.
				cellTextView.setMinimumWidth(labelWidth * 3);
				// The label receives a second id; the rules below read the label id through getId,
				// so they use this last value.
				id = ++viewIdCounter;
				cellTextView.setId(id);
				RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				cellParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				cellTextView.setLayoutParams(cellParams);
				fieldLayout.addView(cellTextView);

				// Set right cell main text
				TextView textView = new TextView(getContext());
				int fieldWidth = contentWidth;

				// Check fields show a localized yes or no, and stay empty when the value is null.
				if (field.getInputType() == InputType.check_required || field.getInputType() == InputType.check) {
					Boolean check = field.getValueBoolean();

					if (check != null) {
						textView.setText(ApplicationController.instance.getApplicationContext().getString(check ? R.string.yes : R.string.no));
					} else {
						textView.setText("");
					}
				} else if (field.getInputType() == InputType.multiselect_list_text || field.getInputType() == InputType.multiselect_list) {
					// Multi-select fields show their selected titles as one HTML string.
					String t = field.listIndexesToTitles(field.getValueListIndexes());
					if (t != null) {
						textView.setText(Html.fromHtml(t));
					} else {
						textView.setText("");
					}
				} else if (field.getInputType() == InputType.list || field.getInputType() == InputType.list_text || field.getInputType() == InputType.editable_list || field.getInputType() == InputType.list_numeric) {
					boolean setText = false;

					// Look up POI category title from the code list
					if (form.getTableName().equals("poi_form") && field.getName().equals("poi_category")) {
						// A POI category is taken from the category_poi code list only when
						// custom_category has text; the entry whose code equals the POI's order
						// supplies the title. Otherwise the normal list title is used.
						String ccat = form.getField("custom_category").getValueText();
						if (ccat != null && !ccat.isEmpty()) {
							for (CodelistEntry entry : ApplicationController.instance.getServiceRegistry().syncState.getCodelistEntries("category_poi")) {
								if (entry.getCode() == selectedPoi.order) {
									textView.setText(entry.getTitle());
									setText = true;
									break;
								}
							}
						}
					}

					if (!setText) {
						String t = field.listIndexToTitle(field.getValueListIndex());
						if (t != null) {
							textView.setText(Html.fromHtml(t));
						} else {
							textView.setText("");
						}
					}

				} else if (field.getInputType() == InputType.date || field.getInputType() == InputType.date_edit) {
					// Dates are stored as epoch milliseconds in text. date shows yyyy-MM-dd and
					// date_edit adds the time, both formatted with the US locale.
					if(field.getValueText() != null) {
						Date d = new Date(Long.valueOf(field.getValueText()));
						if (field.getInputType() == InputType.date) {
							textView.setText(dateFormat.format(d));
						} else {
							textView.setText(dateTimeFormat.format(d));
						}
					} else {
						textView.setText("");
					}
				} else {
					String text = field.getValueText();
					if (text != null) {
						textView.setText(Html.fromHtml(text));
					} else {
						textView.setText("");
					}
				}

				textView.setTextColor(MapColors.navy);
				// Value goes below the label when label plus value are wider than the row minus
				// the inner margin. For example, with a 900 px row and a 45 px margin the limit is
				// 855, so a 270 px label and a 600 px value (870) wrap below.
				int displayWidth = (int)Math.max(textPaint.measureText(cellTextView.getText().toString()), labelWidth * 3);
				int dataWidth = (int)textPaint.measureText(textView.getText().toString());
				if (displayWidth + dataWidth > fieldWidth - innerMargin) {
					cellParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					cellParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					cellParams.addRule(RelativeLayout.BELOW, cellTextView.getId());
				} else {
					cellParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					cellParams.addRule(RelativeLayout.RIGHT_OF, cellTextView.getId());
					cellParams.setMargins(smallMargin, 0, 0, 0);
				}
				// Bottom padding keeps consecutive rows apart.
				textView.setPadding(0, 0, 0, cardPadding);
				textView.setLayoutParams(cellParams);
				fieldLayout.addView(textView);
				continue;
			}

			// Separators are inflated header rows. A separator directly after another separator
			// hides the earlier one, so a section with no shown fields disappears.
			if (field.getFieldType() == FieldType.separator) {
				if (lastField != null && lastField.getFieldType() == FieldType.separator) {
					lastView.setVisibility(GONE);
				}

				// Add field header
				LinearLayout fieldLayout = (LinearLayout) inflate(getContext(), R.layout.dialog_separator_row, null);

				RelativeLayout.LayoutParams fieldParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				fieldParams.addRule(RelativeLayout.BELOW, lastViewId);
				fieldLayout.setLayoutParams(fieldParams);

				TextView titleTextView = fieldLayout.findViewById(R.id.titleTV);
				// The header row gets its id before lastViewId is updated, so the next row is
				// placed below it.
				int id = ++viewIdCounter;
				fieldLayout.setId(id);
				if (field.getTitle() != null) {
					titleTextView.setText(Html.fromHtml(field.getTitle()));
				} else {
					titleTextView.setVisibility(GONE);
				}
				lastViewId = viewIdCounter;
				lastView = fieldLayout;
				lastField = field;
				contentLayout.addView(fieldLayout);
			}
		}


		// A separator at the very end has no fields under it and is hidden.
		boolean last = lastField != null && lastField.getFieldType() == FieldType.separator;
		if (last) {
			lastView.setVisibility(GONE);
		}

		// The content wrapper is hidden when no rows were added, for example when no field has a
		// value.
		findViewById(R.id.mainLayoutWrapper).setVisibility(contentLayout.getChildCount() > 0 ? VISIBLE : GONE);

		// Resized once the rows exist, so the height can follow the measured content up to the
		// orientation cap.
		updateSize();


	}

	/**
	 * Does nothing until init has set the activity. The card shows when a POI or feature is
	 * selected and the current fragment is not a RegistrationFragment; otherwise it hides.
	 */
	public final void updateVisibility() {
		if (activity != null) {
			Fragment f = activity.getCurrentFragment();
			if ((selectedPoi != null || selectedFeature != null) && !(f instanceof RegistrationFragment)) {
				setVisible(true);
			} else {
				setVisible(false);
			}
		}
	}

	/**
	 * Writes the bearing from the given location to the selected POI, or "?°" when there is no POI
	 * or location.
	 */
	public final void updateDirection(Location location) {
		if (directionTV != null && selectedPoi != null && location != null) {
			Location l = new Location("updateDirectionToNavigationPoi");

			l.setLatitude(selectedPoi.locationInfo.coordinate.y);
			l.setLongitude(selectedPoi.locationInfo.coordinate.x);
			// bearingTo returns degrees from -180 to 180; negatives are shifted into 0 to 360, so
			// -90 becomes 270, shown as "270.0°".
			double direction = location.bearingTo(l);
			if (direction < 0) {
				direction = 360 + direction;
			}
			directionTV.setText(metersFormat.format(direction) + '\u00B0');
		} else if (directionTV != null) {
			directionTV.setText("?°");
		}
	}
	/**
	 * Sets up the card for a track that has no form: it renames the track from a resource string,
	 * hides altitude, area and direction, clears the rows and shows the track length in m or km.
	 * The duration row is made visible but given no text.
	 */
	public void setDirectionsTrack(BaseTrack direction)
	{
		toggleDetailsButton.setVisibility(View.VISIBLE);
		toggleDetailsButton.setImageResource(compact ? R.drawable.ic_expand : R.drawable.ic_collapse);
		actionMenu.hideDirectionButton();
		actionMenu.hideDirectionButton();

		// INVISIBLE rather than GONE keeps the altitude view's space in the layout.
		altitudeTV.setVisibility(View.INVISIBLE);
		areaTV.setVisibility(GONE);
		directionTV.setVisibility(GONE);

		durationLayout.setVisibility(VISIBLE);
		// Renamed before the width is computed, so computeTitleWidth measures the new name.
		direction.name=getContext().getString(R.string.direction_track_name);

		contentWidth = Math.max(computeTitleWidth(), computeMinWidth());
		updateSize();

		contentLayout.removeAllViews();

		titleView.setText(Html.fromHtml(selectedFeature.name));

		// Length uses metric units here whatever distanceUnit is set to.
		selectedFeature.computeDistance();
		double d = selectedFeature.totalDistance;
		if (d < 1000) {
			distanceTV.setText(Long.toString(Math.round(d)) + " m");
		} else {
			distanceTV.setText(ListUtils.formatWithUnit(metersFormat, d / 1000, new StringBuilder(), " km"));
		}

		durationTV.setText(null);
	}



	/**
	 * Writes the distance from the given location to the selected POI in the chosen unit. Without
	 * a location it shows "? m"; without a POI it leaves the text as it is.
	 */
	public final void updateDistance(Location location) {
		if (distanceTV != null && selectedPoi != null && location != null) {
			Location.distanceBetween(location.getLatitude(), location.getLongitude(), selectedPoi.locationInfo.coordinate.y, selectedPoi.locationInfo.coordinate.x, distanceResult);
			if (distanceUnit == 0) {
				// Metric: below 1000 m the value is rounded to whole meters, otherwise it is
				// divided by 1000 and shown with one decimal, so 1534.2 m becomes 1.5 km.
				if (distanceResult[0] < 1000.0) {
					distanceTV.setText(Integer.toString(Math.round(distanceResult[0])) + " m");
				} else {
					distanceTV.setText(ListUtils.formatWithUnit(metersFormat, distanceResult[0] / 1000.0, new StringBuilder(), " km"));
				}
			} else {
				// Nautical: meters divided by 1852 with up to four decimals, so 926 m becomes 0.5.
				double d = distanceResult[0] / 1852.0;
				distanceTV.setText(nauticalFormat.format(d) + nauticalMileUnit);
			}

		} else if (distanceTV != null && selectedPoi != null) {
			distanceTV.setText("? m");
		}
	}

	/**
	 * The new unit takes effect at the next distance update or form display; nothing is redrawn
	 * here.
	 */
	public void setDistanceUnit(int unit) {
		this.distanceUnit = unit;
	}

	/**
	 * Read by updatePosition at its next call: values 0 to 2 pick a coordinate format, 3 and 4
	 * pick UTM, and any other value picks MGRS.
	 */
	public void setPositionFormat(int format) {
		this.positionFormat = format;
	}

	/**
	 * Writes the location as one or two text lines in the chosen format; a null location clears
	 * both lines.
	 */
	public final void updatePosition(GeoPoint location) {
		String[] position;
		if (location == null) {
			posOneTV.setText("");
			posTwoTV.setText("");
			return;
		} else {
			// Formats 0 to 2 use the entry at that index of the format list returned by
			// CategoryUtil.getFormats(3).
			if (positionFormat < 3) {
				position = GeoPoint.format(location, CategoryUtil.getFormats(3)[positionFormat]);
			} else if (positionFormat == 3) {
				position = new String[2];
				// UTM with a null zone argument; zone and latitude band make up the first line
				// along with the easting, and the northing goes on the second line, both cut to
				// whole numbers.
				UtmCoordinate utm = GridConverter.toUtm(23, location, null);
				position[0] = "" + utm.zone + utm.latBand + " " + (int) utm.easting;
				position[1] = "" + (int) utm.northing;
			} else if (positionFormat == 4) { //utm in ed50 using same zone 33
				position = new String[2];
				UtmCoordinate utm = GridConverter.toUtm(23, location, 33);
				position[0] = "" + utm.zone + utm.latBand + " " + (int) utm.easting;
				position[1] = "" + (int) utm.northing;
			} else {
				position = new String[2];
				// MGRS values come back in an UploadLogger object: three of its fields make up the
				// first line and its tag field is the second line.
				UploadLogger mgrs = GridConverter.toMgrs(location);
				position[0] = mgrs.logLevel + (String) mgrs.target + " " + (String) mgrs.prefix;
				position[1] = (String) mgrs.tag;
			}
		}
		// A result that does not have exactly two parts hides the second line and shows only the
		// first part.
		if (position.length == 2) {
			posTwoTV.setText(position[1]);
		} else {
			posTwoTV.setVisibility(GONE);
		}
		posOneTV.setText(position[0]);
	}

}
