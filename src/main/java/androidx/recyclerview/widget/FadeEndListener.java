package androidx.recyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.bratevel.LoginEmailDialog;

/**
 * The app's animator listener for a progress fade (not a RecyclerView class); e tells which
 * owner f is. Kind 3: LoginEmailDialog.showProgress, where the login status layout ends shown or
 * gone as g asks once its fade is over.
 */
public final class FadeEndListener extends AnimatorListenerAdapter {
    public final int e;
    public final Object f;
    public final boolean g;

    public FadeEndListener(Object owner, boolean show, int kind) {
        this.f = owner;
        this.g = show;
        this.e = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (e == 3) {
            ((LoginEmailDialog) f).loginStatusLayout.setVisibility(g ? View.VISIBLE : View.GONE);
        }
    }
}
