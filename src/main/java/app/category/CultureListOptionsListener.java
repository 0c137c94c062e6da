/*
 * Handles clicks for CultureHistoryListFragment controls, chosen by action. Action 0 leaves the
 * screen. Action 1 and any other value copy a checkbox state into the fragment's adapter, store it
 * in preferences and redraw the list. Preference keys end with fragment.code, so each code keeps
 * its own image and description settings.
 */
package app.category;

import android.view.View;

import no.soldetec.ApplicationController;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.fragments.CultureHistoryListFragment;

    public final class CultureListOptionsListener implements View.OnClickListener
    {
        public final int action;
        public final CultureHistoryListFragment fragment;

        public CultureListOptionsListener(CultureHistoryListFragment fragment, int action)
        {
            this.action = action;
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            switch (action) {
                case 0:
                    int index = CultureHistoryListFragment.DEFAULT_INDEX;
                    // Inside MapActivity the back stack is popped; any other host activity is
                    // finished.
                    if (fragment.getActivity() instanceof MapActivity) {
                        fragment.getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        fragment.getActivity().finish();
                    }
                    break;
                case 1:
                    fragment.adapter.showImages = fragment.displayImagesCheckBox.isChecked();
                    // commit writes synchronously, so the stored flag matches the checkbox value
                    // read just before it.
                    ApplicationController.instance.preferences.edit().putBoolean("displayCultureImages_" + fragment.code, fragment.displayImagesCheckBox.isChecked()).commit();
                    // Rebinding every row makes the image setting show at once.
                    fragment.adapter.notifyDataSetChanged();
                    break;
                default:
                    fragment.adapter.showSubtitles = fragment.displayDescriptionCheckBox.isChecked();
                    ApplicationController.instance.preferences.edit().putBoolean("displayCultureDescription_" + fragment.code, fragment.displayDescriptionCheckBox.isChecked()).commit();
                    // Same steps as action 1, but for the description checkbox and the adapter's
                    // showSubtitles flag.
                    fragment.adapter.notifyDataSetChanged();
            }
        }
    }
