/*
 * Shows either an about view or a tabbed ViewPager with a toolbar, depending on the
 * "display_garvetor_about" preference. onCreateView picks the about texts, onViewCreated wires the
 * toolbar menu, pager and tab strip, and onResume decides which view is visible, restores the tab
 * and starts listening for page changes, which onPause stops. Each page selection stores its
 * position in preferences and refreshes the child controllers. onActivityCreated observes a
 * pending-update flag in an activity-scoped view model.
 */
package bratevel;

import android.content.Intent;
import android.os.Bundle;
import androidx.lifecycle.ViewModelProvider;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;

import app.about.GarveTorAboutListener;
import app.brivimex.ObserverDispatcher;
import app.brivimex.SortMenuItemClickListener;
import app.dravetra.AppUtil;
import app.layers2.LayerConfig;
import app.selection.AlertDialogBuilder;
import app.support.MultiPurposeHelper;
import callbacks.ActionCallback;
import compat.ColorHelper;
import info.GarveTorInfoFragment;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.GarveTorAccountsActivity;
import no.soldetec.norgeskart.ui.activities.GarveTorInfoActivity;
import no.soldetec.norgeskart.ui.views.GarveTorAboutView;
import no.soldetec.ui.activities.MapActivity;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import garvetor.JoinedCompetitionsTask;

public class GarveTorTabFragment extends Fragment implements OnPageChangeListener, MenuItem.OnMenuItemClickListener, GarveTorAboutListener {
	public static final int defaultTab = 0;
	public ViewPager viewPager;
	public PagerSlidingTabStrip tabStrip;
	public Toolbar toolbar;
	public GarveTorAboutView aboutView;
	public LinearLayout tabLayout;

	/**
	 * onPageSelected drives these instances: positions 0 and 1 call refreshVisited with false and
	 * true, and position 2 uses loginController.
	 */
	public final DestinationsFragment tabStateHelper = new DestinationsFragment();
	public final GarveTorVisitedFragment pageController = new GarveTorVisitedFragment();
	public final CompetitionsFragment loginController = new CompetitionsFragment();
	/**
	 * Read from the "Sign in" argument in onResume and copied into loginController.startLogin when
	 * position 2 is selected, then cleared so the request acts only on that one selection.
	 */
	public boolean signInPending = false;

