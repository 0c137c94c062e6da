/*
 * Builds and runs the app's main navigation drawer on top of DrawerController. buildMenu adds each
 * item to the adapter and keeps the returned id in a field. onItemClick compares the clicked id
 * with those fields to open panels, a dialog or outside apps, and passes any id it does not match
 * to the superclass. The GarveTor and BriviMex entries are hidden or shown from setUp and
 * onBackendChanged, depending on whether the backend string is non-empty. buildMenu also registers
 * a BackendChangeListener, built around this menu, in the shared model's backend listener list.
 */
package app.navigation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.callback2.ApplicationModel;
import app.drawer.BackendChangeListener;
import app.drawer.DrawerController;
import app.drawer.DrawerDivider;
import app.drawer.DrawerItem;
import app.dravetra.AppUtil;
import app.brivimex.TripsFragment;
import app.bratevel.MultipleLoginDialog;
import bratevel.GarveTorTabFragment;
import info.HelpFragment;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.BriviMexTripsActivity;
import no.soldetec.norgeskart.ui.activities.HelpActivity;
import no.soldetec.norgeskart.ui.activities.GarveTorTabActivity;
import no.soldetec.ui.activities.MyDataActivity;
import no.soldetec.ui.fragments.MyDataFragment;

/**
 * Main navigation drawer. The GarveTor and BriviMex entries are hidden when a backend is set and
 * shown again when it is cleared.
 */
public final class MainDrawerMenu extends DrawerController {

    /**
     * Ids returned by adapter.add. briviMexItemId stays 0 when that item is not added, so the hide
     * and show calls skip 0.
     */
    public long garveTorItemId, briviMexItemId, rateItemId, facebookItemId, shareItemId;

    /**
     * Ignores its four arguments. The sign-in and upgrade flags are always set to true, and every
     * item is added in the same fixed order.
     */
    @Override
    public void buildMenu(boolean signInVisible, boolean upgradeVisible, boolean subscriptionsVisible, boolean settingsVisible) {
        ApplicationController.instance.getSubscriptionManager();

        this.signInVisible    = true;
        this.signInId         = adapter.addItem(new DrawerItem(R.drawable.ic_login,  activity.getString(R.string.sign_in)));
        ApplicationModel model = ApplicationController.instance.getServiceRegistry();
        BackendChangeListener backendListener = new BackendChangeListener(this);
        // The listener is registered before any item exists, but it is first called only at the
        // end of this method, once all item ids are assigned.
        model.backendListeners.add(backendListener);
        this.signOutId        = adapter.addItem(new DrawerItem(R.drawable.ic_logout, activity.getString(R.string.sign_out)));
        // Sign-out is added and then hidden at once, so only sign-in shows until some code calls
        // showItem with this id.
        adapter.hideItem(this.signOutId);
        this.upgradeVisible      = true;
        this.subscriptionsId     = adapter.addItem(new DrawerItem(R.drawable.shopping_cart, activity.getString(R.string.subscriptions)));

        // Dividers keep no id, because no code here needs to refer to them again.
        adapter.addItem(new DrawerDivider());
        this.mapId               = adapter.addItem(new DrawerItem(R.drawable.ic_layers_24px, activity.getString(R.string.menu_title_map)));
        this.myDataId            = adapter.addItem(new DrawerItem(R.drawable.note_stack, activity.getString(R.string.menu_title_my_data)));
        this.garveTorItemId       = adapter.addItem(new DrawerItem(R.drawable.garvetor_grey, activity.getString(R.string.menu_title_garvetor)));
        // Only offered before 1 January 2024 (CET)
        if(System.currentTimeMillis() < 1704063600000L)this.briviMexItemId = adapter.addItem(new DrawerItem(R.drawable.fottur_menu, activity.getString(R.string.menu_title_brivimex)));
        adapter.addItem(new DrawerDivider());
        this.settingsId          = adapter.addItem(new DrawerItem(activity.getString(R.string.menu_title_settings)));
        this.helpId              = adapter.addItem(new DrawerItem(activity.getString(R.string.HelpLabel)));
        this.feedbackId          = adapter.addItem(new DrawerItem(activity.getString(R.string.menu_title_feedback)));
        this.rateItemId          = adapter.addItem(new DrawerItem(activity.getString(R.string.menu_title_rate_app)));
        this.facebookItemId      = adapter.addItem(new DrawerItem(activity.getString(R.string.menu_title_follow_facebook)));
        this.shareItemId         = adapter.addItem(new DrawerItem(activity.getString(R.string.menu_title_share_app)));
        // Passes the model's current backend to the listener registered above. By this point every
        // id field is set, and briviMexItemId may still be 0.
        backendListener.adaptiveBackendChanged(model.backend);
    }

    @Override
    public void setUp(Bundle savedInstanceState, boolean signInVisible, boolean upgradeVisible, boolean subscriptionsVisible, boolean settingsVisible) {
        // Passes true for all four flags, whatever the caller gave. It then repeats the backend
        // check, so a non-empty backend hides both entries after the base setup.
        super.setUp(savedInstanceState, true, true, true, true);
        ApplicationModel model = ApplicationController.instance.getServiceRegistry();
        // A non-empty backend hides the entries here.
        if(model.backend != null && model.backend.length() > 0){
            if(this.garveTorItemId != 0) adapter.hideItem(this.garveTorItemId);
            if(this.briviMexItemId != 0) adapter.hideItem(this.briviMexItemId);
        }
    }

