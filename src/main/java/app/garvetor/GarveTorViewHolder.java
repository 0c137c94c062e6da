/*
 * Binds a Trail to a destination row and turns row taps and popup menu picks into
 * GarvetorActionListener calls. bind must run before any click, since both the tap and the menu
 * use the stored item. It also installs a new menu button listener on every bind.
 */
package app.garvetor;

import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import app.layers.MapRequestBuilder;
import app.layers.MapRequestManager;
import app.storage2.PointDao;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.views.GarveTorDestinationView;
import tours.Trail;

public final class GarveTorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    public GarveTorDestinationView view;

    public Trail item;
    public GarvetorActionListener navigator;
    public ImageView menuButton;
    public boolean compact;

    public GarveTorViewHolder(View v) {
        super(v);
    }

    @Override
    public void onClick(View view) {
        if (view == this.view) {
            navigator.onSignupRequested(item);
        }
    }

    public void bind(Trail destination) {
        item = destination;
        view.setTitle(destination.name);
        view.updateTripDescription(destination.type, destination.length, destination.points, compact);
        view.setDistanceTo(destination.distanceToUser);
        view.setImageUuid("");
        view.setCode(destination.code);
        view.setShapeId(destination.shapeId);
        view.setSchemaId(destination.rowId);
        view.setSelectedPoi(PointDao.getInstance().findById(destination.shapeId));
        view.updateInactiveWarning(destination.startDate, destination.endDate, destination.hikingClub);
        // Clearing the photo first stops a recycled row from showing the previous trail's picture
        // while the new one loads, or when there is none.
        view.setPhoto(null);

        // Without a media URL the row keeps its cleared photo.
        if (destination.mediaUrl != null) {
            // A failure while starting the load is logged, and the row keeps its cleared photo.
            try {
                ((MapRequestBuilder) ((MapRequestManager) com.bumptech.glide.Glide.with(
                        ApplicationController.instance.getApplicationContext())).asBitmap()
                        .load(destination.mediaUrl + "&thumbnail_size=small"))
                        .into(new GarveTorPhotoTarget(view, 0));
            } catch (Exception ex) {
                Log.e(GarveTorViewHolder.class.getName(), "Error when loading image from url " + destination.mediaUrl, ex);
            }
        }

        // The new listener replaces the one from the previous bind, so the menu always acts on the
        // current item.
        menuButton.setOnClickListener(v -> {
              PopupMenu popup = new PopupMenu(menuButton.getContext(), menuButton);
              popup.inflate(R.menu.menu_digitheme_details);
              popup.setOnMenuItemClickListener(this);
              popup.show();
        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Menu ids map to callbacks as follows: directions to onDetailsRequested, open details to
        // onSignupRequested (the same call as a row tap), navigate to onOpenRequested, go to to
        // onWithdrawRequested, zoom to route to onShareRequested, and check in to
        // onDeleteRequested.
        if (item.getItemId() == R.id.action_directions)
        {
            navigator.onDetailsRequested(this.item);
        } else if (item.getItemId() == R.id.action_open_details)
        {
            navigator.onSignupRequested(this.item);
        } else if (item.getItemId() == R.id.action_navigate)
        {
            navigator.onOpenRequested(this.item);
        } else if (item.getItemId() == R.id.action_go_to)
        {
            navigator.onWithdrawRequested(this.item);
        } else if (item.getItemId() == R.id.action_zoom_to_route)
        {
            navigator.onShareRequested(this.item);
        } else if (item.getItemId() == R.id.action_check_in)
        {
            navigator.onDeleteRequested(this.item);
        }

        // Every pick, matched or not, is reported as consumed.
        return true;
    }
}
