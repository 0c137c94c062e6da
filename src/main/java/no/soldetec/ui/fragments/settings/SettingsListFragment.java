/*
 * Builds the top-level settings menu and routes each tap either to a new activity or, in a
 * two-pane layout, to a detail fragment. onCreateView fills items with SettingsItem rows that each
 * carry a type code, adds the delete-account, delete-media and version rows only when their
 * conditions hold, and hands the list to a SettingsWaypointAdapter. onListItemClick reads the
 * tapped row's type and picks the action; the delete-media row is gated on the upload counters.
 * onResume attaches the service registry to the activity, and onPause releases it unless the host
 * is MapActivity, so the two calls work as a pair.
 */
package no.soldetec.ui.fragments.settings;

import app.selection.AlertDialogBuilder;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.material.internal.OwnerDialogCallback;

import app.background.BackgroundTask;

import java.util.ArrayList;

import app.list.SettingsWaypointAdapter;
import list.SettingsItem;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.HtmlActivity;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.activities.settings.AboutUsActivity;
import no.soldetec.ui.activities.settings.CreditsActivity;
import no.soldetec.ui.activities.settings.GeneralSettingsActivity;
import no.soldetec.ui.activities.settings.LocationSettingsActivity;
import no.soldetec.ui.activities.settings.MapGraphicsSettingsActivity;
import no.soldetec.ui.activities.settings.MapTextSettingsActivity;
import no.soldetec.ui.activities.settings.SettingsListActivity;
import no.soldetec.ui.activities.settings.TermsActivity;
import no.soldetec.ui.fragments.HtmlFragment;

import util.CategoryUtil;

import app.storage2.CredentialsDao;

import navigation.NavigationBackListener;

import account.ProfileListener;

import util.StringUtils;

import app.dravetra.GeoFileUtils;

public class SettingsListFragment extends ListFragment {

    /**
     * List of items to populate listview
     */
    public final ArrayList<SettingsItem> items;

    /**
     * Index for delete media footer
     */
    public int deleteMediaIndex = -1;

    /**
     * Both counters start at -1. The delete-media dialog opens only when each is zero or less, so
     * -1 passes the check just as zero does.
     */
    public int uploadingCount = -1;

    public int pendingUploadCount = -1;

    public int mediaIndex = -1;

    public SettingsWaypointAdapter adapter = null;

    {
        items = new ArrayList<>();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_list, container, false);
        ListView vListView = (ListView) v.findViewById(android.R.id.list);
        vListView.setSelector(R.drawable.list_selector);

        Resources resources = ApplicationController.instance.getResources();

        CredentialsDao credentialsDao = (CredentialsDao) ApplicationController.instance.getServiceRegistry().getService(
            "credentials");
        // The credentials service is fetched from the application's service registry and loaded
        // before any rows are built.
        credentialsDao.loadCredentials();

