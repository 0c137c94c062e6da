/*
 * Shows pending check-ins as rows with destination, nickname, visit time and a state indicator.
 * Each bind picks one of three states: succeeded (tick icon and time) when succeeded is true and a
 * status exists whose operationType is not 3, failed (error icon) when a status message exists,
 * otherwise in progress (spinner and time). A second pass then shows any status message, in black
 * for that success case and red otherwise, and hides the time. Visibilities are set in each branch
 * so recycled rows do not keep an earlier state.
 */
package app.garvetor;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.storage.GarveTorPendingCheckIn;
import app.theme2.MapColors;
import util.StringUtils;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

public final class PendingCheckInAdapter extends RecyclerView.Adapter {

    /**
     * Shared static formatter with day, abbreviated month, year and 24-hour time, using the
     * default locale.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("d. MMM yyyy, HH:mm:ss");

    /**
     * Must be set before the adapter is attached; holds GarveTorPendingCheckIn objects.
     */
    public ArrayList items;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        PendingCheckInViewHolder vh = (PendingCheckInViewHolder) holder;
        GarveTorPendingCheckIn item = (GarveTorPendingCheckIn) items.get(i);
        String destinationName = item.destName;
        vh.destinationNameText.setText(destinationName);
        vh.nicknameText.setText(item.nickname);
        // Sets the message early; the block after the state branches sets it again and decides
        // whether it is visible.
        if (item.status != null) {
            vh.errorText.setText(item.status.messageText);
        }
        // A succeeded item counts as done only if it also has a status whose operationType is not
        // 3; with succeeded true but a null status, both conditions fail and the row shows as in
        // progress.
        if (item.succeeded && (item.status != null && item.status.operationType != 3)){
            vh.stateImage.setImageResource(R.drawable.ic_done_black_24dp);
            vh.stateImage.setVisibility(View.VISIBLE);
            vh.visitedTimeText.setVisibility(View.VISIBLE);
            // visitedTime is taken as epoch milliseconds, as java.util.Date expects.
            vh.visitedTimeText.setText(dateTimeFormat.format(new Date(item.visitedTime)));
            vh.progressBar.setVisibility(View.GONE);
            vh.errorText.setVisibility(View.GONE);
            Log.d("PendingCheckIn", "GarveTor: Success set for " + destinationName);
        }else if (item.status != null && item.status.messageText != null){
            vh.stateImage.setImageResource(R.drawable.ic_error_outline_black_24dp);
            vh.stateImage.setVisibility(View.VISIBLE);
            vh.progressBar.setVisibility(View.GONE);
            Log.d("PendingCheckIn", "GarveTor: Failed set for " + destinationName);
        }else {
            vh.progressBar.setVisibility(View.VISIBLE);
            vh.visitedTimeText.setVisibility(View.VISIBLE);
            vh.visitedTimeText.setText(dateTimeFormat.format(new Date(item.visitedTime)));
            vh.stateImage.setVisibility(View.GONE);
            vh.errorText.setVisibility(View.GONE);
            Log.d("PendingCheckIn", "GarveTor: In progress set for " + destinationName);
        }

        // Runs after the state branch and can override it: a succeeded item with operationType 3
        // and a message shows the error icon, a red message and no time.
        if (item.status != null && item.status.messageText != null){
            if (item.succeeded &&  item.status.operationType != 3) {
                vh.errorText.setTextColor(Color.BLACK);
            }else {
                vh.errorText.setTextColor(MapColors.red);
            }
            vh.errorText.setVisibility(View.VISIBLE);
            vh.errorText.setText(item.status.messageText);
            vh.visitedTimeText.setVisibility(View.GONE);
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = StringUtils.inflate(parent, R.layout.row_pending_check_in, parent, false);
        PendingCheckInViewHolder holder = new PendingCheckInViewHolder(view);

        holder.destinationNameText = view.findViewById(R.id.destinationNameTV);
        holder.nicknameText = view.findViewById(R.id.nicknameTV);
        holder.visitedTimeText = view.findViewById(R.id.visitedTimeTV);
        holder.errorText = view.findViewById(R.id.errorTV);
        holder.stateImage = view.findViewById(R.id.stateIV);
        holder.progressBar = view.findViewById(R.id.activityIndicator);

        // Tints the spinner with the theme accent colour, read from the application resources once
        // per holder.
        holder.progressBar.setProgressTintList(ColorStateList.valueOf(ApplicationController.instance.getResources().getColor(R.color.theme_accent)));

        return holder;
    }

}
