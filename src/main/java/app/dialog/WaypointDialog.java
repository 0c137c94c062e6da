/*
 * Dialog fragment for entering or editing a waypoint's name, description, category and position,
 * where the position can be typed in one of several coordinate formats chosen on a spinner.
 * onCreate reads the mode, saved orientation and start position from the arguments and loads the
 * category entries. onCreateView binds every field and attaches range watchers and listeners, and
 * onActivityCreated then fills the fields, loading the stored point and its form in edit mode.
 * showPosition shows the sub-layout that matches the format spinner and writes a GeoPoint into it,
 * while parsePosition reads whichever sub-layout is visible back into the shared position field.
 * onResume pins the screen orientation and onPause restores it.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.EditorDoneListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;

import app.list.CodelistSpinnerAdapter;
import app.map.GeoPoint;
import app.markers.Poi;
import app.markers.PoiController;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.upload.UploadLogger;
import compat.reflect.DisplayRotationCompat;
import geo.utm.GridConverter;
import geo.utm.UtmCoordinate;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import watchers.DecimalRangeWatcher;
import watchers.IntegerRangeWatcher;

public class WaypointDialog extends BaseDialogFragment {
	/**
	 * Requested orientation that onPause puts back. onCreate sets it from the arguments, but
	 * onResume overwrites it with the activity's value at that moment, so the argument value only
	 * matters until the first resume.
	 */
	public int originalOrientation = 0;
	public EditText nameField;
	public EditText descriptionField;
	public EditText latitudeEdit;
	public EditText longitudeEdit;
	public RelativeLayout degreesLayout;
	
	/**
	 * Degrees-and-decimal-minutes inputs. For each hemisphere spinner, index 0 is N or E
	 * (positive) and index 1 is S or W (negative), following the list order filled in onCreate.
	 */
	public EditText latDmDegrees;
	public EditText latDmMinutes;
	public Spinner latDmHemisphere;
	public EditText lonDmDegrees;
	public EditText lonDmMinutes;
	public Spinner lonDmHemisphere;
	public RelativeLayout degreeMinutesLayout;
	
	public EditText latDmsDegrees;
	public EditText latDmsMinutes;
	public EditText latDmsSeconds;
	public Spinner latDmsHemisphere;
	public EditText lonDmsDegrees;
	public EditText lonDmsMinutes;
	public EditText lonDmsSeconds;
	public Spinner lonDmsHemisphere;
	public RelativeLayout degreeMinutesSecondsLayout;
	
	public EditText utmZone;
	public EditText utmZoneLetter;
	public EditText utmEasting;
	public EditText utmNorthing;
	public RelativeLayout utmLayout;
	
	public EditText mgrsZone;
	public EditText mgrsLetters;
	public EditText mgrsEasting;
	public EditText mgrsNorthing;
	public RelativeLayout mgrsLayout;
	
	public Spinner locationSpinner;
	public Spinner categorySpinner;
	
	public Button resetButton;
	public Button okButton;
	/**
	 * Read from the arguments in onCreate. EDIT loads the point from storage in onActivityCreated,
	 * and any other mode starts from the latitude and longitude arguments.
	 */
	public FormMode mode;
	/**
	 * Starting point outside EDIT mode, and null in EDIT mode until a parse succeeds.
	 * parsePosition overwrites it only when a parse completes, so a failed parse leaves the
	 * earlier value here.
	 */
	public GeoPoint position;
	
	public static final int DEFAULT_VALUE = 0;
	/**
	 * Filled in onCreate with index 0 as the positive hemisphere. Both showPosition and
	 * parsePosition depend on that order when they map the sign to spinner index 0 or 1.
	 */
	public final ArrayList<String> latHemispheres = new ArrayList<String>();
	public final ArrayList<String> lonHemispheres = new ArrayList<String>();
	/**
	 * Six integer digits and one decimal, so 500000 formats as "500000.0" and northing 6650000 as
	 * "6650000.0". onCreate forces '.' as the separator for both formats.
	 */
	public final DecimalFormat eastingFormat = new DecimalFormat("000000.0");
    public final DecimalFormat northingFormat = new DecimalFormat("0000000.0");
    /**
     * onCreate raises the minimum integer digits to 2 and 3, so 5 formats as "05" and "005" for
     * the degree and minute watchers.
     */
    public final NumberFormat twoDigitFormat = NumberFormat.getNumberInstance();
    public final NumberFormat threeDigitFormat = NumberFormat.getNumberInstance();
    
    /**
     * Set only in EDIT mode, by onActivityCreated.
     */
    public Poi editedShape = null;
    public Form form = null;
    
	/**
	 * Builds an EDIT-mode dialog. It stores the activity's current requested orientation and the
	 * shape id, but no latitude or longitude, so the dialog shows the stored point's position
	 * instead.
	 */
	public static WaypointDialog newInstance(MapActivity m, long shapeId) {
		WaypointDialog dialog = new WaypointDialog();
		Bundle args = new Bundle();
		args.putSerializable("dialogType", FormMode.EDIT);
		int orientation = m.getRequestedOrientation();
		
		args.putInt("originalRequestedOrientation", orientation);
		args.putLong("shapeId", shapeId);
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	public final void onPause() {
		// flag the lifecycle call as handled
		super.onPause();
		// Restores the orientation saved in onResume, so the activity may rotate again once the
		// dialog is no longer in front.
		getActivity().setRequestedOrientation(originalOrientation);
	}

	/**
	 * Saves the activity's requested orientation, then pins it to the current screen orientation,
	 * so the screen does not rotate until onPause puts the saved value back.
	 */
	@Override
	public final void onResume() {
		// flag the lifecycle call as handled
		super.onResume();
		// Read before the lock is applied below; reading it afterwards would save the pinned value
		// and onPause could never unlock rotation.
		originalOrientation = getActivity().getRequestedOrientation();
		getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));
	}
	
	/**
	 * Trims the text, then drops the first character and negates when it starts with the negative
	 * prefix of the longitude format. With a one-character prefix such as '-', " -10.5 " becomes
	 * -10.5. Non-numeric or empty text throws NumberFormatException, which parsePosition catches.
	 */
	public static double parseCoordinate(String str) {

		str = str.trim();
		// Check if the coordinate starts with the negative prefix
		if (str.startsWith(GeoPoint.LON_FORMAT_FULL.getNegativePrefix())) {
			return Double.parseDouble(str.substring(1)) * -1;
		} else {
			return Double.parseDouble(str);
		}
	}
	
	/**
	 * The format spinner index selects the sub-layout: 0 decimal degrees, 1 degrees and decimal
	 * minutes, 2 degrees minutes seconds, 3 and 4 UTM, and any other index MGRS. Exactly one
	 * layout is left visible, and parsePosition relies on that to know what to read.
	 */
	public final void showPosition(final GeoPoint p) {
    	// Set visibility for sub layouts
    	if(locationSpinner.getSelectedItemPosition() == 0) {//default, decimal degrees
    		
    		degreesLayout.setVisibility(View.VISIBLE);   		
    		degreeMinutesLayout.setVisibility(View.GONE);
    		degreeMinutesSecondsLayout.setVisibility(View.GONE);
    		utmLayout.setVisibility(View.GONE);
    		mgrsLayout.setVisibility(View.GONE);

    	} else if(locationSpinner.getSelectedItemPosition() == 1) {
    		
    		degreesLayout.setVisibility(View.GONE);
    		degreeMinutesLayout.setVisibility(View.VISIBLE);    		
    		degreeMinutesSecondsLayout.setVisibility(View.GONE);
    		utmLayout.setVisibility(View.GONE);
    		mgrsLayout.setVisibility(View.GONE);
    		
    	} else if (locationSpinner.getSelectedItemPosition() == 2) {
    		
    		degreesLayout.setVisibility(View.GONE);
    		degreeMinutesLayout.setVisibility(View.GONE);
    		degreeMinutesSecondsLayout.setVisibility(View.VISIBLE);
    		utmLayout.setVisibility(View.GONE);
    		mgrsLayout.setVisibility(View.GONE);
    		
    	} else if (locationSpinner.getSelectedItemPosition() == 3) {
    		
    		degreesLayout.setVisibility(View.GONE);
    		degreeMinutesLayout.setVisibility(View.GONE);
    		degreeMinutesSecondsLayout.setVisibility(View.GONE);
    		utmLayout.setVisibility(View.VISIBLE);
    		mgrsLayout.setVisibility(View.GONE);
    		
    	} else if (locationSpinner.getSelectedItemPosition() == 4) {
    		
    		// Index 4 reuses the UTM layout; it differs from index 3 only by the zone argument
    		// passed to the converter below.
    		degreesLayout.setVisibility(View.GONE);
    		degreeMinutesLayout.setVisibility(View.GONE);
    		degreeMinutesSecondsLayout.setVisibility(View.GONE);
    		utmLayout.setVisibility(View.VISIBLE);
    		mgrsLayout.setVisibility(View.GONE);
    		
    	} else {
    		
    		degreesLayout.setVisibility(View.GONE);
    		degreeMinutesLayout.setVisibility(View.GONE);
    		degreeMinutesSecondsLayout.setVisibility(View.GONE);
    		utmLayout.setVisibility(View.GONE);
    		mgrsLayout.setVisibility(View.VISIBLE);
    	}
    	
    	// With a null point only the layout switches, and the fields keep whatever text they had.
    	if (p != null) {
    		if (locationSpinner.getSelectedItemPosition() == 0) {
    			latitudeEdit.setText(GeoPoint.LAT_FORMAT_FULL.format(p.coordinate.y));
    			longitudeEdit.setText(GeoPoint.LON_FORMAT_FULL.format(p.coordinate.x));
    		} else if (locationSpinner.getSelectedItemPosition() == 1) {
    			final double latDecimalMinutes;
    			final double lonDecimalMinutes;
    			
    			// The absolute value is truncated to whole degrees, and the sign is carried only
    			// by the hemisphere spinner.
    			latDmDegrees.setText(""+(int)Math.abs(p.coordinate.y));
    			
    			if (p.coordinate.y < 0)
    				latDmHemisphere.setSelection(1);
    			else
    				latDmHemisphere.setSelection(0);
    			
    			// Java's remainder keeps the dividend's sign, so abs is needed. For y = -33.5,
    			// y*60 = -2010, -2010 % 60 = -30, which gives 33 degrees, 30 minutes, S.
    			latDecimalMinutes = Math.abs((p.coordinate.y * 60.0d) % 60.0d);
    			
    			latDmMinutes.setText(GeoPoint.LAT_FORMAT_MINUTES.format(latDecimalMinutes).toString());
    			
    			//longitude
    			if (p.coordinate.x < 0)
    				lonDmHemisphere.setSelection(1);
    			else
    				lonDmHemisphere.setSelection(0);
    			
    			lonDmDegrees.setText(""+(int)Math.abs(p.coordinate.x));
    			
    			lonDecimalMinutes = Math.abs((p.coordinate.x * 60.0d) % 60.0d);
    			
    			lonDmMinutes.setText(GeoPoint.LAT_FORMAT_MINUTES.format(lonDecimalMinutes));
    			
    		} else if (locationSpinner.getSelectedItemPosition() == 2) {
    			
    			//latitude
    			final double latDecimalSeconds;
    			final double lonDecimalSeconds;
    			
    			if (p.coordinate.y < 0)
    				latDmsHemisphere.setSelection(1);
    			else
    				latDmsHemisphere.setSelection(0);
    			
    			latDmsDegrees.setText(""+(int)Math.abs(p.coordinate.y));
    			// Whole minutes come from the same remainder, and seconds come from that remainder
    			// times 60, again mod 60. For y = 59.9125, y*60 = 3594.75, mod 60 gives 54.75, so
    			// the minutes are 54, and 54.75*60 = 3285 mod 60 gives 45 seconds.
    			latDmsMinutes.setText(""+(int)Math.abs((p.coordinate.y * 60.0d) % 60.0d));
    			latDecimalSeconds = Math.abs(((p.coordinate.y * 60.0d) % 60.0d) * 60.0d) % 60.0d;
    			
    			latDmsSeconds.setText(GeoPoint.LAT_FORMAT_SECONDS.format(latDecimalSeconds).toString());
    			
    			//longitude
    			
    			if (p.coordinate.x < 0)
    				lonDmsHemisphere.setSelection(1);
    			else
    				lonDmsHemisphere.setSelection(0);
    			
    			lonDmsDegrees.setText(""+(int)Math.abs(p.coordinate.x));
    			lonDmsMinutes.setText(""+(int)Math.abs((p.coordinate.x * 60.0d) % 60.0d));
    			lonDecimalSeconds = Math.abs(((p.coordinate.x * 60.0d) % 60.0d) * 60.0d) % 60.0d;
    			lonDmsSeconds.setText(GeoPoint.LAT_FORMAT_SECONDS.format(lonDecimalSeconds).toString());
    			
    		} else if(locationSpinner.getSelectedItemPosition() == 3){//UTM
    			// Converts with first argument 23 and a null zone, leaving the zone choice to the
    			// converter. parsePosition passes the same 23 back to toLatLon.
    			UtmCoordinate utm = GridConverter.toUtm(23, p, null);
    			utmZone.setText(""+utm.zone);
    			utmZoneLetter.setText(""+utm.latBand);
    			utmEasting.setText(eastingFormat.format(utm.easting).toString());
    			utmNorthing.setText(northingFormat.format(utm.northing).toString());
    			
    		} else if(locationSpinner.getSelectedItemPosition() == 4){//UTM, zone 33
    			// Same conversion, but with zone argument 33, so the easting and northing are
    			// expressed in zone 33 whatever the point's natural zone.
    			UtmCoordinate utm = GridConverter.toUtm(23, p, 33);
    			utmZone.setText(""+utm.zone);
    			utmZoneLetter.setText(""+utm.latBand);
    			utmEasting.setText(eastingFormat.format(utm.easting).toString());
    			utmNorthing.setText(northingFormat.format(utm.northing).toString());
    		} else {//MGRS
    			// The converter's result fills the four fields from logLevel, target, prefix and
    			// tag, in that order; the last three are cast to String.
    			UploadLogger mgrs = GridConverter.toMgrs(p);
    			mgrsZone.setText(""+mgrs.logLevel);
    			mgrsLetters.setText((String) mgrs.target);
    			mgrsEasting.setText((String) mgrs.prefix);
    			mgrsNorthing.setText((String) mgrs.tag);
    		}
    	}
	}
	
	/**
	 * Hides the soft keyboard for the window that holds v; only v is read.
	 */
	public static void hideKeyboard(WaypointDialog dialog, View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * Parses the position from the visible input layout into the dialog's position.
	 * Returns null if the MGRS fields are too short.
	 */
	public static GeoPoint parsePosition(WaypointDialog dialog)
	{
		// Any exception raised while parsing in any branch is logged below, and the method then
		// returns the position unchanged.
		try
		{			
			// Branches are chosen by the visibility that showPosition set, not by reading the
			// spinner index again.
			if(dialog.degreesLayout.getVisibility() == View.VISIBLE)
					dialog.position = new GeoPoint(parseCoordinate(dialog.latitudeEdit.getText().toString()), parseCoordinate(dialog.longitudeEdit.getText().toString()));
			else if(dialog.degreeMinutesLayout.getVisibility() == View.VISIBLE)
			{
				// If any of the four fields is empty, nothing is parsed and position keeps its
				// previous value without an error.
				if(dialog.latDmDegrees.getText().length() > 0 && dialog.latDmMinutes.getText().length() > 0 && dialog.lonDmDegrees.getText().length() > 0 && dialog.lonDmMinutes.getText().length() > 0)
				{
					int degrees;
					double minutes;
					double coordinate;
					
					//latitude
					degrees = Integer.parseInt(dialog.latDmDegrees.getText().toString());
					// For degrees 59 and minutes 54.75 with hemisphere index 0, the result is 59 +
					// 0.9125 = 59.9125; with index 1 it is -59.9125.
					minutes = Double.parseDouble(dialog.latDmMinutes.getText().toString());
										
					if(dialog.latDmHemisphere.getSelectedItemPosition() == 0)
						coordinate = degrees + (minutes / 60.0d);
					else
						coordinate = -(degrees + (minutes / 60.0d));
					
					final double latitude = coordinate;
					
					//longitude
					
					degrees = Integer.parseInt(dialog.lonDmDegrees.getText().toString());
					minutes = Double.parseDouble(dialog.lonDmMinutes.getText().toString());
										
					if(dialog.lonDmHemisphere.getSelectedItemPosition() == 0)
						coordinate = degrees + (minutes / 60.0d);
					else
						coordinate = -(degrees + (minutes / 60.0d));
					
					final double longitude = coordinate;
					
					dialog.position = new GeoPoint(latitude, longitude);
					
				}					
			}	
			else if(dialog.degreeMinutesSecondsLayout.getVisibility() == View.VISIBLE)
			{
				if(dialog.latDmsDegrees.getText().length() > 0 && dialog.latDmsMinutes.getText().length() > 0 && dialog.latDmsSeconds.getText().length() > 0 
						&& dialog.lonDmsDegrees.getText().length() > 0 && dialog.lonDmsMinutes.getText().length() > 0 && dialog.lonDmsSeconds.getText().length() > 0)
				{				
					int degrees;
					int minutes;
					double seconds;
					double coordinate;
					
					//latitude
					degrees = Integer.parseInt(dialog.latDmsDegrees.getText().toString());
					minutes = Integer.parseInt(dialog.latDmsMinutes.getText().toString());
					// For 59 degrees, 54 minutes, 45 seconds N, the result is 59 + 0.9 + 0.0125 =
					// 59.9125.
					seconds = Double.parseDouble(dialog.latDmsSeconds.getText().toString());
										
					if(dialog.latDmsHemisphere.getSelectedItemPosition() == 0)
						coordinate = degrees + (minutes / 60.0d) + (seconds/3600.0d);
					else
						coordinate = -(degrees + (minutes / 60.0d) + (seconds/3600.0d));
					
					final double latitude = coordinate;
					
					//longitude
					
					degrees = Integer.parseInt(dialog.lonDmsDegrees.getText().toString());
					// Longitude minutes are parsed as a double here, so text with a fraction is
					// accepted for longitude but would throw for latitude minutes.
					double lonMinutes = Double.parseDouble(dialog.lonDmsMinutes.getText().toString());
					seconds = Double.parseDouble(dialog.lonDmsSeconds.getText().toString());
										
					if(dialog.lonDmsHemisphere.getSelectedItemPosition() == 0)
						coordinate = degrees + (lonMinutes / 60.0d) + (seconds/3600.0d);
					else
						coordinate = -(degrees + (lonMinutes / 60.0d) + (seconds/3600.0d));
					
					final double longitude = coordinate;
					
					dialog.position = new GeoPoint(latitude, longitude);
				}				
			}
			
			else if(dialog.utmLayout.getVisibility() == View.VISIBLE)
				dialog.position = GridConverter.toLatLon(new UtmCoordinate(Double.parseDouble(dialog.utmNorthing.getText().toString().trim()), Double.parseDouble(dialog.utmEasting.getText().toString().trim()), dialog.utmZoneLetter.getText().charAt(0), Integer.parseInt(dialog.utmZone.getText().toString().trim())), 23);
			else if(dialog.mgrsLayout.getVisibility() == View.VISIBLE)
			{
				// Each MGRS part must reach a minimum length, or the method returns null without
				// touching the stored position. The minimums are 1 for the zone, 3 for the
				// letters, and 5 for the easting and northing after trimming. Zone and letters are
				// not trimmed, so spaces count toward their length. The zone needs only 1
				// character, since zones 1 to 9 are shown as one digit.
				String fieldZoneText = dialog.mgrsZone.getText().toString();
				if(fieldZoneText.length() < 1)
					return null;
				// The zone text is not trimmed, so a leading or trailing space makes parseInt
				// throw; that goes to the catch below.
				int fieldZone = Integer.parseInt(fieldZoneText);
				String fieldLetters = dialog.mgrsLetters.getText().toString();
				if(fieldLetters.length() < 3)
					return null;
				String fieldEasting = dialog.mgrsEasting.getText().toString().trim();
				if(fieldEasting.length() < 5)
					return null;
				String fieldNorthing = dialog.mgrsNorthing.getText().toString().trim();
				if(fieldNorthing.length() < 5)
					return null;
				// The parts are passed in the order zone, letters, easting, northing, and the
				// converted point replaces position.
				dialog.position = GridConverter.fromMgrs(new UploadLogger(fieldZone, fieldLetters, fieldEasting, fieldNorthing));
			}
		}catch(Exception e)
		{
			// No message reaches the user from here; the caller gets whatever position held
			// before.
			Log.e("WaypointDialog", "Invalid format of position!", e);			
		}
		// In EDIT mode this is null when no parse has succeeded yet, because onCreate sets no
		// start position in that mode.
		return dialog.position;
	}
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		// flag the lifecycle call as handled
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView, so all views bound there already exist when they are filled
		// here.
		if(mode == FormMode.EDIT) {
			
			// -1 is the fallback for a missing id. Without a stored id the dialog edits the point
			// currently selected in PoiController.
			long shape_id = getArguments().getLong("shapeId", -1l);
			if(shape_id > -1)
				editedShape = ((PointDao) ApplicationController.instance.getServiceRegistry().getDao("points")).findById(shape_id);
			else
				editedShape = PoiController.getInstance().selectedPoi;
				 
			// The point's description field serves as the table name both for finding the form and
			// for the DAO that fills the form with the stored values for this shape id.
			// editedShape must be non-null here.
			form = ApplicationController.instance.getServiceRegistry().forms.getFormFromTableName(editedShape.description);
			((RegistrationsDao) ApplicationController.instance.getServiceRegistry().getDao(editedShape.description)).populateFormByShapeId(form, editedShape.id);
			
			//Name and description
			String name=form.getField("poi_name").getValueText();
			// Null or empty stored values leave the field with the text it already has.
			if(name != null && name.length() > 0)
				nameField.setText(name);
			String description=form.getField("poi_description").getValueText();
			if(description != null && description.length() > 0)
				descriptionField.setText(description);
			// A stored custom category takes precedence over poi_category. It is matched by
			// external value, and k counts positions in categoryEntries; if nothing matches, the
			// spinner selection is not changed.
			String customCategory=form.getField("custom_category").getValueText();
			Field categoryField = form.getField("poi_category");
			//Category
			if(customCategory != null)
			{
				int k = 0;				
				for(CodelistEntry entry : categoryEntries)
					if(entry.getExternalValue().equals(customCategory))
					{
						categorySpinner.setSelection(k);
						break;
					}
					else
						k++;
			}
			else if(categoryField != null)
			{
				// -1 means no list index is stored. The loop below then sets the index to the
				// position of the "uncategorized" entry: with that entry third, the index steps -1
				// → 0 → 1 → 2. With no match it ends at the last position.
				int selectedIndex = categoryField.getValueListIndex();
				
				if(selectedIndex == -1)
				{
					String uncategorizedStr = ApplicationController.instance.getString(R.string.uncategorized);
	            	
					// count entries up to and including the "uncategorized" one
					for(CodelistEntry ce:categoryEntries) {
	            		++selectedIndex;
	            		if(ce.getTitle().equals(uncategorizedStr))
	            			break;
	            	}
				}
				// The list index is turned into a title, and the title is then matched against
				// categoryEntries to find spinner position j.
				String category = categoryField.listIndexToTitle(selectedIndex);
				
				int j = 0;
				for(CodelistEntry entry : categoryEntries)
				{
					if(entry.getTitle().equals(category))
					{
						categorySpinner.setSelection(j);
						break;
					}
					else
						j++;
				}
			}
			
			// Fills the fields in whatever format the location spinner currently has selected.
			showPosition(editedShape.locationInfo);
			
			okButton.setText(R.string.update);
						
			// Copy of the current position, not used further
			new GeoPoint(editedShape.locationInfo.coordinate.y, editedShape.locationInfo.coordinate.x, editedShape.locationInfo.coordinate.z);
			
		} else {
			// Outside EDIT mode, shows the position read from the arguments in onCreate.
			showPosition(position);
			okButton.setText(R.string.register);
		}//end if/else
	}
	
	/**
	 * Loaded in onCreate from the "category_poi" codelist. The category loops in onActivityCreated
	 * use its positions as spinner positions.
	 */
	public ArrayList<CodelistEntry> categoryEntries = null;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		latHemispheres.add("N");
		latHemispheres.add("S");
		lonHemispheres.add("E");
		lonHemispheres.add("W");
		
		// getDecimalFormatSymbols returns a copy, so the separator change takes effect only once
		// it is set back. The same symbols go to both formats, so easting and northing use '.' in
		// every locale.
		final DecimalFormatSymbols decimalFormatSymbols = northingFormat.getDecimalFormatSymbols();
	    decimalFormatSymbols.setDecimalSeparator('.');
	    northingFormat.setDecimalFormatSymbols(decimalFormatSymbols);
	    eastingFormat.setDecimalFormatSymbols(decimalFormatSymbols);
		
		// Dialog
		setRetainInstance(true);
		setStyle(STYLE_NO_TITLE, 0);
		
		// Used only until onResume replaces it with the activity's value at that moment.
		this.originalOrientation = getArguments().getInt("originalRequestedOrientation");
		// Setting up the data for the dialog
		this.mode = (FormMode) getArguments().getSerializable("dialogType");
		// Missing latitude or longitude keys give 0.0 from getDouble, which places the start point
		// at 0,0.
		if(mode != FormMode.EDIT)
			position = new GeoPoint(getArguments().getDouble("latitude"), getArguments().getDouble("longitude"));
		
		twoDigitFormat.setMinimumIntegerDigits(2);
		threeDigitFormat.setMinimumIntegerDigits(3);
			
		// Loaded before any view exists, so onActivityCreated can match categories against it.
		categoryEntries = ApplicationController.instance.getServiceRegistry().codeListDao.getEntries("category_poi");
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the view and add listeners
		View v = inflater.inflate(R.layout.dialog_waypoint, container);
		// Bound first because every range watcher below takes the reset button as an argument.
		resetButton = (Button) v.findViewById(R.id.waypointdialog_reset_button);

		// One listener instance is shared by all the fields that react to the keyboard's action
		// key.
		final TextView.OnEditorActionListener clickOkOnEnter = new EditorDoneListener(WaypointDialog.this);

		nameField = (EditText) v.findViewById(R.id.waypointdialog_name_tv);
		nameField.setOnEditorActionListener(clickOkOnEnter);

		descriptionField = (EditText) v.findViewById(R.id.waypointdialog_description_tv);
		descriptionField.setOnEditorActionListener(clickOkOnEnter);
		
		// Lets the description wrap onto any number of lines instead of scrolling sideways.
		descriptionField.setHorizontallyScrolling(false);
		descriptionField.setMaxLines(Integer.MAX_VALUE);
		
		//DECIMAL DEGREES
		degreesLayout = (RelativeLayout)v.findViewById(R.id.layout_degrees);
		
		latitudeEdit = (EditText) v.findViewById(R.id.waypointdialog_latitude_etv);
		// Latitude is limited to -90..90 and longitude to -180..180, each with the same format
		// that showPosition uses to write it.
		latitudeEdit.addTextChangedListener(new DecimalRangeWatcher(latitudeEdit, -90.0d, 90.0d, 2 , 6, GeoPoint.LAT_FORMAT_FULL, resetButton));
		latitudeEdit.setOnEditorActionListener(clickOkOnEnter);
		
		longitudeEdit = (EditText) v.findViewById(R.id.waypointdialog_longitude_etv);
		longitudeEdit.addTextChangedListener(new DecimalRangeWatcher(longitudeEdit, -180.0d, 180.0d, 3, 6, GeoPoint.LON_FORMAT_FULL, resetButton));
		longitudeEdit.setOnEditorActionListener(clickOkOnEnter);
		
		//DEGREES AND DECIMAL MINUTES

		degreeMinutesLayout = (RelativeLayout)v.findViewById(R.id.layout_degree_minutes);
		
		latDmDegrees = (EditText) v.findViewById(R.id.waypointdialog_latitudem_degrees_etv);
		// Whole degrees in -90..90, formatted with at least two digits.
		latDmDegrees.addTextChangedListener(new IntegerRangeWatcher(latDmDegrees, -90, 90, 2, twoDigitFormat, resetButton));
		latDmDegrees.setOnEditorActionListener(clickOkOnEnter);
		
		latDmMinutes = (EditText) v.findViewById(R.id.waypointdialog_latitudem_minutes_etv);
		// Decimal minutes are limited to 0..59.999, for latitude and longitude alike.
		latDmMinutes.addTextChangedListener(new DecimalRangeWatcher(latDmMinutes, 0.000d, 59.999d, 2, 4, GeoPoint.LAT_FORMAT_MINUTES, resetButton));
		latDmMinutes.setOnEditorActionListener(clickOkOnEnter);
		
		latDmHemisphere = (Spinner) v.findViewById(R.id.waypointdialog_latitudem_spinner);
		// Each hemisphere spinner gets its own adapter over the shared lists, so position 0 is
		// always N or E.
		ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, latHemispheres);
		adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		latDmHemisphere.setAdapter(adapter5);
		
		lonDmDegrees = (EditText) v.findViewById(R.id.waypointdialog_longitudem_degrees_etv);
		lonDmDegrees.addTextChangedListener(new IntegerRangeWatcher(lonDmDegrees, -180, 180, 3, threeDigitFormat, resetButton));
		lonDmDegrees.setOnEditorActionListener(clickOkOnEnter);
		
		lonDmMinutes = (EditText) v.findViewById(R.id.waypointdialog_longitudem_minutes_etv);
		lonDmMinutes.addTextChangedListener(new DecimalRangeWatcher(lonDmMinutes, 0.000d, 59.999d, 2, 4, GeoPoint.LAT_FORMAT_MINUTES, resetButton));
		lonDmMinutes.setOnEditorActionListener(clickOkOnEnter);
		
		lonDmHemisphere = (Spinner) v.findViewById(R.id.waypointdialog_longitudem_spinner);
		ArrayAdapter<String> adapter6 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, lonHemispheres);
		adapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		lonDmHemisphere.setAdapter(adapter6);
		
		//DEGREES, MINUTES AND DECIMAL SECONDS
		degreeMinutesSecondsLayout = (RelativeLayout)v.findViewById(R.id.layout_degree_minutes_seconds);
		
		latDmsDegrees = (EditText) v.findViewById(R.id.waypointdialog_latitudems_degrees_etv);
		latDmsDegrees.addTextChangedListener(new IntegerRangeWatcher(latDmsDegrees, -90, 90, 2, twoDigitFormat, resetButton));
		latDmsDegrees.setOnEditorActionListener(clickOkOnEnter);
		
		latDmsMinutes = (EditText) v.findViewById(R.id.waypointdialog_latitudems_minutes_etv);
		// Degrees-minutes-seconds minutes are whole numbers 0..59, and seconds take decimals up to
		// 59.9.
		latDmsMinutes.addTextChangedListener(new IntegerRangeWatcher(latDmsMinutes, 0, 59, 2, twoDigitFormat, resetButton));
		latDmsMinutes.setOnEditorActionListener(clickOkOnEnter);
		
		latDmsSeconds = (EditText) v.findViewById(R.id.waypointdialog_latitudems_seconds_etv);
		latDmsSeconds.addTextChangedListener(new DecimalRangeWatcher(latDmsSeconds, 0.0d, 59.9d, 2, 2, GeoPoint.LAT_FORMAT_SECONDS, resetButton));
		latDmsSeconds.setOnEditorActionListener(clickOkOnEnter);
		
		latDmsHemisphere = (Spinner) v.findViewById(R.id.waypointdialog_latitudems_spinner);
		ArrayAdapter<String> adapter7 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, this.latHemispheres);
		adapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		latDmsHemisphere.setAdapter(adapter7);
		
		lonDmsDegrees = (EditText) v.findViewById(R.id.waypointdialog_longitudems_degrees_etv);
		lonDmsDegrees.addTextChangedListener(new IntegerRangeWatcher(lonDmsDegrees, -180, 180, 3, threeDigitFormat, resetButton));
		lonDmsDegrees.setOnEditorActionListener(clickOkOnEnter);
		
		lonDmsMinutes = (EditText) v.findViewById(R.id.waypointdialog_longitudems_minutes_etv);
		lonDmsMinutes.addTextChangedListener(new IntegerRangeWatcher(lonDmsMinutes, 0, 59, 2, twoDigitFormat, resetButton));
		lonDmsMinutes.setOnEditorActionListener(clickOkOnEnter);
		
		lonDmsSeconds = (EditText) v.findViewById(R.id.waypointdialog_longitudems_seconds_etv);
		lonDmsSeconds.addTextChangedListener(new DecimalRangeWatcher(lonDmsSeconds, 0.0d, 59.9d, 2, 2, GeoPoint.LAT_FORMAT_SECONDS, resetButton));
		lonDmsSeconds.setOnEditorActionListener(clickOkOnEnter);
		
		lonDmsHemisphere = (Spinner) v.findViewById(R.id.waypointdialog_longitudems_spinner);
		ArrayAdapter<String> adapter8 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, this.lonHemispheres);
		adapter8.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		lonDmsHemisphere.setAdapter(adapter8);
		
		//UTM COORDINATES
		utmLayout = (RelativeLayout)v.findViewById(R.id.layout_utm);
		
		// The UTM zone and zone letter have no range watcher; they only react to the action key.
		utmZone = (EditText) v.findViewById(R.id.waypointdialog_utmzone_tv);
		utmZone.setOnEditorActionListener(clickOkOnEnter);
		
		utmZoneLetter = (EditText) v.findViewById(R.id.waypointdialog_utmzoneletter_tv);
		utmZoneLetter.setOnEditorActionListener(clickOkOnEnter);
		
		utmEasting = (EditText) v.findViewById(R.id.waypointdialog_utmeasting_tv);
		// Easting is limited to 0..999999.9 and northing to 0..9999999.9, using the formats fixed
		// to '.' in onCreate.
		utmEasting.addTextChangedListener(new DecimalRangeWatcher(utmEasting, 0d, 999999.9d, 6, 1, eastingFormat, resetButton));
		utmEasting.setOnEditorActionListener(clickOkOnEnter);
		
		utmNorthing = (EditText) v.findViewById(R.id.waypointdialog_utmnorthing_tv);
		utmNorthing.addTextChangedListener(new DecimalRangeWatcher(utmNorthing, 0d, 9999999.9d, 7, 1, northingFormat, resetButton));
		utmNorthing.setOnEditorActionListener(clickOkOnEnter);
		
		//MGRS COORDINATES
		mgrsLayout = (RelativeLayout)v.findViewById(R.id.layout_mgrs);
		
		mgrsZone = (EditText) v.findViewById(R.id.waypointdialog_mgrszone_tv);
		mgrsZone.setOnEditorActionListener(clickOkOnEnter);
		
		mgrsLetters = (EditText) v.findViewById(R.id.waypointdialog_mgrsletters_tv);
		mgrsLetters.setOnEditorActionListener(clickOkOnEnter);
		
		// The MGRS easting field gets no editor action listener, unlike the other MGRS fields.
		mgrsEasting = (EditText) v.findViewById(R.id.waypointdialog_mgrs_easting_tv);
		mgrsNorthing = (EditText) v.findViewById(R.id.waypointdialog_mgrs_northing_tv);
		mgrsNorthing.setOnEditorActionListener(clickOkOnEnter);
				
		// Reset, OK and cancel share the listener class. The (Object) cast on the OK button's null
		// selects the constructor overload that takes Object, and cancel uses the one-argument
		// form.
		resetButton.setOnClickListener(new PoiSaveClickListener(this, null));
		
		categorySpinner = (Spinner) v.findViewById(R.id.waypointdialog_category_spinner);
		// result is not used here
		ApplicationController.instance.getServiceRegistry().metadata.getFormFromTableName("poi_form");
		final CodelistSpinnerAdapter adapter14 = new CodelistSpinnerAdapter(getActivity(), "category_poi");
		categorySpinner.setAdapter(adapter14);
		// The category spinner and the format spinner use different ItemSelectListener constructor
		// forms.
		categorySpinner.setOnItemSelectedListener(new ItemSelectListener(WaypointDialog.this));
		
		//------	Position format spinner	---------------------------------------
		locationSpinner = (Spinner) v.findViewById(R.id.waypointdialog_location_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.location_formats,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		locationSpinner.setAdapter(adapter);
		locationSpinner.setOnItemSelectedListener(new ItemSelectListener(this, null));
		//-----------------------------------------------
		okButton = (Button) v.findViewById(R.id.waypointdialog_ok);
		okButton.setOnClickListener(new PoiSaveClickListener(this, (Object) null));

		((Button) v.findViewById(R.id.waypointdialog_cancel)).setOnClickListener(new PoiSaveClickListener(this));
		
		// The title is set only for the three listed modes; any other mode leaves it unset.
		if(mode == FormMode.NEW)
			getDialog().setTitle(getActivity().getString(R.string.menu_title_new_waypoint));
		else if(mode == FormMode.NEW_NAVIGATE)
			getDialog().setTitle(getActivity().getString(R.string.menu_title_navigate_to_waypoint));			
		else if(mode == FormMode.EDIT)
			getDialog().setTitle(getActivity().getString(R.string.menu_title_edit_waypoint));
		
		// Either of the two subscription checks hides the subscribe layout.
		if(ApplicationController.hasPro3Subscription()||ApplicationController.hasProPlusSubscription())
		{
			View subscribeLayout = v.findViewById(R.id.subscribeLayout);
			subscribeLayout.setVisibility(View.GONE);
		}
		
		// Resizes the dialog window when the soft keyboard opens, so the input fields stay
		// reachable.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		return v;//view
	}
}
