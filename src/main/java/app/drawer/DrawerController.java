/*
 * Builds and runs the navigation drawer for a host activity. setUp must be called once after
 * construction, because it creates the toggle and the adapter that buildMenu fills and that every
 * later hide, show, login and logout call uses. Each menu row's id comes from a shared counter and
 * is kept in a field, and onItemClick matches the clicked id against those fields to open panels,
 * activities or a feedback dialog, then closes the drawer. Login and logout callbacks from the
 * app-wide sign-in helper swap the sign-in and sign-out rows and the account header, and release
 * detaches the listeners added in the constructor and buildMenu.
 */
package app.drawer;

import app.selection.AlertDialogBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import app.callback2.ApplicationModel;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

import java.util.ArrayList;

import app.map3.MapTabsFragment;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.activities.MapListActivity;
import no.soldetec.ui.activities.MyDataActivity;
import no.soldetec.ui.activities.MyDataCategoryActivity;
import no.soldetec.ui.activities.settings.HelpActivity;
import no.soldetec.ui.activities.settings.SettingsListActivity;
import no.soldetec.ui.fragments.MyDataCategoryFragment;
import no.soldetec.ui.fragments.MyDataFragment;
import no.soldetec.utilities.subscriptions.google.SignInHelper;

import app.dravetra.AppUtil;

/**
 * Controls the navigation (hamburger)drawer and it's Adapter
 *
 */
public class DrawerController implements AdapterView.OnItemClickListener, SignInHelper.ILoginListener {
    public SignInHelper signInHelper = null;
    public final Toolbar toolbar;
    /**
     * Ids of the menu rows, assigned by buildMenu; a row that was never built keeps 0, which no
     * entry receives because ids start at 1.
     */
    public long cultureId;
    public long feedbackId;
    public long helpId;
    public long mapId;
    public long myDataId;
    public long settingsId;
    public long signInId;
    public long signOutId;
    public long subscriptionsId;
    public final DrawerLayout drawerLayout;
    public final ViewGroup drawerView;
    public final ListView drawerList;
    public DrawerAdapter adapter;
    /**
     * Mirrors the userHasOpenedDrawer preference so the toggle writes it only on the first
     * opening.
     */
    public boolean hasOpenedDrawer = false;
    /**
     * signInVisible and upgradeVisible track whether the sign-in and subscriptions rows are shown;
     * setUp compares them with the saved bundle values.
     */
    public boolean signInVisible = false;
    public boolean upgradeVisible = false;
    public final FragmentActivity activity;
    /**
     * Advanced by every DrawerEntry constructor; being static, it keeps rising across controllers,
     * so rows built later always get larger ids.
     */
    public static long idCounter;

    /**
     * Drawertoggle
     */
    public DrawerToggle drawerToggle;


    public DrawerController(FragmentActivity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;

        this.toolbar = toolbar;

        // get the containing view by id
        drawerView = (ViewGroup) drawerLayout.findViewById(R.id.drawer);

        // get the listview from the drawer view by id.
        drawerList = (ListView) drawerView.findViewById(R.id.drawerList);

        signInHelper = ApplicationController.instance.getSignInHelper();
        signInHelper.addLoginListener(this);
    }

    /**
     * Appends rows in display order, and that order matches id order, which showItem relies on to
     * reinsert hidden rows. Both sign-in and sign-out rows are added and sign-out is then hidden,
     * so it can later be restored in the same place.
     */
    public void buildMenu(boolean showMultiSignInButton, boolean showSignOut, boolean upgradeButtonVisible, boolean helpMenuItemVisible) {
        Context context = activity;
        if (showMultiSignInButton || showSignOut) {
            signInVisible = true;

            signInId = adapter.addItem(new DrawerItem(R.drawable.ic_drawer_sign_in, context.getString(R.string.sign_in)));
            signOutId = adapter.addItem(new DrawerItem(R.drawable.ic_logout, context.getString(R.string.sign_out)));
            adapter.hideItem(signOutId);

            ApplicationController sInstance = ApplicationController.instance;
            ApplicationModel service_ = sInstance.getServiceRegistry();
            BackendChangeListener listener = new BackendChangeListener(this);
            // Registers for later backend changes and then replays the current backend at once, so
            // the controller starts in step with the model.
            service_.backendListeners.add(listener);

            listener.adaptiveBackendChanged(service_.backend);

            sInstance.getSubscriptionManager();
        }

        if (upgradeButtonVisible) {
            upgradeVisible = true;

            subscriptionsId = adapter.addItem(new DrawerItem(R.drawable.shopping_cart, context.getString(R.string.subscriptions)));
        }

        // One divider separates the account rows from the navigation rows, and it is skipped when
        // there are no account rows.
        if (upgradeButtonVisible || showMultiSignInButton || showSignOut) {
            adapter.addItem(new DrawerDivider());
        }

        mapId = adapter.addItem(new DrawerItem(R.drawable.ic_layers_24px, context.getString(R.string.menu_title_map)));

        myDataId = adapter.addItem(new DrawerItem(R.drawable.note_stack, context.getString(R.string.menu_title_my_data)));

        cultureId = adapter.addItem(new DrawerItem(R.drawable.ic_drawer_culture, context.getString(R.string.menu_title_my_culture)));

        adapter.addItem(new DrawerDivider());

        // Title-only rows get icon resource 0, so no icon is shown.
        settingsId = adapter.addItem(new DrawerItem(context.getString(R.string.menu_title_settings)));

        if (helpMenuItemVisible == true) {
            helpId = adapter.addItem(new DrawerItem(context.getString(R.string.HelpLabel)));
        }

        feedbackId = adapter.addItem(new DrawerItem(context.getString(R.string.menu_title_feedback)));
    }

