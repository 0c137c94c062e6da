/*
 * Builds the onboarding pages for a ViewPager: welcome, terms, and on API 23 and above a
 * location-permission page. Each page's view serves both as the page object and the view, which
 * isViewFromObject relies on. While permission is missing, the location page registers
 * locationCallback with the hosting MapActivity; that callback later uses the stored
 * locationButton and locationStatusText to show the granted state and then unregisters itself.
 * Button clicks are delegated to OnboardingClickListener with option numbers 0 to 3.
 */
package app.garvetor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.button.MaterialButton;

import compat.ColorHelper;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;

public final class OnboardingPagerAdapter extends PagerAdapter{

    /**
     * Expected to be a MapActivity: the location page casts it to add a permission listener.
     */
    public final Context context;
    public com.google.android.material.internal.OwnerDialogCallback indicator = null;
    /**
     * Null until the location page is instantiated; OnboardingLocationCallback checks for that.
     */
    public MaterialButton locationButton = null;
    public TextView locationStatusText = null;
    public final OnboardingLocationCallback locationCallback = new OnboardingLocationCallback(this);

    public OnboardingPagerAdapter(Activity activity) {
        super();
        this.context = activity;
    }

    @Override
    public int getCount() {
        // Runtime permissions exist only from API 23 (M), so older devices get 2 pages and never
        // see the location page.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return 3;
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = null;

        if (position == 0){
            view = LayoutInflater.from(context).inflate(R.layout.onboarding_welcome_screen, container, false);
        } else if (position == 1){
            view = LayoutInflater.from(context).inflate(R.layout.onboarding_terms_screen, container, false);

            ((MaterialButton)view.findViewById(R.id.termsButton)).setOnClickListener(new OnboardingClickListener(this, 0));
            ((MaterialButton)view.findViewById(R.id.privacyButton)).setOnClickListener(new OnboardingClickListener(this, 1));
            ((MaterialButton)view.findViewById(R.id.declineButton)).setOnClickListener(new OnboardingClickListener(this, 2));
        } else if (position == 2){
            view = LayoutInflater.from(context).inflate(R.layout.onboarding_location_screen, container, false);
            locationButton = view.findViewById(R.id.locationButton);
            locationStatusText = view.findViewById(R.id.onboard_location_has_location);
            // The third description line is hidden below API 29 (Q).
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            {
                view.findViewById(R.id.onboard_location_desc_three).setVisibility(View.GONE);
            }
            // When permission is missing, the button is shown and the callback registered so the
            // page can switch to the status text once it is granted; otherwise the status text
            // shows right away.
            if (ColorHelper.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){

                locationButton.setVisibility(View.VISIBLE);
                locationStatusText.setVisibility(View.GONE);
                locationButton.setOnClickListener(new OnboardingClickListener(this, 3));

                ((MapActivity)context).permissionListeners.add(locationCallback);
            }else {

                locationButton.setVisibility(View.GONE);
                locationStatusText.setVisibility(View.VISIBLE);
            }
        }

        ((MaterialButton)view.findViewById(R.id.continueButton)).setOnClickListener(new com.astuetz.PositionClickListener(this, position, 1));

        container.addView(view);

        return view;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Casts to RelativeLayout, so the root of each page layout must be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }
}
