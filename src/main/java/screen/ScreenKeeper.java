package screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Keeps a card view on screen while it is wanted: shows it by sliding it up from below its own
 * height and hides it by sliding it back down, then GONE.
 */
public final class ScreenKeeper {

    private static final long DURATION_MS = 200L;

    public final View view;

    public ScreenKeeper(View view) {
        this.view = view;
    }

    public void show() {
        view.animate().cancel();
        int height = view.getMeasuredHeight();
        if (view.getVisibility() != View.VISIBLE) {
            view.setTranslationY(height);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().translationY(0.0F).setDuration(DURATION_MS).setListener(null).start();
    }

    public void hide() {
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int height = view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
        view.animate().translationY(height).setDuration(DURATION_MS).setListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    view.setVisibility(View.GONE);
                }
            }
        }).start();
    }

    /** Same as {@link #show()}. */
    public void acquire() {
        show();
    }

    /** Same as {@link #hide()}. */
    public void release() {
        hide();
    }
}