    /**
     * Removes this drawer's listeners from the app-wide sign-in helper and backend list; the
     * activity calls it when it is destroyed, and its next drawer registers its own.
     */
    public void release() {
        signInHelper.removeLoginListener(this);
        ApplicationController.instance.getServiceRegistry().backendListeners.removeIf(
                listener -> listener instanceof BackendChangeListener && ((BackendChangeListener) listener).controller == this);
    }

    /**
     * Shows sign-out before hiding sign-in; each call does nothing if the row is already where it
     * should be, so repeated logins never duplicate rows.
     */
    public final void hideSignInItems() {
        adapter.showItem(signOutId);
        adapter.hideItem(signInId);
        signInVisible = false;
    }

    /**
     * Zero means buildMenu never added the subscriptions row, so there is nothing to hide.
     */
    public final void hideUpgradeItem() {
        if (subscriptionsId == 0x0L)
            return;

        adapter.hideItem(subscriptionsId);
        upgradeVisible = false;
    }

    /**
     * Order matters: the adapter must exist before buildMenu, and the menu must be built before
     * the login sync and saved-state checks hide rows in it.
     */
    public void setUp(Bundle savedState, boolean multiSignInButtonVisible, boolean springInsVisible, boolean upgradeButtonVisible, boolean helpVisible) {
        Context context = drawerLayout.getContext();

        Object ignored = androidx.core.content.ContextCompat.class;
        Drawable drawer = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.drawer_shadow);

        // drawer shadow
        if (android.os.Build.VERSION.SDK_INT < 21) {
            // 8388611 is Gravity.START, so the shadow is set on the start-edge drawer.
            drawerLayout.setDrawerShadow(drawer, 8388611);
            drawerLayout.invalidate();
        }
        drawerToggle = new DrawerToggle(this);

        DrawerArrowDrawable indicator = drawerToggle.indicatorDrawable;
        int color = ApplicationController.instance.getResources().getColor(R.color.white);

        // Tints the toggle's arrow white and redraws only when the colour actually changes.
        if (color != indicator.getColor()) {
            indicator.setColor(color);
            indicator.invalidateSelf();
        }
        drawerLayout.post(new b.OwnerTask(
                this,
                27
        ));

        FragmentActivity mActivity = activity;
        DrawerAdapter adapter = new DrawerAdapter();

        // The adapter's lists are public fields and must be set here, because its constructor
        // leaves them null.
        adapter.items = new ArrayList();
        adapter.removedItems = new ArrayList();
        new ArrayList();
        adapter.context = mActivity;

        this.adapter = adapter;

        // set the adapter on the listview
        drawerList.setAdapter(adapter);

        // on item click
        drawerList.setOnItemClickListener(this);

        // drawerLayout listens to the toggle
        drawerLayout.setDrawerListener(drawerToggle);

        buildMenu(multiSignInButtonVisible, springInsVisible, upgradeButtonVisible, helpVisible);


        // Sync the drawer with a login that happened before it was set up.
        if (signInHelper != null) {
            if (signInHelper.isLoggedIn()) {
                onLogin();
            }
        }

        if (savedState != null) {
            if (savedState.getBoolean("drawerIsOpen", false)) {
                drawerLayout.openDrawer(drawerView);
            }

            // Falls back to the current state when a key is missing, so such a bundle hides
            // nothing; only hiding is restored, never showing.
            boolean isMultiSignInButtonVisible = savedState.getBoolean("drawerIsMultiSignInButtonVisible", this.signInVisible);

            if (signInVisible && !isMultiSignInButtonVisible) {
                hideSignInItems();
            }

            boolean isUpgradeButtonVisible = savedState.getBoolean("drawerIsUpgradeButtonVisible", this.upgradeVisible);
            if (upgradeVisible && !isUpgradeButtonVisible) {
                hideUpgradeItem();
            }

        } else {

            // Open the drawer once for users who have never opened it.
            hasOpenedDrawer = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("userHasOpenedDrawer", false);
            // A first launch without saved state opens the drawer and records that, so later
            // launches start closed.
            if (!hasOpenedDrawer) {
                drawerLayout.openDrawer(drawerView);
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("userHasOpenedDrawer", true).commit();
            }
        }

