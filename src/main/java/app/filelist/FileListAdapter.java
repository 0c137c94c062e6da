/*
 * Renders File entries as list rows with an icon, name, size and date. Rows come from ArrayAdapter
 * and are then filled in per item. The public icon, date format, selection map and filter fields
 * are read on each getView call, so callers must assign them before the list is first drawn.
 * Selection is looked up by each file's hashCode, the same value getItemId returns.
 */
package app.filelist;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import no.soldetec.norgeskart.R;

public final class FileListAdapter extends ArrayAdapter
{
    public Drawable fileIcon;
    public Drawable folderIcon;
    public SimpleDateFormat dateFormat;
    public Stack history;
    /**
     * Keyed by File.hashCode(); any non-null entry marks that row as selected.
     */
    public SparseArray selectionMap;
    /**
     * Applied to the backgrounds of selected rows and cleared from all other rows.
     */
    public PorterDuffColorFilter hiddenFilter;

    public FileListAdapter(Context context, int resource, int textViewResourceId, List objects)
    {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are the file's hashCode. An out-of-range position falls back to the first item's id,
        // and an empty list gives 0.
        try {
            File f = (File)getItem(position);
            return f.hashCode();
        } catch (IndexOutOfBoundsException e)
        {
            try {
                File f = (File)getItem(0);
                return f.hashCode();
            } catch (IndexOutOfBoundsException e2)
            {
                return 0;
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final File file = (File)getItem(position);
        // Null items get the plain ArrayAdapter row, without the icon, size or date setup.
        if (file == null)
            return super.getView(position, convertView, parent);

        boolean checkboxState = false;
        if (selectionMap.get(file.hashCode()) != null)
            checkboxState = true;

        View view = super.getView(position, convertView, parent);
        ViewGroup vg = (ViewGroup)view;
        TextView textView = (TextView)vg.findViewById(R.id.text);
        TextView sizeTextView = (TextView)vg.findViewById(R.id.txt_size);
        TextView dateTextView = (TextView)vg.findViewById(R.id.txt_date);
        // A recycled row may have had its date hidden, so the date is made visible again before
        // the checks below.
        dateTextView.setVisibility(View.VISIBLE);

        textView.setText(file.getName());

        Drawable icon = null;
        if (file.isDirectory()) {
            // newDrawable gives each row its own instance, so the mutate and tint further down
            // affect only this row's icon.
            icon = folderIcon.getConstantState().newDrawable();
            sizeTextView.setText("");
            // A lastModified of 0 hides the date; ParentDirectoryFile always returns 0, so its row
            // shows no date.
            if (file.lastModified() != 0)
                dateTextView.setText(dateFormat.format(new Date(file.lastModified())));
            else
                dateTextView.setVisibility(View.GONE);
        } else {
            icon = fileIcon.getConstantState().newDrawable();

            long length = file.length();
            int div = 0;
            // Files of up to 1024 bytes are shown as 0 KB
            float s = 0;
            // Example: 3,145,728 bytes gives 3072 KB, which is over 1024, so it becomes 3 MB with
            // div 2. 1536 bytes gives 1.5 KB with div 1.
            if (length > 1024) {
                s = length / 1024f;
                if (s > 1024) {
                    s = s / 1024;
                    if (s > 1024) {
                        s = s / 1024;
                        div = 3;
                    } else {
                        div = 2;
                    }
                } else {
                    div = 1;
                }
            }

            // At most one decimal digit is shown, so 1.5 prints as "1.5" and 3.0 prints as "3".
            DecimalFormat d = new DecimalFormat("###.#");
            String ext = "";
            switch (div) {
                case 0: ext = " KB"; break;
                case 1: ext = " KB"; break;
                case 2: ext = " MB"; break;
                case 3: ext = " GB"; break;
            }

            sizeTextView.setText(String.valueOf(d.format(s) + ext));

            dateTextView.setText(dateFormat.format(new Date(file.lastModified())));
        }

        if (file.isHidden())
        {
            PorterDuffColorFilter cf = new PorterDuffColorFilter(0x80ffffff, PorterDuff.Mode.SRC_ATOP);
            icon.mutate().setColorFilter(cf);
        }

        textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        View root = vg.findViewById(R.id.root);
        // Recycled rows keep their background, so it is set only when missing. The filter must
        // then be cleared, or a previous selection tint would remain.
        if(root.getBackground()==null)
            root.setBackgroundResource(R.color.li_row_background);
        if(!checkboxState)
            root.getBackground().clearColorFilter();
        else
            root.getBackground().setColorFilter(hiddenFilter);

        return vg;
    }


    @Override
    public boolean isEmpty()
    {
        // A list holding only the parent-directory entry counts as empty even though getCount
        // returns 1.
        return getCount() == 0 || (getCount() == 1 && getItem(0) instanceof ParentDirectoryFile);
    }
}
