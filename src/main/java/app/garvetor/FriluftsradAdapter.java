/*
 * Shows one row per friluftsråd uuid. Each bind looks the uuid up in the "garvetor_friluftsraad"
 * registrations and stores the found record, or null, in the CouncilViewHolder. It then sets the
 * name from "navn" and starts a medium thumbnail load from the record's "thumbnail" value; a
 * missing record gives an error row instead.
 */
package app.garvetor;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.layers.MapRequestBuilder;
import app.layers.MapRequestManager;
import app.storage2.RegistrationsDao;
import util.StringUtils;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Record;
import no.soldetec.norgeskart.R;

/**
 * Adapter for friluftsrad rows. It has no constructor, so items and listener must be assigned
 * before the list is shown, or getItemCount() throws on null items.
 */
public final class FriluftsradAdapter extends RecyclerView.Adapter {

    public ArrayList items;
    public CouncilListener listener;

    static {
        new SimpleDateFormat("d. MMM yyyy");
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int i) { return 0; }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        CouncilViewHolder councilViewHolder = (CouncilViewHolder) viewHolder;
        // Items are uuid strings. The lookup quotes them as GarvetorAdapter does, doubling single
        // quotes.
        String friluftUuid = (String) this.items.get(i);
        // The lookup runs again on every bind, including when rows are recycled.
        RegistrationsDao dao = RegistrationsDao.getDao("garvetor_friluftsraad");
        // For example, a uuid a'b yields the filter uuid='a''b', and a null item becomes the text
        // "null" through String.valueOf.
        Record record = dao.findFirstRecord("uuid='"+ String.valueOf(friluftUuid).replace("'", "''") + "'");
        ImageView imgCount = councilViewHolder.photoView;
        ImageView loadingImageView = councilViewHolder.loadingView;
        TextView textView = councilViewHolder.titleView;
        // The record is stored even when null, because CouncilViewHolder.onClick returns early on
        // a null record.
        councilViewHolder.record = record;
        if (record != null) {
            String title = record.getString("navn");
            textView.setText(title);
            // The record's "thumbnail" value is added to the download URL as it is, and the medium
            // size parameter is added when the load starts.
            String downloadUrl = "https://media.example/WebServices/generic/Media.asmx/Download?uuid=" + councilViewHolder.record.getString("thumbnail");
            // Variant 1 behaves like 0 in SingleViewThumbnailTarget. If starting the load throws, the error
            // is only logged and the previous image stays.
            try {
                ((MapRequestBuilder) ((MapRequestManager) Glide.with(ApplicationController.instance.getApplicationContext()))
                        .getMapRequestBuilder()
                        .load(downloadUrl + "&thumbnail_size=medium"))
                        .into(new SingleViewThumbnailTarget(loadingImageView, imgCount, 1));
            } catch (Exception e) {
                Log.e(CouncilViewHolder.class.getName(), "Error when loading image from url " + downloadUrl, e);
            }
        }
        else {
            // A missing record shows the councils error title, clears the photo and shows the
            // placeholder, and the holder's record stays null.
            textView.setText(R.string.unexpected_error_councils);
            imgCount.setImageBitmap(null);
            loadingImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup recyclerView, int i) {
        View rowInflate = StringUtils.inflate(recyclerView, R.layout.row_garvetor_friluftsrad, recyclerView, false);
        // The listener is read when the holder is created, so assigning a new listener later does
        // not reach existing holders.
        CouncilViewHolder holder = new CouncilViewHolder(rowInflate, this.listener);
        return holder;
    }
}
