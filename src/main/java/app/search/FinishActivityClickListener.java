/*
 * Closes the map activity when the view is clicked. Every kind value reaches the same finish call,
 * so kind only records which constructor built the listener.
 */
package app.search;

import android.view.View;

import no.soldetec.ui.activities.NewMapActivity;

public final class FinishActivityClickListener implements View.OnClickListener {
    public final NewMapActivity activity;
    public int kind = 0;

    public FinishActivityClickListener(NewMapActivity activity) {
        this.activity = activity;
    }

    public FinishActivityClickListener(NewMapActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * The marker argument is not stored; this constructor just sets kind to 1.
     */
    public FinishActivityClickListener(NewMapActivity activity, Object marker) {
        this.kind = 1;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.finish();
                break;
            default:
                this.activity.finish();
                break;
        }
    }
}