	/**
	 * Returns true only when the tabs are shown; with the preference unset it defaults to true, so
	 * the about view and three hidden toolbar items come first. It uses views set in onCreateView
	 * and onViewCreated, so it must run after both.
	 */
	public final boolean updateAboutVisibility() {
		if(ApplicationController.instance.preferences.getBoolean("display_garvetor_about", true)) {
			aboutView.setVisibility(View.VISIBLE);
			tabLayout.setVisibility(View.GONE);
			toolbar.getMenu().getItem(0).setVisible(false);
			toolbar.getMenu().getItem(1).setVisible(false);
			toolbar.getMenu().getItem(2).setVisible(false);
		} else {
			aboutView.setVisibility(View.GONE);
			tabLayout.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	public final void exitToMap() {
		// Resetting the stored tab to 0 makes the next opening without a "Tab" argument start on
		// the first page; commit writes synchronously before the screen closes.
		ApplicationController.instance.preferences.edit().putInt("garvetor_tab_item", 0).commit();
		// If opened from map
		if(getActivity() instanceof MapActivity) {
			getActivity().getSupportFragmentManager().popBackStack();

			//If opened directly
		} else {
			getActivity().finish();
		}
	}

	@Override
	public final void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public final void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public final void onPageSelected(int position) {
		// The stored position is what onResume falls back to when no argument or a negative "Tab"
		// is given.
		ApplicationController.instance.preferences.edit().putInt("garvetor_tab_item", position).commit();

		switch(position) {
			case 0:
				pageController.refreshVisited(false);
				break;
			case 1:
				pageController.refreshVisited(true);
				break;
			case 2:
				// The flag is set before the refresh and the joined-competitions task start, and
				// the refresh is skipped while the fragment is not yet attached.
				loginController.startLogin = signInPending;
				if(loginController.isAdded()) {
					CompetitionsFragment.refreshCompetitions(loginController, false);
				}
				new JoinedCompetitionsTask(new ActionCallback(loginController, 2)).execute();
				pageController.refreshVisited(false);
				signInPending = false;
				break;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_garvetor_tab_fragment, container, false);
		view.setBackgroundColor(ColorHelper.getColor(requireActivity(), R.color.white));
		tabLayout = (LinearLayout) view.findViewById(R.id.tabLayout);
		aboutView = (GarveTorAboutView) view.findViewById(R.id.aboutView);
		// With option 3 supported the login layout replaces the how-to-start layout, and the texts
		// depend on the current year.
		if(MultiPurposeHelper.getSharedInstance().isSupported(3)) {
			int year = Calendar.getInstance().get(Calendar.YEAR);
			// For example, in 2023 the "_2020" strings are used, while 2021 or 2025 get the
			// general ones.
			if(year != 2022 && year != 2023 && year != 2024) {
				aboutView.howToStartDescriptionView.setText(R.string.about_garvetor_login_description);
				aboutView.aboutTextView.setText(R.string.about_garvetor_description);
			} else {
				aboutView.howToStartDescriptionView.setText(R.string.about_garvetor_login_description_2020);
				aboutView.aboutTextView.setText(R.string.about_garvetor_description_2020);
			}
			aboutView.howToStartLayout.setVisibility(View.GONE);
			aboutView.loginLayout.setVisibility(View.VISIBLE);
		} else {
			aboutView.howToStartLayout.setVisibility(View.VISIBLE);
			aboutView.loginLayout.setVisibility(View.GONE);
			aboutView.howToStartDescriptionView.setText(R.string.how_to_start_garvetor_description);
			aboutView.aboutTextView.setText(R.string.about_garvetor_description);
		}

		aboutView.setListener(this);
		return view;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		toolbar = (Toolbar) view.findViewById(R.id.toolbarActionbar);
		toolbar.setNavigationIcon(R.drawable.ic_close_white);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitToMap();
			}
		});
		toolbar.inflateMenu(R.menu.garvetor_toolbar_menu);
		// Items are taken by index, so the order in garvetor_toolbar_menu must stay info, account,
		// refresh and sort in matching positions.
		toolbar.getMenu().getItem(0).setOnMenuItemClickListener(this);
		toolbar.getMenu().getItem(1).setOnMenuItemClickListener(this);
		toolbar.getMenu().getItem(2).setOnMenuItemClickListener(this);
		toolbar.getMenu().getItem(3).setOnMenuItemClickListener(this);

		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		// The child fragment manager makes the pager's pages nested fragments of this one.
		GarvetorTabsAdapter adapter = new GarvetorTabsAdapter(GarveTorTabFragment.this, getChildFragmentManager(), 0);
		viewPager.setAdapter(adapter);

		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.sliding_tabs);
		tabStrip.setViewPager(viewPager);

		toolbar.setLogo(R.drawable.ic_garvetor_tabs);
		toolbar.setTitle("GarveTor");

		toolbar.setBackgroundColor(ColorHelper.getColor(requireActivity(), R.color.garvetor_background));
		tabStrip.setBackgroundColor(ColorHelper.getColor(requireActivity(), R.color.garvetor_background));
		// The window's status bar is coloured only when this fragment is not inside MapActivity,
		// since otherwise it would recolour the map screen's bar.
		if(!(getActivity() instanceof MapActivity)){
			Window window = requireActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ColorHelper.getColor(requireActivity(), R.color.garvetor_background));
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Stop listening for page changes
		// Nothing happens when this was never added.
		viewPager.removeOnPageChangeListener(this);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Tab restoration only happens when the tabs are visible; with the about view shown the
		// pager is left alone.
		if(updateAboutVisibility()) {
			int defaultTab = 0;
			// Examples: "Tab" = 2 opens position 2; "Tab" = -1 uses the stored position; no
			// arguments also uses the stored position, defaulting to 0.
			if(getArguments() != null) {
				defaultTab = getArguments().getInt("Tab", 0);
				signInPending = getArguments().getBoolean("Sign in", false);
				// Clearing the argument stops a later resume, after returning from another screen,
				// from repeating the sign-in request.
				getArguments().putBoolean("Sign in", false);
				if(defaultTab < 0)
					defaultTab = ApplicationController.instance.preferences.getInt("garvetor_tab_item", GarveTorTabFragment.defaultTab);
			} else {
				defaultTab = ApplicationController.instance.preferences.getInt("garvetor_tab_item", GarveTorTabFragment.defaultTab);
			}
			viewPager.setCurrentItem(defaultTab);
			// Called directly because the listener is added only after this point, and
			// setCurrentItem to the already-current page would not report a selection anyway.
			onPageSelected(defaultTab);
		}
		// Added on every resume and removed on every pause, so the fragment is registered at most
		// once.
		viewPager.addOnPageChangeListener(this);
	}

	@Override
	public final boolean onMenuItemClick(final MenuItem item) {
		switch(item.getItemId()) {
			case R.id.action_info:
				AppUtil.openFragmentInPanel(requireActivity(), GarveTorInfoFragment.class, new Intent(getActivity(), GarveTorInfoActivity.class), 0, false);
				return true;
			case R.id.action_account:
				AppUtil.openFragmentInPanel(requireActivity(), GarveTorAccountFragment.class, new Intent(getActivity(), GarveTorAccountsActivity.class), 0, false);
				return true;
			case R.id.action_refresh:
				// Without option 3 the refresh item does nothing but still consumes the click.
				if(MultiPurposeHelper.getSharedInstance().isSupported(3)) {
					int stringId = R.string.garvetor_refresh_warning;

					// A non-empty session id selects the "refresh all" warning; a null or empty id
					// keeps the plain warning.
					if(LayerConfig.getGarvetorSessionId() != null && !LayerConfig.getGarvetorSessionId().isEmpty()) {
						stringId = R.string.garvetor_refresh_all_warning;
					}

					AlertDialogBuilder builder = new AlertDialogBuilder(requireContext());
					builder.content(stringId);
					builder.positiveText(R.string.garvetor_refresh);
					builder.negativeText(R.string.cancel);
					builder.onPositive = new com.google.android.material.internal.OwnerDialogCallback(GarveTorTabFragment.this, 8);
					builder.show();
				}
				return true;
			case R.id.action_sort:
				showSortMenu();
				return true;
		}
		// Every click, including unknown ids, is reported as handled.
		return true;
	}

	private void showSortMenu() {
		// The toolbar's view for the sort item serves as the popup's anchor.
		final View menuItemView = toolbar.findViewById(R.id.action_sort); // SAME ID AS MENU ID
		PopupMenu popupMenu = new PopupMenu(getActivity(), menuItemView);

		// Force the popup menu to show item icons
		try {
			// Reflection looks up the popup's private "mPopup" helper and calls
			// setForceShowIcon(true) on it; any failure is swallowed and the menu appears with its
			// default icon behaviour.
			Field[] fields = popupMenu.getClass().getDeclaredFields();
			for(Field field : fields) {
				if("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					Object menuPopupHelper = field.get(popupMenu);
					Class<?> classPopupHelper = Class.forName(menuPopupHelper
							.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod(
							"setForceShowIcon", boolean.class);
					setForceIcons.invoke(menuPopupHelper, true);
					break;
				}
			}
		} catch(Exception ignore) {
		}

		MenuInflater inflater = popupMenu.getMenuInflater();
		inflater.inflate(R.menu.garvetor_sort_menu, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new SortMenuItemClickListener(1, this));
		popupMenu.show();
	}

	@Override
	public final void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);

		// Scoped to the activity, so every fragment of the same activity gets the same view model
		// instance.
		GarveTorViewModel requestsStatus = new androidx.lifecycle.ViewModelProvider((androidx.lifecycle.ViewModelStoreOwner) requireActivity()).get(GarveTorViewModel.class);

		// Only initialised when absent, so a value already set by another user of the view model
		// is kept.
		if(requestsStatus.pendingUpdate == null) {
			requestsStatus.pendingUpdate = new MutableLiveData();
			requestsStatus.pendingUpdate.setValue(false);
		}

		// Tied to the view lifecycle, so the observer is removed when this fragment's view is
		// destroyed.
		requestsStatus.pendingUpdate.observe(getViewLifecycleOwner(), new ObserverDispatcher(GarveTorTabFragment.this, 1));
	}
}
