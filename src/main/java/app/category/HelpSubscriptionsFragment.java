/*
 * Shows the subscription help screen: a toolbar with a back arrow and three buttons, each wired to
 * a HelpSubscriptionsClickListener. The listener's action number decides between going back and
 * opening one HTML help page.
 */
package app.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import no.soldetec.norgeskart.R;

public class HelpSubscriptionsFragment extends androidx.fragment.app.Fragment {

    /**
     * A constant set to 0.
     */
    public static final int defaultIndex = 0;

    public Toolbar toolbar;

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Action numbers tie each control to a listener branch: 0 for the back arrow, then 1 for the
     * BankID page, 2 for the subscriptions page and 3 for dynamic points.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_subscriptions, container, false);
        toolbar = view.findViewById(R.id.toolbarActionbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24px);
        toolbar.setNavigationOnClickListener(new HelpSubscriptionsClickListener(this, 0));
        toolbar.setTitle(R.string.subscription_list_title);
        // The toolbar colour is resolved from the theme primary resource at runtime, using the
        // host activity as context.
        toolbar.setBackgroundColor(androidx.core.content.ContextCompat.getColor(requireActivity(), R.color.theme_primary_color));

        Button bankIdButton = view.findViewById(R.id.bankIdButton);
        bankIdButton.setOnClickListener(new HelpSubscriptionsClickListener(this, 1));
        Button aboutProButton = view.findViewById(R.id.aboutProButton);
        aboutProButton.setOnClickListener(new HelpSubscriptionsClickListener(this, 2));
        Button aboutDynamicPointsButton = view.findViewById(R.id.aboutDynamicPointsButton);
        aboutDynamicPointsButton.setOnClickListener(new HelpSubscriptionsClickListener(this, 3));
        return view;
    }
}
