/*
 * One Observer class serves many owners. The int type, set by the constructor used, selects the
 * switch branch and the class that owner is cast to. Most branches read the argument as a Location
 * fix and update the owner's rotation, direction, distance, position or bearing. Type 5 instead
 * receives a list and counts its Viewport entries as satellites. Types 1 and 2 ignore updates, and
 * type 10 reaches the default branch for the new compass view.
 */
package map.orientation;

import android.location.Location;

import app.map.GeoPoint;
import app.map.LayerManager;
import app.markers.Poi;
import app.markers.PoiController;
import app.category.OverlayRepaintTask;
import app.category.UiTaskRunnable;
import app.callback2.Viewport;
import app.brivimex.TripsFragment;
import bratevel.DestinationsFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import no.soldetec.ui.views.map.CompassView;
import no.soldetec.ui.views.map.CultureSelectionView;
import no.soldetec.ui.views.map.GpsStatusView;
import no.soldetec.ui.views.map.MapSelectionView;
import no.soldetec.ui.views.map.MapView;
import no.soldetec.ui.views.map.MyCompassLocationView;
import no.soldetec.ui.views.map.MyLocationFullScreenView;
import no.soldetec.ui.views.map.NewCompassView;

public final class LocationObserver implements Observer {
	/**
	 * Must match the class of owner, or the cast in update throws ClassCastException.
	 */
	public int type;
	public final Object owner;

	public LocationObserver(Object obj, int type) {
		this.type = type;
		this.owner = obj;
	}

