package androidx.appcompat.widget;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The app's touch listeners (not an AppCompat class); kind tells which view is touched.
 */
public final class OwnerTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object owner;

    public OwnerTouchListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            case 1:
                // The onboarding pager takes no swipes: pages change only from its buttons.
                return true;
            case 2: {
                // A tap on the search field's end icon (the clear button) empties the field;
                // other touches go to the field itself.
                TextView field = (TextView) view;
                Drawable end = field.getCompoundDrawables()[2];
                if (end != null && event.getAction() == MotionEvent.ACTION_UP
                        && event.getX() >= field.getWidth() - field.getPaddingRight() - end.getIntrinsicWidth()) {
                    field.setText("");
                    return true;
                }
                return false;
            }
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