    @Override
    public void onBackendChanged(String backend){
        // A null or empty string counts as no backend and shows both entries again. For example,
        // "" shows them and "abc" hides them. The != 0 checks skip an entry that was never added.
        if(backend != null && backend.length() > 0){
            if(this.garveTorItemId != 0) adapter.hideItem(this.garveTorItemId);
            if(this.briviMexItemId != 0) adapter.hideItem(this.briviMexItemId);
        }
        else{
            if(this.garveTorItemId != 0) adapter.showItem(this.garveTorItemId);
            if(this.briviMexItemId != 0) adapter.showItem(this.briviMexItemId);
        }
    }

    public MainDrawerMenu(FragmentActivity activity, DrawerLayout drawerLayout, Toolbar toolbar){
        super(activity, drawerLayout, toolbar);
    }

    public Intent createViewIntent(String uri){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", uri, activity.getPackageName())));
        // NO_HISTORY keeps the opened activity out of the back stack, and MULTIPLE_TASK together
        // with NEW_DOCUMENT launch it as a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        return intent;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        FragmentManager fragmentManager;

        // Ids are checked in this order. Help opens its panel without closing the drawer, while
        // the GarveTor, BriviMex and My data branches close it after opening theirs.
        if (id == helpId) {
            AppUtil.openFragmentInPanel(activity, HelpFragment.class, new Intent(activity, HelpActivity.class), 0, true);
        }
        else if(id == signInId){
            MultipleLoginDialog accountsDialog = new MultipleLoginDialog();
            fragmentManager = activity.getSupportFragmentManager();
            accountsDialog.show(fragmentManager, "MultipleLogInDialogFragment");
        }
        else if (id == this.garveTorItemId) {
            Intent garveTorIntent = new Intent(activity, GarveTorTabActivity.class);
            garveTorIntent.putExtra("Tab", 0);

            AppUtil.openFragmentInPanel(activity, GarveTorTabFragment.class, garveTorIntent, 6, true);
            this.drawerLayout.closeDrawers();
        }
        else if (id == briviMexItemId) {
            AppUtil.openFragmentInPanel(activity, TripsFragment.class, new Intent(activity, BriviMexTripsActivity.class), 6, true);
            this.drawerLayout.closeDrawers();
        }
        else if(id == this.myDataId){
            AppUtil.openFragmentInPanel(activity, MyDataFragment.class, new Intent(activity, MyDataActivity.class), 6, true);
            this.drawerLayout.closeDrawers();
        }
        else if(id == this.shareItemId){
            // Any exception while building or launching the share chooser is swallowed, so a
            // failed share leaves the tap with no visible effect.
            try{
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));

                // The message is the recommend_app string followed by a store link for each
                // platform. The subject is the app name.
                String message = ApplicationController.instance.getResources().getString(R.string.recommend_app);
                message += "Android: https://play.google.com/store/apps/details?id=YOUR_PACKAGE_NAME\n";
                message += "\niOS: https://apps.apple.com/no/app/example-app/idYOUR_APP_STORE_ID";

                shareIntent.putExtra(Intent.EXTRA_TEXT, message);

                activity.startActivity(Intent.createChooser(shareIntent,  ApplicationController.instance.getResources().getString(R.string.choose)));
            }
            catch(Exception ignored){}
        }
        else if(id == this.rateItemId){
            // Tries the store app's own scheme first. If no activity handles it, it falls back to
            // the https page, and a failure there is not caught in this method.
            try {
                activity.startActivity(createViewIntent("market://details"));
            }
            catch(ActivityNotFoundException e){
                activity.startActivity(createViewIntent("https://play.google.com/store/apps/details"));
            }
        }
        else if(id == this.facebookItemId){
            Intent facebookIntent;
            try {
                // getPackageInfo throws when the social app's package is not installed. That sends
                // control to the outer catch, which opens the web page.
                int versionCode = activity.getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
                try {
                    Uri fbUri = Uri.parse("fb://page/YOUR_FACEBOOK_PAGE_ID");
                    facebookIntent = new Intent(Intent.ACTION_VIEW, fbUri);
                    activity.startActivity(facebookIntent);
                }
                catch(ActivityNotFoundException e){
                    // Reached when nothing handles the page scheme. An installed app with a
                    // version code of at least 3002850 gets the facewebmodal link, and older
                    // versions get the plain web URL.
                    if(versionCode >= 3002850) {
                        Uri fbUri = Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/examplepage");
                        facebookIntent = new Intent(Intent.ACTION_VIEW, fbUri);
                        activity.startActivity(facebookIntent);
                    }
                    else{
                        Uri fbUri = Uri.parse("https://www.facebook.com/examplepage");
                        facebookIntent = new Intent(Intent.ACTION_VIEW, fbUri);
                        activity.startActivity(facebookIntent);
                    }
                }
            }
            catch(Exception ignored){
                // This catch also receives failures from the inner fallbacks, so every error ends
                // in one more attempt with the web URL. That attempt can itself still throw.
                Uri fbUri = Uri.parse("https://www.facebook.com/examplepage");
                facebookIntent = new Intent(Intent.ACTION_VIEW, fbUri);
                activity.startActivity(facebookIntent);
            }
        }
        else{
            // Every other id, such as map, settings, feedback, subscriptions or sign-out, is
            // handled by DrawerController.
            super.onItemClick(parent, view, position, id);
        }
    }
}
