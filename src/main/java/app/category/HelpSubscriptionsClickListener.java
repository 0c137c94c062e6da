/*
 * Handles clicks on the subscription help screen, with one instance per control and the action
 * number picking the behaviour. Action 0 goes back. Every other action opens HtmlActivity with the
 * HTML text of one raw resource, passed as the "html" extra.
 */
package app.category;

import android.content.Intent;
import android.view.View;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.HtmlActivity;
import no.soldetec.ui.activities.MapActivity;

import app.dravetra.GeoFileUtils;

public final class HelpSubscriptionsClickListener implements View.OnClickListener {
    /**
     * Fixed at construction. HelpSubscriptionsFragment uses 0 for the toolbar back arrow and 1 to
     * 3 for its buttons.
     */
    public final int action;
    public final HelpSubscriptionsFragment fragment;

    public HelpSubscriptionsClickListener(HelpSubscriptionsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                {
                    // Inside MapActivity this pops getActivity()'s fragment back stack. Any other host activity is
                    // finished.
                    if (fragment.getActivity() instanceof MapActivity) {
                        fragment.getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        fragment.requireActivity().finish();
                    }
                    break;
                }
            case 1:
                {
                    // The raw resource is read into a string before the intent is started, so
                    // HtmlActivity gets the markup itself rather than a resource id.
                    Intent action = new Intent(fragment.getContext(), HtmlActivity.class);
                    String html = GeoFileUtils.readRawResource(fragment.requireContext(), R.raw.about_bank_id);
                    action.putExtra("html", html);
                    fragment.requireActivity().startActivity(action);
                    break;
                }
            // Same as case 1 but with the subscriptions page.
            case 2:
                {
                    Intent action = new Intent(fragment.getContext(), HtmlActivity.class);
                    String html = GeoFileUtils.readRawResource(fragment.requireContext(), R.raw.about_subscriptions);
                    action.putExtra("html", html);
                    fragment.requireActivity().startActivity(action);
                    break;
                }
            // Any action other than 0, 1 or 2 lands here, including the 3 used by the dynamic
            // points button.
            default:
                {
                    Intent action = new Intent(fragment.getContext(), HtmlActivity.class);
                    String html = GeoFileUtils.readRawResource(fragment.requireContext(), R.raw.about_dynamic_points);
                    action.putExtra("html", html);
                    fragment.requireActivity().startActivity(action);
                    break;
                }
        }
    }
}
