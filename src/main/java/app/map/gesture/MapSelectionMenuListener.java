/*
 * Click handler for the map selection menu, where each instance carries a fixed option code that
 * onClick maps to one action. The constructors pick the code: the one without a tag gives 1, and
 * each tag overload gives its own code. This means the static type of the tag at the call site
 * decides the action. The actions open editors, the directions dialog or the elevation graph, or
 * switch the parent-registration mode and swap the activate and deactivate buttons.
 */
package app.map.gesture;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.dialog.DirectionsFragment;
import app.markers.PoiController;
import app.support.TrackGraphTag;
import app.sync.SyncRecord;
import app.track.BaseTrack;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.activities.TrackGraphActivity;
import registration.RegistrationsModel;

public final class MapSelectionMenuListener
  implements View.OnClickListener
{
  /**
   * Values 0 to 5 select their own branch in onClick; 6 and any other value fall to the deactivate
   * branch.
   */
  public int option;
  public final MapSelectionMenu presenter;
  
  public MapSelectionMenuListener(MapSelectionMenu presenter)
  {
    this(presenter, 1);
  }
  
  @Override
  public final void onClick(View view)
  {
    int option = this.option;
    MapSelectionMenu presenter = this.presenter;
    switch (option)
    {
      case 0:
      {
        presenter.closeMenu();
        MapActivity activity = presenter.activity;
        activity.mapManager.registrationsModel.editSelected(activity);
        return;
      }
      case 1:
      {
        // The selected geometry's title is used as a table name to look up its selection form,
        // whose id is passed on with the record's title and id.
        SyncRecord record = presenter.activity.mapManager.registrationsModel.getSelectedGeometry();
        Form selectionForm = ApplicationController.instance.getRepository().metadata
                .getSelectionFormFromTableName(record.getTitle());
        presenter.activity.openRegistration(record.getTitle(), record.getId(), selectionForm.getId(), true);
        return;
      }
      case 2:
        new DirectionsFragment().show(presenter.activity.getSupportFragmentManager(), "DirectionsDialog");
        return;
      case 3:
      {
        Intent intent = new Intent(presenter.activity, TrackGraphActivity.class);
        // The selected object, a point or a track, as for the other options.
        SyncRecord record = presenter.activity.mapManager.registrationsModel.getSelectedGeometry();
        // Only a track selection starts the graph activity, with its track id as the extra;
        // anything else is logged and nothing opens.
        if (record instanceof BaseTrack) {
          intent.putExtra("shapeId", ((BaseTrack) record).trackId.longValue());
          presenter.activity.startActivity(intent);
        } else {
          Log.e("MapSelectionMenu",
                  "Elevation profile was opened on a selected object that was not a track object!");
        }
        return;
      }
      case 4:
      {
        RegistrationsModel registrations = ApplicationController.instance.getRepository().registrations;
        // Makes the current form the parent, then shows only the deactivate button; the default
        // branch reverses both steps.
        registrations.setParentFromForm(registrations.currentForm);
        presenter.setActivateButtonVisible(false);
        presenter.setDeactivateButtonVisible(true);
        return;
      }
      case 5:
      {
        SyncRecord record = presenter.activity.mapManager.registrationsModel.getSelectedGeometry();
        MapActivity activity = presenter.activity;
        activity.mapManager.registrationsModel.editGeometry(activity, record, true);
        return;
      }
      default:
        // Clearing the parent with null and showing only the activate button undoes option 4.
        ApplicationController.instance.getRepository().registrations.setParentFromForm(null);
        presenter.setActivateButtonVisible(true);
        presenter.setDeactivateButtonVisible(false);
        return;
    }
  }
  
  public MapSelectionMenuListener(MapSelectionMenu presenter, int option)
  {
    this.option = option;
    this.presenter = presenter;
  }
  
  public MapSelectionMenuListener(MapSelectionMenu presenter, TrackGraphTag tag)
  {
    this(presenter, 3);
  }
  
  public MapSelectionMenuListener(MapSelectionMenu presenter, DeactivateTag tag)
  {
    this(presenter, 6);
  }
  
  public MapSelectionMenuListener(MapSelectionMenu presenter, ShowObjectTag tag)
  {
    this(presenter, 5);
  }
  
  public MapSelectionMenuListener(MapSelectionMenu presenter, ActivateTag tag)
  {
    this(presenter, 4);
  }
  
  /**
   * Most general overload: Java picks it only when the tag's static type matches none of the
   * specific tag overloads, giving the directions option 2.
   */
  public MapSelectionMenuListener(MapSelectionMenu presenter, Object tag)
  {
    this(presenter, 2);
  }
}
