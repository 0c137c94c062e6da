/*
 * RecyclerView adapter for a dialog's item list. It reads items, colors, text style and selection
 * from the owner's builder on every bind, so changes show once rows are rebound.
 * onCreateViewHolder inflates layoutRes, sets the row selector and builds a SelectionViewHolder,
 * which sends clicks to listener. onBindViewHolder sets the control by list type, then the title,
 * the gravity and the order of control and title for the layout direction.
 */
package app.selection;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import compat.ColorHelper;

import java.util.ArrayList;

import no.soldetec.norgeskart.R;

import util.CategoryUtil;

public final class SelectionAdapter extends RecyclerView.Adapter {

    /**
     * Source of items, selection state and builder settings for every row.
     */
    public final AlertDialogWrapper owner;
    public final int layoutRes;
    /**
     * Captured once from builder.itemsGravity; later builder changes do not reach this adapter.
     */
    public final ItemGravity gravity;
    /**
     * Rows ignore clicks while this is null, and the holder casts it to AlertDialogWrapper.
     */
    public ItemClickListener listener;

    public SelectionAdapter(AlertDialogWrapper alertDialogWrapper, int layoutRes) {
        this.owner = alertDialogWrapper;
        this.layoutRes = layoutRes;
        this.gravity = alertDialogWrapper.builder.itemsGravity;
    }

    @Override
    public final int getItemCount() {
        ArrayList<CharSequence> arrayList = owner.builder.items;
        // A null item list counts as zero rows.
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup recyclerView, int viewType) {
        View itemView = LayoutInflater.from(recyclerView.getContext()).inflate(this.layoutRes, recyclerView, false);
        AlertDialogWrapper dialog = owner;
        AlertDialogBuilder alertDialogBuilder = dialog.builder;
        alertDialogBuilder.getClass();
        // The selector comes from the builder's context first; the dialog's own context is the
        // fallback when that resolves to null.
        Drawable drawable = ColorHelper.resolveDrawable(alertDialogBuilder.context, R.attr.md_list_selector);
        if (drawable == null) {
            drawable = ColorHelper.resolveDrawable(dialog.getContext(), R.attr.md_list_selector);
        }
        itemView.setBackground(drawable);
        return new SelectionViewHolder(itemView, this);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        SelectionViewHolder viewHolder = (SelectionViewHolder) holder;
        View view = viewHolder.itemView;
        this.owner.builder.getClass();
        int normalColor = this.owner.builder.itemColor;
        viewHolder.itemView.setEnabled(true);
        // Ordinal 1 binds a radio button and 2 a checkbox; any other value leaves the control
        // untouched.
        switch (CategoryUtil.ordinal(this.owner.listType)) {
            case 1: {
                RadioButton radioButton = (RadioButton) viewHolder.control;
                AlertDialogBuilder builder = this.owner.builder;
                // Only the row whose index equals selectedIndex is checked.
                boolean checked = builder.selectedIndex == index;
                int color = builder.widgetColor;
                // disabled tint: dark or light depending on the primary text color
                int disabled = ColorHelper.adjustAlpha(ColorHelper.isColorDark(ColorHelper.resolveColor(android.R.attr.textColorPrimary, 0, radioButton.getContext())) ? -16777216 : -1, 0.3f);
                // Both enabled states get their own color: unchecked uses colorControlNormal and
                // checked uses widgetColor. Both disabled states share the low-alpha tint.
                int[][] states = new int[][]{
                    {android.R.attr.state_enabled, -android.R.attr.state_checked},
                    {android.R.attr.state_enabled, android.R.attr.state_checked},
                    {-android.R.attr.state_enabled, -android.R.attr.state_checked},
                    {-android.R.attr.state_enabled, android.R.attr.state_checked}};
                int[] colors = new int[]{ColorHelper.resolveColor(R.attr.colorControlNormal, 0, radioButton.getContext()), color, disabled, disabled};
                radioButton.setButtonTintList(new ColorStateList(states, colors));
                radioButton.setChecked(checked);
                radioButton.setEnabled(true);
                break;
            }
            case 2: {
                ((CheckBox)viewHolder.control).setChecked(this.owner.selectedIndices.contains(index));
                CheckBox checkBox = (CheckBox)viewHolder.control;
                this.owner.builder.getClass();
                int color = this.owner.builder.widgetColor;
                ColorHelper.setTint(checkBox, color);
                viewHolder.control.setEnabled(true);
            }
        }
        // index must lie within items. getItemCount() reports the same list size.
        viewHolder.titleView.setText(this.owner.builder.items.get(index));
        viewHolder.titleView.setTextColor(normalColor);
        AlertDialogWrapper.applyTextStyle(viewHolder.titleView, this.owner.builder.textStyle);
        ((LinearLayout)(ViewGroup)view).setGravity(this.gravity.getGravityInt() | 16);
        // Reordering only applies to rows with exactly two children. END in a left-to-right layout
        // moves a leading control after the title, and START in a right-to-left layout (direction
        // 1) moves a trailing control before it.
        if (((ViewGroup)view).getChildCount() == 2) {
            ItemGravity gravity = this.gravity;
            if (gravity == ItemGravity.END && this.owner.builder.context.getResources().getConfiguration().getLayoutDirection() != 1 && ((ViewGroup)view).getChildAt(0) instanceof CompoundButton) {
                CompoundButton compoundButton = (CompoundButton)((ViewGroup)view).getChildAt(0);
                ((ViewGroup)view).removeView(compoundButton);
                TextView textView = (TextView)((ViewGroup)view).getChildAt(0);
                ((ViewGroup)view).removeView(textView);
                // The title's left and right padding are swapped to follow its new side; left 16
                // and right 0 become left 0 and right 16.
                textView.setPadding(textView.getPaddingRight(), textView.getPaddingTop(), textView.getPaddingLeft(), textView.getPaddingBottom());
                ((ViewGroup)view).addView(textView);
                ((ViewGroup)view).addView(compoundButton);
            } else if (gravity == ItemGravity.START && this.owner.builder.context.getResources().getConfiguration().getLayoutDirection() == 1 && ((ViewGroup)view).getChildAt(1) instanceof CompoundButton) {
                CompoundButton compoundButton = (CompoundButton)((ViewGroup)view).getChildAt(1);
                ((ViewGroup)view).removeView(compoundButton);
                TextView textView = (TextView)((ViewGroup)view).getChildAt(0);
                ((ViewGroup)view).removeView(textView);
                // The same padding swap, mirrored for the start-side move.
                textView.setPadding(textView.getPaddingRight(), textView.getPaddingTop(), textView.getPaddingLeft(), textView.getPaddingBottom());
                ((ViewGroup)view).addView(compoundButton);
                ((ViewGroup)view).addView(textView);
            }
        }
        this.owner.builder.getClass();
        // The control's own background is cleared, leaving the row selector set in onCreateViewHolder as the only
        // one.
        if (((ViewGroup)view).getChildCount() == 2) {
            if (((ViewGroup)view).getChildAt(0) instanceof CompoundButton) {
                ((ViewGroup)view).getChildAt(0).setBackground(null);
                // Returning here means only one control background is cleared, even if both
                // children were CompoundButtons.
                return;
            }
            if (((ViewGroup)view).getChildAt(1) instanceof CompoundButton) {
                ((ViewGroup)view).getChildAt(1).setBackground(null);
            }
        }
    }
}
