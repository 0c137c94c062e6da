/*
 * Handles the buttons of the GPX import dialog. Action 0 only closes the dialog, and any other
 * action stores the parsed data and then closes. Points in gpxData.h, routes or areas in gpxData.g
 * and tracks in gpxData.f are each written in their own application-wide transaction. Every item
 * goes in through its DAO and is then recorded as a registration of a form. After the three
 * groups, POI listeners are notified and tracks are reloaded. If gpxData is null the dialog simply
 * closes.
 */
package app.bratevel;

import android.view.View;

import java.util.ArrayList;

import app.markers.Poi;
import app.markers.PoiController;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;
import app.track.BaseTrack;
import app.track.TrackManager;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;

public final class GpxImportClickListener implements View.OnClickListener
{
    public final int action;

    public final ImportGpxFileDialog dialog;

    public GpxImportClickListener(ImportGpxFileDialog dialog, int action)
    {
        this.action = action;
    	this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		switch (action)
		{
			case 0:
				dialog.dismiss();
				break;
			default:
				{
					if ( dialog.gpxData!=null )
					{
						if ( dialog.gpxData.h!=null )
						{
							// The group is marked successful only after every item in it has been
							// inserted. An exception skips that mark and escapes onClick, so later
							// groups, the refresh and the dismiss do not run.
							ApplicationController.instance.getServiceRegistry().beginTransaction();  // Start application wide transaction
							try
							{
								Form pform = ApplicationController.instance.getServiceRegistry().formManager.getFormFromTableName("poi_form");
								RegistrationsDao regdao = RegistrationsDao.getDao(pform.getTableName());
								PointDao pdao = PointDao.getInstance();
								// One form instance is reused, so clearContent empties it for each
								// point and no field carries over from the previous one.
								for( Poi poi : (ArrayList<Poi>) dialog.gpxData.h )
								{
									pform.clearContent();
									poi.refreshLocation();
									poi.description = "poi_form";
									pform.getField("poi_name").setValueText(poi.name);
									pform.getField("poi_description").setValueText(poi.notes);
									Field f = pform.getField("poi_category");
									// poi.order holds a category code, which is converted to the
									// list index the field stores.
									f.setValueListIndex(f.codeToListIndex(poi.order));
									// The point is inserted before its registration, which is
									// keyed by poi.id.
									pdao.insert(poi);
									regdao.insertRegistration(pform,poi.id, false, null );
								}
								ApplicationController.instance.getServiceRegistry().setTransactionSuccessful();  // Successful end transaction
							}
							finally
							{
								ApplicationController.instance.getServiceRegistry().endTransaction();  // Stop transaction
							}
						}
						
						if ( dialog.gpxData.g!=null )
						{
							ApplicationController.instance.getServiceRegistry().beginTransaction();  // Start application wide transaction
							try
							{
								TrackDao tdao = TrackDao.getInstance();
								for( BaseTrack tr : (ArrayList<BaseTrack>) dialog.gpxData.g )
								{
									// The form is looked up from the track's label. Any label
									// other than route_form is filled with the area fields.
									Form pform = ApplicationController.instance.getServiceRegistry().formManager.getFormFromTableName(tr.label);
									RegistrationsDao regdao = RegistrationsDao.getDao(pform.getTableName());
									pform.clearContent();
									
									if ( tr.label.equals("route_form") )
									{
										if ( tr.name!=null )
											pform.getField("route_name").setValueText(tr.name);
										pform.getField("route_description").setValueText(tr.description);
									}
									else
									{
										if ( tr.name!=null )
											pform.getField("area_name").setValueText(tr.name);
										pform.getField("area_description").setValueText(tr.description);
									}
									tdao.insertTrack( tr );
									regdao.insertRegistration(pform, tr.trackId, false, null );
								}
								ApplicationController.instance.getServiceRegistry().setTransactionSuccessful();  // Successful end transaction
							}
							finally
							{
								ApplicationController.instance.getServiceRegistry().endTransaction();  // Stop transaction
							}
						}
						
						if ( dialog.gpxData.f!=null )
						{
							ApplicationController.instance.getServiceRegistry().beginTransaction();  // Start application wide transaction
							try
							{
								Form pform = ApplicationController.instance.getServiceRegistry().formManager.getFormFromTableName("track_form");
								RegistrationsDao regdao = RegistrationsDao.getDao(pform.getTableName());
								TrackDao tdao = TrackDao.getInstance();
								for( BaseTrack tr : (ArrayList<BaseTrack>) dialog.gpxData.f )
								{
									// The label is forced to track_form before the insert,
									// whatever value the parser set.
									tr.label = "track_form";
									pform.clearContent();
									if ( tr.name!=null )
										pform.getField("track_name").setValueText(tr.name);
									pform.getField("track_description").setValueText(tr.description);
									tdao.insertTrack( tr );
									regdao.insertRegistration(pform, tr.trackId, false, null );
								}
								ApplicationController.instance.getServiceRegistry().setTransactionSuccessful();  // Successful end transaction
							}
							finally
							{
								ApplicationController.instance.getServiceRegistry().endTransaction();  // Stop transaction
							}
						}
						// Runs only when gpxData is non-null, after all three groups are stored.
						PoiController.getInstance().notifyListeners();
						TrackManager.getInstance().loadTracks();
					}
					dialog.dismiss();
				}
				break;
		}
	}
}
