/*
 * Row view holder for one competition. The constructor looks up the row views once and makes the
 * row clickable. bind fills the views from a Competition and keeps it, and a click hands that
 * competition to the listener's onItemChosen. National and company competitions are filled
 * differently from ordinary ones.
 */
package app.garvetor;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.util.Date;

import app.layers.MapRequestBuilder;
import app.layers.MapRequestManager;
import app.storage.GarveTorCredentialsDao;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import tours.Competition;

public final class CompetitionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Null until bind is first called.
     */
    public Competition competition;
    public final ItemActionListener listener;
    public final TextView titleView;
    public final TextView periodView;
    public final TextView joinedView;
    public final ImageView photoView;
    public final ImageView loadingView;

    public CompetitionViewHolder(View view, ItemActionListener itemActionListener) {
        super(view);
        this.listener = itemActionListener;
        this.titleView = (TextView)view.findViewById(R.id.titleTV);
        this.periodView = (TextView)view.findViewById(R.id.periodTV);
        this.joinedView = (TextView)view.findViewById(R.id.joinedTV);
        this.photoView = (ImageView)view.findViewById(R.id.photoImageView);
        this.loadingView = (ImageView)view.findViewById(R.id.loadingImageView);
        ImageView menuButton = (ImageView)view.findViewById(R.id.menuButton);
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // Reports a choice only when the clicked view is the row itself.
        if (view == this.itemView) {
            this.listener.onItemChosen(this.competition);
        }
    }

    public final void bind(Competition competition) {
        this.competition = competition;
        // True when the competition is national or company, because the ternary yields false only
        // when both flags are false.
        boolean hoHasCompetition = !competition.national && !competition.company? false : true;
        ImageView imgCount = this.photoView;
        ImageView imgLdView = this.loadingView;
        TextView txtDate = this.periodView;
        TextView subTurnerCount = this.joinedView;
        // National and company competitions only show the period, and the sign-up label only when logged in
        if(hoHasCompetition) {
            // Without stored credentials the label is hidden with INVISIBLE, so it still keeps its
            // layout space.
            if (GarveTorCredentialsDao.getInstance().loadCredentials() == null) {
                subTurnerCount.setVisibility(View.INVISIBLE);
            } else {
                subTurnerCount.setVisibility(View.VISIBLE);
            }
            // In this branch the period is written only when both dates exist; otherwise the text
            // view keeps what it held before.
            if (competition.startDate != null && competition.endDate != null) {
                DateFormat formatter = GarvetorAdapter.DATE_FORMAT;
                // Dates are millisecond Longs formatted with GarvetorAdapter.DATE_FORMAT, so the
                // text is two "d. MMM yyyy" values joined by " - ".
                txtDate.setText(formatter.format(new Date(competition.startDate.longValue())) + " - " + formatter.format(new Date(competition.endDate.longValue())));
            }
        } else {
            this.titleView.setText(competition.title);
            // There are four cases: both dates give "start - end", only a start gives "start - ",
            // only an end gives " - end", and neither gives " - ", so the text is always replaced.
            if (competition.startDate != null && competition.endDate != null) {
                DateFormat formatter = GarvetorAdapter.DATE_FORMAT;
                txtDate.setText(formatter.format(new Date(competition.startDate.longValue())) + " - " + formatter.format(new Date(competition.endDate.longValue())));
            } else if (competition.startDate != null) {
                DateFormat formatter = GarvetorAdapter.DATE_FORMAT;
                txtDate.setText(formatter.format(new Date(competition.startDate.longValue())) + " - ");
            } else if (competition.endDate != null) {
                DateFormat formatter = GarvetorAdapter.DATE_FORMAT;
                txtDate.setText(" - " + formatter.format(new Date(competition.endDate.longValue())));
            } else {
                txtDate.setText(" - ");
            }

            // Joined competitions get the signed-up text in the theme accent color and others get
            // the not-signed-up text in grey; both branches set text and color, so a reused row
            // shows nothing left over.
            if (competition.joined) {
                subTurnerCount.setText(R.string.signedUp);
                subTurnerCount.setTextColor(ApplicationController.instance.getResources().getColor(R.color.theme_accent));
            } else {
                subTurnerCount.setText(R.string.notSignedUp);
                subTurnerCount.setTextColor(ApplicationController.instance.getResources().getColor(R.color.md_grey_500));
            }

            String mediaUrl = competition.mediaUrl;
            if (mediaUrl != null) {
                // Starting the load, including the cast to MapRequestManager, can throw; the error
                // is then only logged and the row keeps its previous image.
                try {
                    ((MapRequestBuilder) ((MapRequestManager) Glide.with(ApplicationController.instance.getApplicationContext()))
                            .getMapRequestBuilder()
                            .load(mediaUrl + "&thumbnail_size=small"))
                            .into(new SingleViewThumbnailTarget(imgLdView, imgCount, 0));
                } catch (Exception e) {
                    Log.e(CompetitionViewHolder.class.getName(), "Error when loading image from url " + mediaUrl, e);
                }
            } else {
                // Without a media URL the photo is cleared and the loading placeholder is shown
                // again, so a reused row drops its old picture.
                imgCount.setImageBitmap(null);
                imgLdView.setVisibility(View.VISIBLE);
            }
        }
    }
}
