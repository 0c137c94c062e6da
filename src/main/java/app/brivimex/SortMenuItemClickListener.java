/*
 * Popup menu handler with two sort choices, map centre and GPS position; it returns false for any
 * other item, so the menu passes it on. Map centre turns location sorting off and reloads. GPS
 * first shows a permission dialog when needed, then turns location sorting on and reloads without
 * waiting for the dialog. In the GarveTorTabFragment modes, both choices act only while the first
 * pager tab is showing, through its DestinationsFragment.
 */
package app.brivimex;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.j_2;

import no.soldetec.norgeskart.R;

import app.selection.AlertDialogBuilder;
import compat.ColorHelper;
import bratevel.DestinationsFragment;
import bratevel.GarveTorTabFragment;

/**
 * Handles the sort popup. Mode 0 drives a TripsFragment, and every other mode drives a
 * GarveTorTabFragment.
 */
public final class SortMenuItemClickListener implements PopupMenu.OnMenuItemClickListener
{
	public final int mode;
	public final Fragment fragment;

	public SortMenuItemClickListener(int mode, Fragment fragment) {
		this.mode = mode;
		this.fragment = fragment;
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		switch (mode) {
			case 0:
				if (menuItem.getItemId() == R.id.action_sort_center_of_map)
				{
					TripsFragment tripsFragment = (TripsFragment) fragment;
					tripsFragment.useMyLocation = false;
					tripsFragment.loadTrips(false);
				}
				else if (menuItem.getItemId() == R.id.action_sort_gps)
				{
					// Runtime permissions exist from Android 6.0 (API 23); older versions grant
					// them at install, so the check is skipped there.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					{
						TripsFragment tripsFragment = (TripsFragment) fragment;

						// The dialog appears only when both fine and coarse location are missing;
						// either one alone is enough to skip it.
						if (ColorHelper.checkPermission(tripsFragment.requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
								&& ColorHelper.checkPermission(tripsFragment.requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
						{
							AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(tripsFragment.requireActivity());
							alertDialogBuilder.title( R.string.initial_location_permission_title );
							alertDialogBuilder.content( R.string.sort_gps_location_permission_msg );
							alertDialogBuilder.negativeText( R.string.no_thanks );
							alertDialogBuilder.negativeColor( Color.BLACK );
							alertDialogBuilder.positiveText( R.string.ok );
							alertDialogBuilder.cancelable = true;
							alertDialogBuilder.canceledOnTouchOutside = true;
							alertDialogBuilder.positiveCallback = new j_2(this, 6);
							alertDialogBuilder.show();
						}//if
					}//if

					// Runs whether or not the dialog was shown, so sorting switches to GPS at once
					// even while permission is still missing.
					TripsFragment tripsFragment = (TripsFragment) fragment;
					tripsFragment.useMyLocation = true;
					tripsFragment.loadTrips(false);
				}
				else
				{
					return false;
				}//if
				return true;
			default:
				if (menuItem.getItemId() == R.id.action_sort_center_of_map)
				{
					GarveTorTabFragment fragment2 = (GarveTorTabFragment) fragment;
					// tabStateHelper is updated only while tab 0 is showing; on any other tab the
					// click changes nothing but still returns true.
					if (fragment2.viewPager.getCurrentItem() == 0)
					{
						DestinationsFragment tabStateHelper = fragment2.tabStateHelper;
						tabStateHelper.sortByGps = false;
						tabStateHelper.loadDestinations( false, false );
					}
				}
				else if (menuItem.getItemId() == R.id.action_sort_gps)
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					{
						GarveTorTabFragment fragment2 = (GarveTorTabFragment) fragment;

						if (ColorHelper.checkPermission(fragment2.requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
								&& ColorHelper.checkPermission(fragment2.requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
						{
							AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment2.requireActivity() );
							alertDialogBuilder.title( R.string.initial_location_permission_title );
							alertDialogBuilder.content( R.string.sort_gps_location_permission_msg );
							alertDialogBuilder.negativeText( R.string.no_thanks );
							alertDialogBuilder.negativeColor( Color.BLACK );
							alertDialogBuilder.positiveText( R.string.ok );
							alertDialogBuilder.cancelable = true;
							alertDialogBuilder.canceledOnTouchOutside = true;
							alertDialogBuilder.positiveCallback = new com.google.android.material.bottomappbar.b_2(this, 15);
							alertDialogBuilder.show();
						}//if
					}//if

					GarveTorTabFragment fragment2 = (GarveTorTabFragment) fragment;
					// Same tab 0 rule as for map centre; the dialog above may still be open while
					// this reload runs.
					if (fragment2.viewPager.getCurrentItem() == 0)
					{
						DestinationsFragment tabStateHelper = fragment2.tabStateHelper;
						tabStateHelper.sortByGps = true;
						tabStateHelper.loadDestinations( false, false );
					}
				}
				else
				{
					return false;
				}//if
				return true;
		}
	}
}