	@Override
	public void update(Observable o, Object arg) {
		switch (this.type) {
			case 0: {
				Location location = (Location) arg;
				CompassController controller = (CompassController) this.owner;
				// Only course mode follows the bearing of the fix. Listeners get osd false here,
				// as with heading updates; setMode passes true.
				if (controller.mode == CompassController.MODE_ROTATE_WITH_COURSE && location != null) {
					controller.mapRotation = location.getBearing();
					for (RotationModeListener listener : controller.modeListeners)
						listener.onModeChanged(controller.mode, false);
				}
				return;
			}
			// Fragment owners are registered, but updates do nothing for them.
			case 1:
			case 2:
				return;
			case 3:
				if ((((CompassView) this.owner).currentLocation = (Location) arg) != null) {
					throw null;
				}
				return;
			case 4:
				CultureSelectionView cultureSelectionView = (CultureSelectionView) this.owner;
				// Distance and direction are worked out only while the view is visible.
				if (cultureSelectionView.visible) {
					Location location = (Location) arg;
					Poi poi = cultureSelectionView.currentForm;
					if (poi != null && location != null) {
						// A temporary Location that holds the POI coordinate, with y as latitude
						// and x as longitude, so bearingTo can be used.
						Location helperLocation = new Location("updateDirectionToNavigationPoi");
						helperLocation.setLatitude(poi.locationInfo.coordinate.y);
						helperLocation.setLongitude(poi.locationInfo.coordinate.x);

						location.bearingTo(helperLocation);
						throw null;
					}
					if (poi == null || location == null) {
						throw null;
					}
					// distanceBetween writes the distance in metres into pointBuffer[0], so
					// pointBuffer needs at least one element.
					Location.distanceBetween(location.getLatitude(), location.getLongitude(), poi.locationInfo.coordinate.y, poi.locationInfo.coordinate.x,
							cultureSelectionView.pointBuffer);
                    int i = cultureSelectionView.distanceUnit; // non-zero: nautical miles, zero: metres/kilometres
					double d;
					if (i != 0) {
						d = cultureSelectionView.pointBuffer[0];
						// 1852 metres per nautical mile, so 3704 m becomes 2.0.
						d /= 1852.0d;
						cultureSelectionView.decimalFormat.format(d);
						throw null;
					} else if (cultureSelectionView.pointBuffer[0] < 1000.0f) {
						Integer.toString(Math.round(cultureSelectionView.pointBuffer[0]));
						throw null;
					} else {
						d = cultureSelectionView.pointBuffer[0];
						d /= 1000.0d;
						cultureSelectionView.wholeFormat.format(d);
						throw null;
					}
				}
				return;
			case 5:
				// Only Viewport entries are kept; other objects in the list are skipped.
				ArrayList arr = (ArrayList) arg;
				ArrayList<Viewport> info = new ArrayList<Viewport>();
				int j = 0;
				int k = 0;

				if (arr != null) {
					Iterator it = arr.iterator();
					while (it.hasNext()) {
						Object obj = it.next();
						if (obj instanceof Viewport) {
							Viewport vi = (Viewport) obj;
							info.add(vi);
                            // j counts visible entries as used satellites and k counts entries
                            // with opacity above zero as the total. For example, three entries,
                            // two of them visible and all with positive opacity, give 2 used out
                            // of 3.
                            if (vi.visible) {
                                j++;
                            }

							if (vi.opacity > 0.0F) {
								k++;
							}
						}
					}
					GpsStatusView gpsStatusView = (GpsStatusView) this.owner;
					gpsStatusView.usedSatellites = j;
					gpsStatusView.totalSatellites = k;
				}
                else {
                    // A null list sets both counts to zero, and satellites becomes an empty list;
                    // postInvalidate then requests a redraw from any thread.
                    GpsStatusView gpsStatusView = (GpsStatusView) this.owner;
                    gpsStatusView.usedSatellites = 0;
                    gpsStatusView.totalSatellites = 0;
                }
				
				((GpsStatusView) this.owner).satellites = info;
				((GpsStatusView) this.owner).postInvalidate();
				return;
			case 6:
				MapSelectionView mapSelectionView = (MapSelectionView) this.owner;
				if (mapSelectionView.visible) {
					Location location = (Location) arg;
					// A refresh needs the view visible and a POI selected; the location itself is
					// passed on even when null.
					if (mapSelectionView.selectedPoi != null) {
						mapSelectionView.updateDirection(location);
						mapSelectionView.updateDistance(location);
					}
				}
				return;
			case 7:
				// Runs only when the current layer manager is dirty; the map work is posted to the
				// activity's UI thread together with the fix.
				if (LayerManager.getCurrent().dirty) {
				    MapView mapView = (MapView) this.owner;
					mapView.mapActivity.runOnUiThread(new UiTaskRunnable(7, mapView, (Location) arg));
				}
				return;
			case 8: {
				Location location = (Location) arg;
				
				((MyCompassLocationView) this.owner).location = location;
				
				// position is rebuilt only for a non-null fix; a null fix keeps the previous
				// position.
				if (((MyCompassLocationView) this.owner).location != null) {
					System.currentTimeMillis();
					((MyCompassLocationView) this.owner).position = new GeoPoint(((MyCompassLocationView) this.owner).location.getLatitude(),
							((MyCompassLocationView) this.owner).location.getLongitude());
				}
				
				if (((MyCompassLocationView) this.owner).position != null) {
					throw null;
				}
				
				((MyCompassLocationView) this.owner).postInvalidate();
				return;
			}
			// A non-null fix refreshes provider, position and accuracy. A null fix clears provider
			// and accuracy but keeps position.
			case 9:
				((MyLocationFullScreenView) this.owner).lastFix = (Location) arg;
				// restart the delayed task 62 s after each new fix
				if (((MyLocationFullScreenView) this.owner).lastFix != null) {
					((MyLocationFullScreenView) this.owner).mainHandler.removeCallbacksAndMessages(null);
					((MyLocationFullScreenView) this.owner).mainHandler.postDelayed(new OverlayRepaintTask(this, 5), 62000);

					((MyLocationFullScreenView) this.owner).provider = ((MyLocationFullScreenView) this.owner).lastFix.getProvider();
					((MyLocationFullScreenView) this.owner).position = new GeoPoint(((MyLocationFullScreenView) this.owner).lastFix.getLatitude(),
							((MyLocationFullScreenView) this.owner).lastFix.getLongitude());

					((MyLocationFullScreenView) this.owner).accuracy = ((MyLocationFullScreenView) this.owner).lastFix.getAccuracy();

					// With a target, targetBearing is the bearing in degrees east of true north
					// from the fix to the target. Without one, the previous bearing and target
					// location stay.
					Poi target = ((MyLocationFullScreenView) this.owner).navigationState.navigatePoi;
					if (target != null) {
						((MyLocationFullScreenView) this.owner).location = new Location("Wpt");
						((MyLocationFullScreenView) this.owner).location.setLatitude(target.locationInfo.coordinate.y);
						((MyLocationFullScreenView) this.owner).location.setLongitude(target.locationInfo.coordinate.x);
						((MyLocationFullScreenView) this.owner).targetBearing = ((MyLocationFullScreenView) this.owner).lastFix
								.bearingTo(((MyLocationFullScreenView) this.owner).location);
					}
				} else {
					((MyLocationFullScreenView) this.owner).provider = null;
					((MyLocationFullScreenView) this.owner).accuracy = 0;
				}
				
				((MyLocationFullScreenView) this.owner).postInvalidate();
				return;
			// Type 10 and any other unhandled type end up here and cast owner to NewCompassView.
			default:
				((NewCompassView) this.owner).location = (Location) arg;
				
				if (((NewCompassView) this.owner).location != null) {
				    // bearing
					Poi navigatePoi = PoiController.getInstance().navigatePoi;
					if (navigatePoi != null) {
						Location nav = new Location("Wpt");
						
						nav.setLatitude(navigatePoi.locationInfo.coordinate.y);
	                    nav.setLongitude(navigatePoi.locationInfo.coordinate.x);
	                    
	                    ((NewCompassView) this.owner).bearingAngle = ((NewCompassView) this.owner).location.bearingTo(nav);
	                    ((NewCompassView) this.owner).showBearing = true;
					}
				}
				
				return;
		}
	}

	/**
	 * Each typed constructor fixes the matching type. Types 3, 4 and 8 have no typed constructor
	 * and can only be set through the general one.
	 */
	public LocationObserver(CompassController compassController) {
		this(compassController, 0);
	}

    public LocationObserver(GpsStatusView view) {
        this(view, 5);
    }

    public LocationObserver(MapSelectionView view) {
        this(view, 6);
    }

    public LocationObserver(MapView view) {
        this(view, 7);
    }

    public LocationObserver(MyLocationFullScreenView view) {
        this(view, 9);
    }

    /**
     * Type 10 has no case of its own, so it reaches the default branch.
     */
    public LocationObserver(NewCompassView view) {
        this(view, 10);
    }

    public LocationObserver(TripsFragment fragment) {
        this(fragment, 1);
    }

    public LocationObserver(DestinationsFragment fragment) {
        this(fragment, 2);
    }
}
