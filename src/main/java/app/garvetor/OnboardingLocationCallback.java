/*
 * Shared ResultListener whose onResult action depends on the number given at construction. With 0
 * it switches the onboarding pager's location page to its granted state and unregisters the
 * pager's callback from MapActivity's permission listeners; any other number forwards to a
 * navigation listener held by the adapter object.
 */
package app.garvetor;

import android.view.View;

import app.search.ResultListener;
import callbacks.NavigationListener;
import no.soldetec.norgeskart.MapActivity;

public final class OnboardingLocationCallback implements ResultListener {

    /**
     * Typed as Object because its real class depends on number; a mismatch makes the cast in
     * onResult throw ClassCastException.
     */
    public final Object adapter;
    public int number;

    public OnboardingLocationCallback(Object adapter, int number) {
        this.number = number;
        this.adapter = adapter;
    }

    public OnboardingLocationCallback(OnboardingPagerAdapter adapter){
        this(adapter, 0);
    }

    // Case 0 serves the onboarding pager, any other value a navigation view's listener
    @Override
    public void onResult() {
        switch (number) {
            case 0: {
                OnboardingPagerAdapter pagerAdapter = (OnboardingPagerAdapter) adapter;
                // The button and status text exist only once the location page has been
                // instantiated, hence the null checks.
                if (pagerAdapter.locationButton != null && pagerAdapter.locationStatusText != null) {
                        pagerAdapter.locationButton.setVisibility(View.GONE);
                        pagerAdapter.locationStatusText.setVisibility(View.VISIBLE);
                }
                if (pagerAdapter.context != null) {
                    if (pagerAdapter.locationCallback != null)
                        ((MapActivity) pagerAdapter.context).permissionListeners.remove(pagerAdapter.locationCallback);
                }
                return;
            }
            default:
                ((NavigationListener) ((com.google.android.material.navigation.j_2) adapter).f).onNavigation();
                return;
        }
    }
}