        ApplicationController appInstance = ApplicationController.instance;
        ApplicationModel model = appInstance.getServiceRegistry();
        String backend = model.backend;
        // A non-null backend hides the culture row.
        if (backend != null) {
            long cultureId = this.cultureId;
            if (cultureId != 0x0L) {
                adapter.hideItem(cultureId);
            }
        }
    }

    /**
     * Receives each backend change, including the initial replay in buildMenu; with an empty body,
     * those changes do not alter the drawer.
     */
    public void onBackendChanged(String backend) {
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long drawerId) {
        // drawerId is the entry id from the adapter's getItemId, so the branch is chosen by
        // matching stored row ids. Unbuilt rows keep 0 and never match. The subscriptions and
        // culture branches cast the host to MapActivity and throw ClassCastException for any other
        // host.
        FragmentActivity activity = this.activity;
        if (drawerId == signOutId) {
            ApplicationController appInstance = ApplicationController.instance;
            ApplicationModel appModel = appInstance.getServiceRegistry();
            String backend = appModel.backend;

            // Sign-out goes through the sign-in helper only when no backend is set; otherwise the
            // click just closes the drawer.
            if (backend == null) {

                SignInHelper signInHelper = ApplicationController.instance.getSignInHelper();
                signInHelper.signOut();
            }

        } else if (drawerId == subscriptionsId) {
            ((MapActivity) activity).openSubscriptions();

        } else if (drawerId == mapId) {
            AppUtil.openFragmentInPanel(activity, MapTabsFragment.class, new Intent(activity, MapListActivity.class), 4, true);

        } else if (drawerId == myDataId) {
            AppUtil.openFragmentInPanel(activity, MyDataFragment.class, new Intent(activity, MyDataActivity.class), 6, true);

        } else if (drawerId == cultureId) {
            Intent intent_1 = new Intent(activity, MyDataCategoryActivity.class);
            intent_1.putExtra("DataTable", "culture_history_form");
            AppUtil.openFragmentInPanel((MapActivity) activity, MyDataCategoryFragment.class, intent_1, 6, true);

        } else if (drawerId == settingsId) {
            activity.startActivity(new Intent(activity, SettingsListActivity.class));
        } else if (drawerId == feedbackId) {
            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
            dialogBuilder.title(R.string.report_issue_button_label);
            dialogBuilder.content(R.string.report_issue_message);
            dialogBuilder.positiveText(R.string.report_issue_now);
            dialogBuilder.negativeText(R.string.cancel);
            dialogBuilder.onPositive = new com.google.android.material.navigation.j_2(
                    this,
                    20
            );
            dialogBuilder.show();
        } else if (drawerId == helpId) {
            Intent intent3 = new Intent(activity, HelpActivity.class);
            activity.startActivity(intent3);
        }

        drawerLayout.closeDrawers();
    }

    @Override
    public final void onLogin() {
        // The subscriptions row is hidden only with an active profile. The guiName line is filled
        // and shown only when the model has an account name; otherwise it keeps its earlier
        // visibility.
        hideSignInItems();

        // With an active profile the "Subscriptions" menu item is hidden.
        if (ApplicationController.hasActiveProfile()) {
            hideUpgradeItem();
        }

        drawerLayout.findViewById(R.id.accountPlaceholder).setVisibility(View.GONE);

        drawerLayout.findViewById(R.id.accountWrapper).setVisibility(View.VISIBLE);

        ((TextView) drawerLayout.findViewById(R.id.accountName)).setText(signInHelper.getAccountName());

        if (ApplicationController.hasActiveProfile()) {
            ApplicationController appInstance = ApplicationController.instance;
            ApplicationModel appService = appInstance.getServiceRegistry();
            String accountName = appService.accountName;

            if (null != accountName) {
               TextView guiName = ((TextView) drawerLayout.findViewById(R.id.guiName));

               guiName.setText(ApplicationController.instance.getServiceRegistry().accountName);
               guiName.setVisibility(View.VISIBLE);
           }
        }

        ((TextView) drawerLayout.findViewById(R.id.accountEmail)).setText(signInHelper.getAccountEmail());
    }

    @Override
    public final void onLoginFailed() {
    }

    @Override
    public final void onLogout() {
        // Undoes the row changes of onLogin and restores the subscriptions row if it was built. It
        // swaps the header back to the placeholder but leaves guiName and the account texts as
        // they were.
        adapter.hideItem(signOutId);
        adapter.showItem(signInId);
        signInVisible = true;

        if (subscriptionsId != 0x0) {
            adapter.showItem(subscriptionsId);
            upgradeVisible = true;
        }

        drawerLayout.findViewById(R.id.accountPlaceholder).setVisibility(View.VISIBLE);

        drawerLayout.findViewById(R.id.accountWrapper).setVisibility(View.GONE);
    }
}
