/*
 * One adapter serving two lists, with mode fixed by whichever constructor is used. Mode 0 shows
 * competition results (ConfigValues items) and builds, once at construction, a list of family
 * member nicknames so that matching rows are drawn bold in primary blue; mode 1 shows
 * LivePointService rows with optional name, description and uri lines and a menu button. The
 * source field holds what each mode needs, and both onCreateViewHolder and onBindViewHolder switch
 * on mode, so holders and item classes must match it.
 */
package app.garvetor;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.list.LivePointServicesScreen;
import app.list.LocationRowHolder;
import app.storage.FamilyDao;
import app.storage.FamilyMember;
import app.storage2.LivePointService;
import app.theme2.MapColors;
import util.StringUtils;
import no.soldetec.norgeskart.R;
import garvetor.ConfigValues;

public final class ResultsAdapter extends RecyclerView.Adapter {

    public ArrayList items;
    /**
     * 0 for competition results, 1 for live point services; set only in the constructors.
     */
    public final int mode;
    /**
     * A LivePointServicesScreen in mode 1 and an ArrayList of nicknames in mode 0; the cast in
     * onBindViewHolder relies on this pairing.
     */
    public final Object source;

	public ResultsAdapter(LivePointServicesScreen source, ArrayList items) {
        mode = 1;
        this.items = items;
        this.source = source;
	}

    public ResultsAdapter(ArrayList items) {
        mode = 0;
        source = new ArrayList<String>();
        this.items = items;
        // The nickname list is a snapshot taken here, so members added later are not highlighted
        // until a new adapter is built.
        for (FamilyMember member : FamilyDao.getInstance().findMembers(null)) {
            ((ArrayList<String>)source).add(member.nickname);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type is used: mode, not position, decides the layout.
        return 0;
    }

    @Override
    public int getItemCount() {
        // Both modes count the items the same way.
        switch (mode){
            case 0:
                return items.size();
            default:
                return items.size();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        switch (mode){
            case 0:
                {
                    ConfigValues item = (ConfigValues) items.get(i);

                    // contains compares with equals, so a nickname that differs only in case or
                    // spacing is not highlighted.
                    boolean isMine = ((ArrayList<String>)source).contains(item.text);

                    CompetitionResultViewHolder vh = (CompetitionResultViewHolder) holder;

                    TextView placeText = vh.placeText;
                    TextView nickNameText = vh.nickNameText;
                    TextView pointsText = vh.pointsText;
                    // Both branches set colour and typeface, since a recycled row may have been
                    // highlighted before.
                    if (isMine) {
                        int highlightColor = MapColors.primaryBlue;
                        placeText.setTextColor(highlightColor);
                        nickNameText.setTextColor(highlightColor);
                        pointsText.setTextColor(highlightColor);
                        placeText.setTypeface(null, Typeface.BOLD);
                        nickNameText.setTypeface(null, Typeface.BOLD);
                        pointsText.setTypeface(null, Typeface.BOLD);

                    } else {
                        placeText.setTypeface(null, Typeface.NORMAL);
                        nickNameText.setTypeface(null, Typeface.NORMAL);
                        pointsText.setTypeface(null, Typeface.NORMAL);
                        int lineColor = MapColors.blackText;
                        placeText.setTextColor(lineColor);
                        nickNameText.setTextColor(lineColor);
                        pointsText.setTextColor(lineColor);
                    }
                    // The place column shows limit followed by a dot, so 3 becomes "3.".
                    placeText.setText(item.limit + ".");

                    nickNameText.setText(item.text);
                    // Points come from scale when it is non-null, otherwise from sortOrder; string
                    // concatenation formats either value.
                    if (item.scale != null)
                        pointsText.setText(item.scale + "");
                    else
                        pointsText.setText(item.sortOrder + "");
                }
                break;
            default:
                {
                    LocationRowHolder h = (LocationRowHolder) holder;
                    LivePointService service = (LivePointService)items.get(i);


                    // Each optional field is cleared and hidden when null, so recycled rows do not
                    // show a previous service's text and the row collapses around missing lines.
                    if(service.name != null) {
                        h.nameView.setText(service.name);
                        h.nameView.setVisibility(View.VISIBLE);
                    }
                    else {
                        h.nameView.setText("");
                        h.nameView.setVisibility(View.GONE);
                    }

                    if(service.description != null) {
                        h.descriptionView.setText(service.description);
                        h.descriptionView.setVisibility(View.VISIBLE);
                    }
                    else {
                        h.descriptionView.setText("");
                        h.descriptionView.setVisibility(View.GONE);
                    }

                    if(service.uri != null) {
                        h.uriView.setText(service.uri);
                        h.uriView.setVisibility(View.VISIBLE);
                    }
                    else {
                        h.uriView.setText("");
                        h.uriView.setVisibility(View.GONE);
                    }

                    h.menuButton.setOnClickListener(new androidx.appcompat.widget.c_2(14, h.owner, service));
                }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (mode) {
            case 0:{
                View view = StringUtils.inflate(parent, R.layout.row_garvetor_competition_result, parent, false);
                CompetitionResultViewHolder holder = new CompetitionResultViewHolder(view);
                return holder;
            }
            default:
                // LocationRowHolder receives this adapter along with the inflated live point
                // service row.
                return new LocationRowHolder(this, StringUtils.inflate(parent, R.layout.row_live_point_services, parent, false));
        }

    }

}
