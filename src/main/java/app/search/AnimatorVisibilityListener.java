/*
 * Sets a login screen view's visibility when an animation ends, chosen by mode: mode 0 shows or
 * hides the status view by the show flag, and any other mode hides the form when show is true and
 * reveals it otherwise.
 */
package app.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import no.soldetec.ui.activities.LoginActivity;

public final class AnimatorVisibilityListener extends AnimatorListenerAdapter {

   public final int mode;

   public final LoginActivity activity;

   public final boolean show;


   public AnimatorVisibilityListener(LoginActivity activity, boolean show, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.show = show;
   }

   @Override
   public final void onAnimationEnd(Animator animator) {
      switch(this.mode) {
      case 0:
         // The values 0 and 8 are View.VISIBLE and View.GONE.
         this.activity.loginStatus.setVisibility(this.show ? 0 : 8);
         break;
      default:
         this.activity.loginForm.setVisibility(this.show ? 8 : 0);
      }

   }
}
