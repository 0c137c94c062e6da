/*
 * Plain holder whose view fields start null and are filled by
 * PendingCheckInAdapter.onCreateViewHolder right after construction, so they must not be read
 * before that.
 */
package app.garvetor;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class PendingCheckInViewHolder extends RecyclerView.ViewHolder {

    public TextView destinationNameText;
    public TextView nicknameText;
    public TextView visitedTimeText;
    public TextView errorText;
    public ImageView stateImage;
    public ProgressBar progressBar;

    public PendingCheckInViewHolder(View view){
        super(view);
    }
}
