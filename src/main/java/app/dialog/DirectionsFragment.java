/*
 * Dialog for requesting a route. It restores the last route options from preferences into its
 * radio groups and spinner, and hands its two buttons to DirectionsButtonListener, which reads
 * those widgets and starts a DirectionsLoader. The constructor builds the RouteConfig of lookup
 * arrays and coordinate formatter that the loader reads. The origin comes from latitude and
 * longitude arguments, or is chosen later by the button listener. onPause closes the progress
 * dialog and cancels any loader still stored in directionsTask.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import app.map.GeoPoint;
import app.map.layers.MapLayerHelper;
import bratevel.RadioCheckedChangeListener;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import routing.RouteConfig;
import util.CategoryUtil;

public class DirectionsFragment extends BaseDialogFragment{
	public RadioGroup transportTypeGroup;
	public RadioGroup footTypeGroup;
	public RadioGroup routeTypeGroup;
	public Spinner bikeTypeSpinner;
	/**
	 * Shared with the loader, which also uses it to hold and then release the open connection and
	 * stream.
	 */
	public final RouteConfig routeConfig;
	public DirectionsLoader directionsTask;
    public GeoPoint origin;
	
    public DirectionsFragment(){
    	super();
    	
		// Arrays of equal length pair up by index, e.g. transportNames[1] "bicycle" goes with
		// serviceProfiles[1].
		String[] fastValues = {"0", "1"};
		String[] routeTypes = {"shortest", "fastest"};
		String[] transportNames = {"motorcar", "bicycle", "foot"};
		String[] serviceProfiles = {"driving-car", "bicycle", "foot"};

		// all bike profiles
		String[] profiles = {"cycling-regular", "cycling-mountain",
				"cycling-road", "cycling-electric"};
		String[] bikeProfiles = profiles;

		// all foot profiles
		profiles = new String[] {"foot-walking", "foot-hiking"};
		String[] footProfiles = profiles;

		// Coordinates get at most six fraction digits and always a '.' separator whatever the
		// locale, e.g. 10.7522454 becomes "10.752245".
		DecimalFormat formatter = new DecimalFormat("#.######");
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();

		otherSymbols.setDecimalSeparator('.');
		formatter.setDecimalFormatSymbols(otherSymbols);

		RouteConfig config = new RouteConfig();
		config.fastValues = fastValues;
		config.routeTypes = routeTypes;
		config.transportNames = transportNames;
		config.serviceProfiles = serviceProfiles;
		config.bikeProfiles = bikeProfiles;
		config.footProfiles = footProfiles;
		config.formatter = formatter;

		this.routeConfig = config;
		this.directionsTask = null;
		this.origin = null;
    }
    
	@Override 
	public final void onPause() {
		super.onPause();
		
		// Cancels a running request when onPause runs. Dismissal errors are ignored so the cancel still
		// happens.
		if (directionsTask != null)
		{
			try { if (directionsTask.progressDialog != null) directionsTask.progressDialog.dismiss(); } catch (Exception e) {}
			directionsTask.cancel(true);
			directionsTask = null;
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		
		Bundle args;

		// Both keys must be present to set an origin; with only one, or with no arguments, origin
		// stays null.
		if(null != (args = getArguments()) &&
				args.containsKey("latitude") &&
				args.containsKey("longitude")){
			this.origin =
					new GeoPoint(args.getDouble("latitude"),
							args.getDouble("longitude"));
		}
		
		MapLayerHelper.getInstance();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_directions, container);
		((RadioGroup) view.findViewById(R.id.transportTypeGroup))
				.setOnCheckedChangeListener(new RadioCheckedChangeListener(2, this));
		((RadioGroup) view.findViewById(R.id.transportTypeGroup))
				.setOnCheckedChangeListener(new TransportTypeCheckListener(view));
		transportTypeGroup = (RadioGroup) view.findViewById(R.id.transportTypeGroup);
		footTypeGroup = (RadioGroup) view.findViewById(R.id.footTypeGroup);
		bikeTypeSpinner = (Spinner) view.findViewById(R.id.bikeTypeSpinner);
		routeTypeGroup = (RadioGroup) view.findViewById(R.id.routeTypeGroup);

		// Restore the last used choices
		int transportType = ApplicationController.instance.preferences.getInt("transportType", 0);
		((RadioButton) transportTypeGroup.getChildAt(transportType)).setChecked(true);
		// Only the option that matches the restored transport is shown: 2 reveals the bike spinner
		// and 3 the foot group.
		int transport = CategoryUtil.values(3)[transportType];
		if (transport == 2) {
			view.findViewById(R.id.bikeTypeSpinner).setVisibility(View.VISIBLE);
		} else if (transport == 3) {
			view.findViewById(R.id.footTypeGroup).setVisibility(View.VISIBLE);
		}
		int footType = ApplicationController.instance.preferences.getInt("footType", 0);
		((RadioButton) footTypeGroup.getChildAt(footType)).setChecked(true);
		int bikeType = ApplicationController.instance.preferences.getInt("bikeType", 0);
		bikeTypeSpinner.setSelection(bikeType);
		int routeType = ApplicationController.instance.preferences.getInt("routeType", 0);
		((RadioButton) routeTypeGroup.getChildAt(routeType)).setChecked(true);

		((Button) view.findViewById(R.id.directionsButton)).setOnClickListener(new DirectionsButtonListener(this, null));
		((Button) view.findViewById(R.id.cancelButton)).setOnClickListener(new DirectionsButtonListener(this));
		getDialog().setTitle(R.string.directions);
		// Back presses and outside taps do not close the dialog, so it closes only through its
		// buttons or the loader.
		setCancelable(false);
		return view;
	}
}
