/*
 * Handles the onboarding buttons, choosing the action from the option number it was built with: 0
 * and 1 show the terms or privacy text from raw resources in a dialog, 2 finishes the activity,
 * and any other value asks for location permissions. It reaches its Context through the
 * OnboardingPagerAdapter, whose context must be an Activity for the finish and permission paths.
 */
package app.garvetor;

import android.Manifest;
import android.app.Activity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import app.dravetra.GeoFileUtils;
import app.selection.AlertDialogBuilder;
import no.soldetec.norgeskart.R;

public final class OnboardingClickListener implements View.OnClickListener {

    public final int option;
    public final OnboardingPagerAdapter adapter;

    public OnboardingClickListener(OnboardingPagerAdapter adapter, int option)
    {
        this.option = option;
        this.adapter = adapter;

    }

    @Override
    public void onClick(View v) {
        switch (option){
            case 0:// terms
                // The raw text is parsed as HTML and the TextView gets LinkMovementMethod so links
                // inside it respond to taps.
                TextView terms = new TextView(adapter.context);
                terms.setText(Html.fromHtml(GeoFileUtils.readRawResource(adapter.context, R.raw.terms)));
                terms.setMovementMethod(LinkMovementMethod.getInstance());
                AlertDialogBuilder termsDialog = new AlertDialogBuilder(adapter.context);
                termsDialog.setContentView(terms, true);
                termsDialog.setPositiveButton(R.string.close);
                termsDialog.show();

                break;
            case 1:
                // privacy
                TextView privacy = new TextView(adapter.context);
                privacy.setText(Html.fromHtml(GeoFileUtils.readRawResource(adapter.context, R.raw.privacy_policy)));
                privacy.setMovementMethod(LinkMovementMethod.getInstance());
                AlertDialogBuilder privacyDialog = new AlertDialogBuilder(adapter.context);
                privacyDialog.setContentView(privacy, true);
                privacyDialog.setPositiveButton(R.string.close);
                privacyDialog.show();
                break;
            case 2:
                // don't use the app
                ((Activity) adapter.context).finish();
                break;
            default:
                // request permissions path
                String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};

                // Request code 1000 identifies this request in the activity's
                // onRequestPermissionsResult; the outcome arrives there, not through this
                // listener.
                ActivityCompat.requestPermissions((Activity) adapter.context, permissions, 1000);
                break;

        }


    }
}
