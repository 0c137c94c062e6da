package app.background;

import android.app.Activity;
import android.content.Intent;

import androidx.core.app.NavUtils;

/**
 * The toolbar's "up": to the parent activity named in the manifest, or back when there is none.
 */
public final class NavigationHelper {

    private NavigationHelper() {
    }

    public static void navigateUp(Activity activity) {
        Intent up = NavUtils.getParentActivityIntent(activity);
        if (up != null) {
            NavUtils.navigateUpTo(activity, up);
        } else {
            activity.finish();
        }
    }
}
