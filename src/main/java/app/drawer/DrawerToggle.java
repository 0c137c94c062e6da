/*
 * Drives the drawer indicator and reacts to drawer events for a DrawerController. The constructor
 * chooses where the indicator lives: a given toolbar, else the activity's own toggle delegate,
 * else a plain activity delegate. Slide events move the arrow drawable. Opening records the
 * first-open preference and refreshes the options menu, and closing refreshes the menu and clears
 * the map's scrolling and fling flags. toggleDrawer opens or closes the start drawer while
 * respecting its lock mode.
 */
package app.drawer;

import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.views.map.MapView;

public final class DrawerToggle implements DrawerLayout.DrawerListener {
    public boolean drawerClosed;
    public final DrawerController controller;
    public final boolean animateIcon;
    public final boolean indicatorEnabled;
    public boolean sliding;
    public final ActionBarDrawerToggle.Delegate toggleDelegate;
    public final int openDescRes;
    public final int closeDescRes;
    public final DrawerLayout drawerLayout;
    public final DrawerArrowDrawable indicatorDrawable;

    public DrawerToggle(DrawerController controller) {
        super();

        this.controller = controller;

        FragmentActivity activity = controller.activity;

        this.animateIcon = true;
        this.indicatorEnabled = true;
        this.sliding = false;

        Toolbar toolbar = controller.toolbar;

        if (toolbar != null) {
            this.toggleDelegate = new ToolbarDrawerDelegate(toolbar);

            toolbar.setNavigationOnClickListener(new androidx.appcompat.app.OwnerClickListener(this, 0));
        } else if (activity instanceof ActionBarDrawerToggle.DelegateProvider) {
            ActionBarDrawerToggle.Delegate appCompatDelegate = ((ActionBarDrawerToggle.DelegateProvider) activity).getDrawerToggleDelegate();
            // getClass throws a NullPointerException here if the activity supplies no delegate.
            appCompatDelegate.getClass();

            this.toggleDelegate = appCompatDelegate;
        } else {
            this.toggleDelegate = new ActivityDrawerDelegate(activity);
        }

        this.drawerLayout = controller.drawerLayout;
        this.openDescRes = R.string.navigation_drawer_open;
        this.closeDescRes = R.string.navigation_drawer_close;
        this.indicatorDrawable = new DrawerArrowDrawable(this.toggleDelegate.getActionBarThemedContext());
        this.toggleDelegate.getThemeUpIndicator();

        this.drawerClosed = true;
    }

    /**
     * Mirroring changes only at 1 (fully open) and 0 (closed); values in between keep the last
     * setting and only change the progress.
     */
    public final void setPosition(float position) {
        if (position == 1.0f) {
            DrawerArrowDrawable indicatorDrawable = this.indicatorDrawable;
            indicatorDrawable.setVerticalMirror(true);
        } else if (position == 0.0f) {
            DrawerArrowDrawable indicatorDrawable = this.indicatorDrawable;
            indicatorDrawable.setVerticalMirror(false);
        }

        this.indicatorDrawable.setProgress(position);
    }

    public final void toggleDrawer() {
        DrawerLayout toggle = this.drawerLayout;

        int gravity = 8388611; // start
        // Lock mode 1 is LOCK_MODE_LOCKED_CLOSED, which blocks opening, and 2 is
        // LOCK_MODE_LOCKED_OPEN, which blocks closing.
        int gravity_1 = toggle.getDrawerLockMode(gravity);

        View drawerView = findDrawer(toggle, gravity);

        boolean closed;
        if (drawerView != null) {
            closed = toggle.isDrawerVisible(drawerView);
        } else {
            closed = false;
        }

        // Example: a visible drawer in mode 0 closes with animation; a hidden drawer in mode 0 or
        // 2 opens; a visible drawer locked open falls through and is opened again.
        if ((closed == true) && (gravity_1 != 2)) {
            View drawerView_1 = findDrawer(toggle, gravity);

            if (drawerView_1 != null) {
                toggle.closeDrawer(drawerView_1, true);
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append("No drawer view found with gravity ");
                builder.append(gravityName(gravity));

                throw new IllegalArgumentException(builder.toString());
            }
        } else if (gravity_1 != 1) {
            View drawerView_2 = findDrawer(toggle, gravity);

            if (drawerView_2 != null) {
                toggle.openDrawer(drawerView_2);
            } else {
                // Reached when the layout has no start-edge child at all, because a missing drawer
                // counts as not visible and lands in this branch.
                StringBuilder builder = new StringBuilder();
                builder.append("No drawer view found with gravity ");
                builder.append(gravityName(gravity));
                throw new IllegalArgumentException(builder.toString());
            }
        }
    }

    public final void onDrawerOpened(View view) {
        DrawerController controller = this.controller;

        if (!controller.hasOpenedDrawer) {
            // hasOpenedDrawer limits the preference commit to the first opening per controller.
            PreferenceManager.getDefaultSharedPreferences(controller.activity).edit().putBoolean("userHasOpenedDrawer", true).commit();
            controller.hasOpenedDrawer = true;
        }

        controller.activity.invalidateOptionsMenu();
    }

    public final void onDrawerStateChanged(int newState) {

    }

    public final void onDrawerSlide(View drawerView, float offset) {
        if (this.drawerClosed) {
            this.drawerClosed = false;
        }

        // Example: an offset of 0.7 floors to 0, so the arrow stays in its closed state until the
        // drawer is fully open at offset 1.
        offset = (float) (Math.floor(offset));

        if (this.animateIcon) {
            this.setPosition(Math.min(1f, Math.max(0f, offset)));

        } else {
            this.setPosition(0f);
        }
    }

    public final void onDrawerClosed(View view) {
        drawerClosed = true;

        DrawerController controller = this.controller;
        FragmentActivity activity = controller.activity;

        activity.invalidateOptionsMenu();

        // The cast throws for any host other than MapActivity; clearing scrolling and flinging
        // leaves the map with no gesture in progress.
        MapActivity mapActivity = (MapActivity) activity;

        MapView mapView = mapActivity.mapView;
        if (mapView != null) {
            mapView.scrolling = false;
            mapView.flinging = false;
        }
    }

    /**
     * The child of the layout that is the drawer at the given edge (START or END resolved with
     * the layout direction, as DrawerLayout itself does), or null.
     */
    private static View findDrawer(DrawerLayout layout, int gravity) {
        // Only horizontal bits are compared, with START resolved by layout direction, and the
        // first matching child wins; for example, START in a right-to-left layout becomes RIGHT
        // and matches a child whose gravity is START or RIGHT.
        int absHorizGravity = GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(layout)) & android.view.Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            int childGravity = GravityCompat.getAbsoluteGravity(((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity, ViewCompat.getLayoutDirection(layout));
            if ((childGravity & android.view.Gravity.HORIZONTAL_GRAVITY_MASK) == absHorizGravity) {
                return child;
            }
        }
        return null;
    }

    /** LEFT, RIGHT or the gravity in hex, for the error message. */
    private static String gravityName(int gravity) {
        // LEFT is 3 and RIGHT is 5, so their bits overlap; START (0x800003) contains LEFT's bits
        // and is reported as LEFT, while RIGHT fails this test (5 & 3 = 1) and matches the next
        // one.
        if ((gravity & android.view.Gravity.LEFT) == android.view.Gravity.LEFT) {
            return "LEFT";
        }
        if ((gravity & android.view.Gravity.RIGHT) == android.view.Gravity.RIGHT) {
            return "RIGHT";
        }
        return Integer.toHexString(gravity);
    }
}
