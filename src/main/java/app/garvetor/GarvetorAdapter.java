/*
 * Lists competitions and, when uuid is set, puts one friluftsråd row before them at position 0.
 * View types are 0 for national, 1 for company, 2 for other competitions and 3 for the friluftsråd
 * row. onCreateViewHolder picks a layout per type, and onBindViewHolder either loads the
 * friluftsråd record or hands a Competition to CompetitionViewHolder.bind, shifting the index past
 * the extra row. The static DATE_FORMAT is also read by CompetitionViewHolder.
 */
package app.garvetor;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.layers.MapRequestBuilder;
import app.layers.MapRequestManager;
import app.storage2.RegistrationsDao;
import util.StringUtils;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Record;
import no.soldetec.norgeskart.R;
import tours.Competition;

public final class GarvetorAdapter extends RecyclerView.Adapter {

    /**
     * One formatter shared by every user of the class; its time zone is set by the constructor.
     */
    public static final SimpleDateFormat DATE_FORMAT;
    public final ItemActionListener listener;
    public final ArrayList items;
    /**
     * When non-null, adds the extra friluftsråd row and decides which record it shows.
     */
    public String uuid;

    static {
        DATE_FORMAT = new SimpleDateFormat("d. MMM yyyy");
    }

    public GarvetorAdapter(ArrayList competitions, ItemActionListener listener) {
        this.items = competitions;
        this.listener = listener;
        // Each construction sets the time zone of the shared static formatter, so it applies to
        // every period formatted afterwards.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
    }

    @Override
    public final int getItemCount() {
        String uuid = this.uuid;
        List list = this.items;
        if (uuid == null) {
            return list.size();
        }
        // For example, 3 competitions with uuid set give 4 rows: the friluftsråd row followed by
        // the competitions.
        return list.size() + 1;
    }

    @Override
    public final int getItemViewType(int i) {
        // Without the extra row the flags choose the layout, with national checked first; with it,
        // every competition uses type 2 and only position 0 gets type 3.
        if (uuid == null) {
            Competition competition = (Competition)this.items.get(i);
            if(competition.national) {
                return 0;
            } else if(competition.company) {
                return 1;
            } else {
                return 2;
            }
        } else {
            if (i == 0) {
                return 3;
            }
            return 2;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Dispatches on the holder's own view type, which matches the type returned for this
        // position.
        if (viewHolder.getItemViewType() == 3) {
            FriluftsradViewHolder friluftsradViewHolder = (FriluftsradViewHolder)viewHolder;
            String friluftUuid = this.uuid;
            RegistrationsDao dao = RegistrationsDao.getDao("garvetor_friluftsraad");
            // uuid is non-null here, since type 3 only exists when it is set; single quotes are
            // doubled for the filter.
            Record record = dao.findFirstRecord("uuid='"+ String.valueOf(friluftUuid).replace("'", "''") + "'");
            ImageView imgCount = friluftsradViewHolder.photoImage;
            ImageView loadingImageView = friluftsradViewHolder.loadingImage;
            friluftsradViewHolder.record = record;
            if (record != null) {
                String title = record.getString("navn");
                friluftsradViewHolder.titleText.setText(title);
                String downloadUrl = "https://media.example/WebServices/generic/Media.asmx/Download?uuid=" + friluftsradViewHolder.record.getString("thumbnail");
                try {
                    ((MapRequestBuilder) ((MapRequestManager) Glide.with(ApplicationController.instance.getApplicationContext()))
                            .getMapRequestBuilder()
                            .load(downloadUrl+"&thumbnail_size=medium"))
                            .into(new SingleViewThumbnailTarget(loadingImageView, imgCount, 0));
                } catch (Exception e) {
                    // If starting the load throws, the photo is cleared and the placeholder shown
                    // before the error is logged.
                    imgCount.setImageBitmap(null);
                    loadingImageView.setVisibility(View.VISIBLE);
                    Log.e(FriluftsradViewHolder.class.getName(), "Error when loading image from url " + downloadUrl, e);
                }
            } else {
                imgCount.setImageBitmap(null);
                loadingImageView.setVisibility(View.VISIBLE);
            }
        } else {
            String uuid = this.uuid;
            List list = this.items;
            // With the extra row, position i shows item i - 1; for example, position 1 shows the
            // first competition.
            if (uuid == null) {
                ((CompetitionViewHolder)viewHolder).bind((Competition)list.get(i));
            } else {
                ((CompetitionViewHolder)viewHolder).bind((Competition)list.get(i - 1));
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup recyclerView, int i) {
        ItemActionListener listener = this.listener;
        // Types 0, 1 and 2 share CompetitionViewHolder with different layouts, and any other type
        // gets the friluftsråd layout.
        if(i == 0) {
            View rowInflate = StringUtils.inflate(recyclerView, R.layout.row_garvetor_competition_national, recyclerView, false);
            CompetitionViewHolder holder = new CompetitionViewHolder(rowInflate, listener);
            return holder;
        } else if(i == 1) {
            View rowInflate = StringUtils.inflate(recyclerView, R.layout.row_garvetor_competition_company, recyclerView, false);
            CompetitionViewHolder holder = new CompetitionViewHolder(rowInflate, listener);
            return holder;
        } else if(i == 2) {
            View rowInflate = StringUtils.inflate(recyclerView, R.layout.row_garvetor_competition, recyclerView, false);
            CompetitionViewHolder holder = new CompetitionViewHolder(rowInflate, listener);
            return holder;
        } else {
            View rowInflate = StringUtils.inflate(recyclerView, R.layout.row_garvetor_friluftsrad, recyclerView, false);
            FriluftsradViewHolder holder = new FriluftsradViewHolder(rowInflate, listener);
            return holder;
        }
    }
}