        // Populate list of settings
        items.add(new SettingsItem(resources.getString(R.string.settings_general_title), resources.getString(R.string.settings_general_description), 1));
        // The third argument of each row is its type code, which onListItemClick uses to pick the
        // action. The fixed rows use 1 to 8, version uses 10, delete media 11 and delete account
        // 12.
        items.add(new SettingsItem(resources.getString(R.string.settings_buttons_graphics_title), resources.getString(R.string.settings_button_graphics_description), 2));
        items.add(new SettingsItem(resources.getString(R.string.settings_text_units_title), resources.getString(R.string.settings_text_units_description), 3));
        items.add(new SettingsItem(resources.getString(R.string.settings_gps_location_title), resources.getString(R.string.settings_gps_location_description), 4));
        // The delete-account row appears only when an account id is set. It sits between the GPS
        // row and the terms row, so every row after it shifts down by one position.
        if (ApplicationController.instance.getSettingsStore().accountId != null) {
            items.add(new SettingsItem(resources.getString(R.string.delete_user_account), resources.getString(R.string.delete_user_account_description), 12));
        }
        items.add(new SettingsItem(resources.getString(R.string.settings_terms_title), resources.getString(R.string.settings_terms_description), 5));
        items.add(new SettingsItem(resources.getString(R.string.privacy_policy), resources.getString(R.string.privacy_policy_description), 6));
        items.add(new SettingsItem(resources.getString(R.string.settings_about_title), resources.getString(R.string.settings_about_description), 7));
        items.add(new SettingsItem(resources.getString(R.string.settings_credits_title), resources.getString(R.string.settings_credits_description), 8));
        // For an active profile, the delete-media row is added with an empty description and its
        // position stored in deleteMediaIndex: 8 without the account row, 9 with it. A
        // BackgroundTask is then started for this fragment with an empty Form array.
        if (ApplicationController.hasActiveProfile()) {
            deleteMediaIndex = items.size();
            items.add(new SettingsItem(resources.getString(R.string.delete_media_title), "", 11));
            new BackgroundTask(this).execute(new Form[0]);
        }
        try {
            // The version row reads versionName followed by versionCode, for example "2.3 (nr.
            // 57)". If the package lookup throws, the error is logged and the menu is shown
            // without a version row.
            PackageManager manager = ApplicationController.instance.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ApplicationController.instance.getPackageName(), 0);
            items.add(new SettingsItem(resources.getString(R.string.version_title), info.versionName + " (nr. " + info.versionCode + ")", 10));
        } catch (Exception e) {
            Log.e("SettingsListFragment", "Could not get version info", e);
        }

        SettingsWaypointAdapter adapter = new SettingsWaypointAdapter(getActivity(), R.layout.settings_row, items, 1);
        this.adapter = adapter;
        setListAdapter(adapter);

        return v;
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {

        // Delete media is handled first and only while a profile is active. Its type code 11 is
        // matched raw here, while the other rows go through CategoryUtil.ordinal below.
        if (ApplicationController.hasActiveProfile() && items.get(position).type == 11) {

            // While any upload is running or pending, deletion is refused with a long toast, so
            // media must finish uploading before they can be removed.
            if (uploadingCount <= 0 && pendingUploadCount <= 0) {
                Activity dialogActivity = getActivity();
                AlertDialogBuilder dialog = new AlertDialogBuilder(dialogActivity);
                dialog.setTitle(R.string.delete_media_title);
                dialog.setMessage(R.string.delete_media_warning);
                dialog.setNegativeButton(R.string.cancel);
                dialog.setNegativeColor(getResources().getColor(R.color.md_black_1000));
                dialog.setPositiveText(R.string.delete);
                // The delete button is tinted red and the cancel button black; the confirmed
                // action is left to an OwnerDialogCallback built with this fragment and 25.
                dialog.positiveColor = AlertDialogBuilder.actionTextColors(dialogActivity, getResources().getColor(R.color.md_red_500));
                dialog.positiveColorSet = true;
                dialog.callback = new OwnerDialogCallback(this, 25);
                dialog.show();
            } else {
                StringUtils.showToast(ApplicationController.instance, R.string.media_must_be_uploaded_before_delete, Toast.LENGTH_LONG);
            }

        } else {

            // The host activity is cast to NavigationBackListener and then to
            // SettingsListActivity, so any other host throws ClassCastException here.
            NavigationBackListener listener = (NavigationBackListener) getActivity();
            SettingsItem item = items.get(position);
            SettingsListActivity activity = (SettingsListActivity) listener;
            // A null fragment_container means the single-pane layout, where each row opens its own
            // activity; otherwise the chosen screen is swapped into that container.
            LinearLayout container = (LinearLayout) activity.findViewById(R.id.fragment_container);
            Fragment selectedFragment = null;
            SettingsListFragment fragment = (SettingsListFragment) activity.getFragmentManager().findFragmentById(
                R.id.settingsListFragment);

            // Handle special cases
            if (container == null) {

                // The case labels are the results of CategoryUtil.ordinal for the row's type code,
                // not the raw codes stored in the items.
                switch (CategoryUtil.ordinal(item.type)) {
                case 0:
                    Intent generalIntent = new Intent(activity, GeneralSettingsActivity.class);
                    activity.startActivity(generalIntent);
                    break;
                case 1:
                    Intent graphicsIntent = new Intent(activity, MapGraphicsSettingsActivity.class);
                    activity.startActivity(graphicsIntent);
                    break;
                case 2:
                    Intent textIntent = new Intent(activity, MapTextSettingsActivity.class);
                    activity.startActivity(textIntent);
                    break;
                case 3:
                    Intent locationIntent = new Intent(activity, LocationSettingsActivity.class);
                    activity.startActivity(locationIntent);
                    break;
                case 4:
                    Intent termsIntent = new Intent(activity, TermsActivity.class);
                    activity.startActivity(termsIntent);
                    break;
                case 5:
                    // In single-pane mode the privacy policy is read from its raw resource here
                    // and passed to HtmlActivity as the "html" extra. The two-pane branch instead
                    // passes the resource id to HtmlFragment.
                    Intent privacyIntent = new Intent(activity, HtmlActivity.class);
                    privacyIntent.putExtra("html", GeoFileUtils.readRawResource(activity, R.raw.privacy_policy));
                    activity.startActivity(privacyIntent);
                    break;
                case 6:
                    Intent aboutIntent = new Intent(activity, AboutUsActivity.class);
                    activity.startActivity(aboutIntent);
                    break;
                case 7:
                    Intent creditsIntent = new Intent(activity, CreditsActivity.class);
                    activity.startActivity(creditsIntent);
                    break;
                case 8:
                    // Signs out and then calls onBackPressed on the activity, without opening any
                    // screen.
                    ApplicationController.instance.getSignInHelper().signOut();
                    activity.onBackPressed();
                    break;
                case 11:
                    // Account deletion asks for confirmation with cancel and delete buttons.
                    // ProfileListener gets the activity and 0 here, against 1 in the two-pane
                    // dialog, which offers only an OK button.
                    AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
                    dialog.setTitle(R.string.confirm_delete_user);
                    dialog.setMessage(R.string.delete_user_information);
                    dialog.setNegativeButton(R.string.cancel);
                    dialog.setNegativeColor(activity.getResources().getColor(R.color.md_black_1000));
                    dialog.setPositiveText(R.string.delete);
                    dialog.callback = new ProfileListener(activity, 0);
                    dialog.show();
                    break;
                default:
                    selectedFragment = null;
                    break;
                }

            } else {

                // Determine which fragment to load
                switch (CategoryUtil.ordinal(item.type)) {
                // Each case only creates the fragment; the swap happens once, after the switch.
                case 0:
                    selectedFragment = new GeneralSettingsFragment();
                    break;
                case 1:
                    selectedFragment = new MapGraphicsSettingsFragment();
                    break;
                case 2:
                    selectedFragment = new MapTextSettingsFragment();
                    break;
                case 3:
                    selectedFragment = new LocationSettingsFragment();
                    break;
                case 4:
                    selectedFragment = HtmlFragment.newInstance(R.raw.terms);
                    break;
                case 5:
                    selectedFragment = HtmlFragment.newInstance(R.raw.privacy_policy);
                    break;
                case 6:
                    selectedFragment = HtmlFragment.newInstance(R.raw.about_us);
                    break;
                case 7:
                    selectedFragment = HtmlFragment.newInstance(R.raw.credits);
                    break;
                // Sign-out and account deletion leave selectedFragment null, so no transaction
                // follows them.
                case 8:
                    ApplicationController.instance.getSignInHelper().signOut();
                    activity.onBackPressed();
                    break;
                case 11:
                    AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
                    dialog.setTitle(R.string.confirm_delete_user);
                    dialog.setMessage(R.string.delete_user_information);
                    dialog.setPositiveText(R.string.ok);
                    dialog.callback = new ProfileListener(activity, 1);
                    dialog.show();
                    break;
                default:
                    selectedFragment = null;
                    break;
                }

                // Swap to that fragment
                if (selectedFragment != null) {
                    // replace puts the detail screen in the container, and addToBackStack lets
                    // Back restore the previous screen instead of leaving the activity.
                    FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, selectedFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        }

        // Uncheck any selected item.
        int checked = l.getCheckedItemPosition();
        // getCheckedItemPosition returns -1 when no row is checked; otherwise the tapped row is
        // unchecked so no row stays highlighted after the action.
        if (checked >= 0) {
            l.setItemChecked(checked, false);
        }

    }

    /**
     * Releases the service registry on pause, except when the host is MapActivity, where the
     * registry stays attached.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (!(getActivity() instanceof MapActivity)) {
            ApplicationController.instance.getServiceRegistry().release();
        }
    }

    /**
     * Attaches the registry to the current activity on every resume, which balances the release in
     * onPause.
     */
    @Override
    public final void onResume() {
        super.onResume();
        ApplicationController.instance.getServiceRegistry().attach(getActivity());
    }
}
