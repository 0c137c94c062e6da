/*
 * A clickable drawer row of view type 1 with a title and an optional icon, bound onto a freshly
 * inflated or recycled item layout.
 */
package app.drawer;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import no.soldetec.norgeskart.R;

public final class DrawerItem extends DrawerEntry {
    public final String title;
    public final int iconRes;

    /**
     * Title-only row; icon resource 0 makes createView hide the icon.
     */
    public DrawerItem(String title) {
        super();

        this.iconRes = 0;
        this.title = title;
    }

    public DrawerItem(int iconRes, String title) {
        super();

        this.iconRes = iconRes;
        this.title = title;
    }

    public final int getViewType() {
        return 1;
    }

    public final View createView(Context context, View view) {
        if (view == null) {
            view = View.inflate(context, R.layout.drawer_item, null);
        }

        ImageView itemIcon = (ImageView) view.findViewById(R.id.itemIcon);

        int iconRes = this.iconRes;

        // A recycled view may come from a row with an icon, so both branches set visibility and
        // the icon is replaced rather than left over.
        if (iconRes != 0) {
            Object ignored = androidx.core.content.ContextCompat.class;
            itemIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, iconRes));
            itemIcon.setVisibility(View.VISIBLE);
        } else {
            itemIcon.setVisibility(View.GONE);
        }

        TextView itemTitle = (TextView) view.findViewById(R.id.itemTitle);

        itemTitle.setText(this.title);
        // Colour (opaque black) and a normal typeface are set on every bind, so a recycled view
        // never keeps other styling.
        itemTitle.setTextColor(0xff000000);
        itemTitle.setTypeface(null, Typeface.NORMAL);

        return view;
    }
}
