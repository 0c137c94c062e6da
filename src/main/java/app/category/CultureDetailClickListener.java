/*
 * Handles clicks for the CultureDetailFragment controls, and the action given at construction
 * chooses what a click does. Action 0 installs a ClickAction with code 20 as the link button's
 * listener. Action 1 opens the item's video URL as video/mp4 in an external viewer. Any other
 * value leaves the screen.
 */
package app.category;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.map2.ClickAction;
import no.soldetec.ui.activities.MapActivity;

public final class CultureDetailClickListener implements View.OnClickListener
{
    public final int action;
    public final CultureDetailFragment fragment;

    public CultureDetailClickListener(CultureDetailFragment fragment, int action)
    {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The fragment passes 0 for linkButton, 1 for videoButton and 2 for the toolbar
        // navigation.
        switch (action) {
            case 0:
                fragment.linkButton.setOnClickListener(new ClickAction(this, 20));
                break;
            case 1:
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                // Relies on fragment.item, which onResume has already loaded.
                intent.setDataAndType(Uri.parse(fragment.item.videoUrl), "video/mp4");
                fragment.startActivity(intent);
                break;
            default:
                int mode = CultureDetailFragment.DEFAULT_MODE;
                // Inside MapActivity the back stack is popped; otherwise the activity is finished.
                if (fragment.getActivity() instanceof MapActivity) {
                    fragment.getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    fragment.getActivity().finish();
                }
        }
    }
}
