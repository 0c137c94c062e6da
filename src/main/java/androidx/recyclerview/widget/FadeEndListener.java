package androidx.recyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.bratevel.LoginEmailDialog;

/**
 * The app's animator listener for a progress fade (not a RecyclerView class); kind tells which
 * owner it holds. Kind 3: LoginEmailDialog.showProgress, where the login status layout ends shown or
 * gone as show asks once its fade is over.
 */
public final class FadeEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object owner;
    public final boolean show;

    public FadeEndListener(Object owner, boolean show, int kind) {
        this.owner = owner;
        this.show = show;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (kind == 3) {
            ((LoginEmailDialog) owner).loginStatusLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
