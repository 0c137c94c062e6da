/*
 * Dialog that reads a GPX file from the "uri" argument when it is created and shows counts of its
 * points, routes and tracks before the user confirms. readGpx first parses normally and, if that
 * returns null, reopens the stream and parses in sanitized mode. gpxData then feeds both the
 * summary in onCreateView and GpxImportClickListener, which does the saving. When nothing can be
 * counted, the dialog shows a parse error and hides Cancel, leaving OK, whose listener only
 * dismisses when there is no data. The orientation is locked while the dialog is resumed and
 * restored on pause.
 */
package app.bratevel;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.dialog.BaseDialogFragment;
import app.dravetra.GeoFileUtils;
import app.theme2.MapColors;
import compat.reflect.DisplayRotationCompat;
import no.soldetec.norgeskart.R;

@SuppressWarnings("ucd")
public class ImportGpxFileDialog extends BaseDialogFragment 
{
    public int savedOrientation = 0;
	
	/**
	 * Null when reading failed. Its lists h, g and f hold points, routes and tracks, and each of
	 * them may be null.
	 */
	public com.google.android.play.core.appupdate.f_2 gpxData;   // The parsed gpx data for visual.
	
	@Override
	public void onPause()
	{
		super.onPause();
        getActivity().setRequestedOrientation(savedOrientation);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		savedOrientation = getActivity().getRequestedOrientation();
		getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		readGpx();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initDialog();
	}

	/** Reads the file before onCreateView builds the counts from gpxData (onActivityCreated runs after it). */
	public void readGpx()
	{
        Uri data = getArguments().getParcelable("uri");
        InputStream is = null;
        try
        {
        	// Try to parse - normal mode
        	is = getActivity().getContentResolver().openInputStream(data);
        	gpxData = GeoFileUtils.parseGpx( is, null );
        	// A null result triggers a second pass. The first stream is closed before reopening
        	// because it has already been read from.
        	if ( gpxData==null )
        	{
	        	// Try to sanitize
        		is.close();
        		is = getActivity().getContentResolver().openInputStream(data);
	        	gpxData = GeoFileUtils.parseGpxSanitized( is, null );
        	}
        	// If both passes return null, this access throws. The catch logs it, gpxData stays
        	// null, and onCreateView then shows the parse error.
        	if ( gpxData.f!=null )
				Log.e("ImportGpxFileDialog", "Read num tracks: "+((ArrayList) gpxData.f).size());
        	if ( gpxData.h!=null )
        		Log.e("ImportGpxFileDialog", "Read num pois: "+((ArrayList) gpxData.h).size());
        }
        catch (Exception e)
        {
        	Log.e("MapActivity","Error reading gpx file", e);
        }
        finally
        {
        	// Closes whichever stream is open at this point, the first or the reopened one.
        	try
        	{
	        	if ( is!=null )
	        		is.close();
        	}
	        catch (IOException e1)
	        {
	            e1.printStackTrace();
	        }
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.import_gpx_file_dialog, container );
		
    	TextView msgtv = (TextView) v.findViewById(R.id.contentTV);
    	TextView errtv = (TextView) v.findViewById(R.id.contentDescriptionTV);
        Button cancelButton = (Button) v.findViewById(R.id.cancelButton );
        Button okButton = (Button) v.findViewById(R.id.okButton );
        
        // Example: 3 points, no routes and 2 tracks give two lines, the points label with 3 and
        // then the tracks label with 2. Empty or null lists add nothing.
        String msg = "";
        if ( gpxData!=null )
        {
	        if ( gpxData.h!=null && ((ArrayList) gpxData.h).size()>0 )
	        	msg	 += getResources().getString(R.string.meta_pois)+": "+((ArrayList) gpxData.h).size();
	        
	        if ( gpxData.g!=null && ((ArrayList) gpxData.g).size()>0 )
	        {
	        	if ( msg.length()>0 )
	        		msg += '\n';
	        	msg	 += getResources().getString(R.string.meta_routes)+": "+((ArrayList) gpxData.g).size();
	        }
	
	        if ( gpxData.f!=null && ((ArrayList) gpxData.f).size()>0 )
	        {
	        	if ( msg.length()>0 )
	        		msg += '\n';
	        	msg	 += getResources().getString(R.string.meta_tracks)+": "+((ArrayList) gpxData.f).size();
	        }
        }
        
        // An empty message covers both missing data and all-empty lists, and both are shown as a
        // parse error.
        if ( msg.length()==0 )
        {
        	errtv.setTextColor(MapColors.red);
        	errtv.setText(R.string.could_not_Parse_gpx);
        	msgtv.setVisibility(View.GONE);
        	cancelButton.setVisibility(View.GONE);
        }
        else
        {
        	msgtv.setText(msg);
        }

        cancelButton.setOnClickListener(new GpxImportClickListener(this, 0));
        // Any non-zero code makes the listener import when gpxData is non-null.
        okButton.setOnClickListener(new GpxImportClickListener(this, 1));
		
		return v;
	}
}
