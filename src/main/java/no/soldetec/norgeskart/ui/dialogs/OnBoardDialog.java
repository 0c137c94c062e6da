/*
 * Shows a non-cancelable onboarding dialog whose pages come from an OnboardingPagerAdapter, with a
 * row of dot images under the pager marking the current page. onCreate picks a frameless style on
 * tablets and a full-screen style elsewhere, and onStart stretches the window to fill the screen
 * on non-tablets to match. While the dialog is resumed, the activity's requested orientation is
 * locked: portrait on phones, the current one on tablets. The previous value is kept in
 * savedOrientation and put back in onPause, so onResume and onPause must stay paired.
 */
package no.soldetec.norgeskart.ui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.OwnerTouchListener;

import app.dravetra.AppUtil;

import com.astuetz.OwnerPageChangeListener;
import com.google.android.material.internal.OwnerDialogCallback;

import compat.reflect.DisplayRotationCompat;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.views.CustomViewPager;

import app.garvetor.OnboardingPagerAdapter;

public class OnBoardDialog extends DialogFragment {


    /**
     * Holds the activity's orientation request as captured in onResume before the lock, so onPause
     * can hand it back unchanged.
     */
    public int savedOrientation;
    public int dotCount;
    /**
     * Holds one dot per adapter page, indexed like the pager positions; dot 0 starts as the
     * selected one.
     */
    public ImageView[] dots;
    public CustomViewPager pager;
    public LinearLayout dotsLayout;
    public OnboardingPagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // With cancelable off, the back key and taps outside do not close the dialog, so it has to
        // be dismissed from code.
        setCancelable(false);

        // The style must be chosen here, before the dialog is created, for it to apply.
        if (AppUtil.isTablet(getActivity())) {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Soldetec_Dialog);
        } else {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_onboarding, container);

        pager = (CustomViewPager) v.findViewById(R.id.pager_introduction);
        pager.setPagingEnabled(false);
        dotsLayout = (LinearLayout) v.findViewById(R.id.viewPagerCountDots);

        adapter = new OnboardingPagerAdapter(getActivity());
        // Gives the adapter a callback bound to this dialog through its indicator field before the
        // adapter is attached to the pager.
        adapter.indicator = new OwnerDialogCallback(this, 4);

        pager.setOnTouchListener(new OwnerTouchListener(this, 1));

        pager.setAdapter(adapter);
        // The page-change listener is added after setCurrentItem(0), so this initial selection
        // does not reach the listener.
        pager.setCurrentItem(0);
        pager.addOnPageChangeListener(new OwnerPageChangeListener(this, 1));

        /* Add dots indicating the page x/x*/
        dotCount = adapter.getCount();
        // The array is sized to the adapter's page count; for example, 4 pages give 4 dots, each
        // added to dotsLayout in order.
        dots = new ImageView[dotCount];
        for (int i = 0; i < dotCount; i++) {
            dots[i] = new ImageView(getActivity());
            dots[i].setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.non_selected_item_dot));
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margins are raw pixels rather than dp: 6 on each side, so neighbouring dots sit
            // 12 px apart.
            params.setMargins(6, 0, 6, 0);

            dotsLayout.addView(dots[i], params);
        }

        // Highlights the dot for page 0 to match the pager's starting page; every other dot keeps
        // the unselected drawable.
        dots[0].setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.selected_item_dot));
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the orientation request saved in onResume, so the lock does not outlive the
        // dialog's resumed state.
        getActivity().setRequestedOrientation(savedOrientation);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is captured before the lock below; otherwise onPause would restore the locked value
        // instead of the original one.
        savedOrientation = getActivity().getRequestedOrientation();

        if (!AppUtil.isTablet(getActivity())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // Tablets are frozen at whatever orientation DisplayRotationCompat reports for the
            // display right now, instead of being forced to portrait.
            getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is not shown as a dialog, hence the check; tablets
        // keep the size given by their frameless theme.
        if (dialog != null && !AppUtil.isTablet(getActivity())) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
