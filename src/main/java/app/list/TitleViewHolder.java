/*
 * Binds a header row in the map layer list from a TitleInfoItem: the title is always set, and the
 * subtitle is shown only when present.
 */
package app.list;

import android.view.View;
import android.widget.TextView;

public final class TitleViewHolder extends MapListItemHolder {
    public TextView titleText;
    public TextView subtitleText;

    public TitleViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void bind(MapListAdapter presenter, InfoItem item) {
        // The item must be a TitleInfoItem, or the cast throws.
        TitleInfoItem titleInfoItem = (TitleInfoItem) item;
        String title = titleInfoItem.title;
        this.titleText.setText(title);
        TextView desc = this.subtitleText;
        String subtitle = titleInfoItem.description;
        // A null description hides the subtitle view, so a recycled row never shows a stale
        // subtitle.
        if (subtitle != null) {
            desc.setText(subtitle);
            desc.setVisibility(View.VISIBLE);
            return;
        }
        desc.setVisibility(View.GONE);
    }
}
