/*
 * Click handler for IconGridDialog buttons. Mode 0 only dismisses the grid. Any other mode takes
 * the first checked IconSelectView, stores its index in the PoiCategoryDialog held in the owner's
 * svgCache, and sets that dialog's icon button. It then closes the grid.
 */
package app.dialog;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import no.soldetec.ApplicationController;
import no.soldetec.ui.views.IconSelectView;
import w7.DisplayUtils;

public final class IconPickListener implements View.OnClickListener {
    public final IconGridDialog owner;
    public int mode;
    
    public IconPickListener(IconGridDialog owner) {
        this(owner, 0);
    }
    
    public IconPickListener(IconGridDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    /**
     * The Object argument is ignored. It only selects mode 1, the apply behaviour.
     */
    public IconPickListener(IconGridDialog owner, Object unused) {
        this(owner, 1);
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
            
                this.owner.dismiss();
    
                break;
            default:
                IconSelectView selectedIcon = null;
                
                // Only the first checked view counts. If none is checked, a toast is shown and the
                // grid stays open.
                for (Object item : owner.iconViews) {
                    IconSelectView iv = (IconSelectView) item;
                    if (iv.isChecked()) {
                        selectedIcon = iv;
                        break;
                    }
                }
                
                if (selectedIcon == null)
                    Toast.makeText(owner.getContext(), "Du må velge en stil på kategorien", Toast.LENGTH_LONG).show();
                else {
                    IconHost svgUpdater = owner.svgCache;
                    
                    int id = selectedIcon.getIcon();
                    Bitmap bitmap = selectedIcon.getBitmap();
                    // The view's tag must be an Integer holding its index, which becomes the
                    // category dialog's iconIndex.
                    int index = (Integer) selectedIcon.getTag();
                    
                    // svgCache must be a PoiCategoryDialog, because it is cast to one here.
                    PoiCategoryDialog fragment = (PoiCategoryDialog) svgUpdater;
                    fragment.iconIndex = index;
                    
                    // Without a bitmap, the drawable resource gets explicit bounds from the
                    // dialog's dp size converted to pixels. For TrackStyleDefaults that size is 64
                    // by 32 dp.
                    if (bitmap == null) {
                        Drawable d = fragment.getResources().getDrawable(id, null);
                        d.setBounds(0, 0, (int) DisplayUtils.dpToPx(fragment.getIconWidthDp(), ApplicationController.instance.getApplicationContext()), (int) DisplayUtils.dpToPx(fragment.getIconHeightDp(), ApplicationController.instance.getApplicationContext()));
                        fragment.iconButton.setIcon(d);
                    }
                    else
                        fragment.iconButton.setIcon(new BitmapDrawable(fragment.getResources(), bitmap));
    
                    owner.dismiss();
                }
                
                break;
        }
    }
}
