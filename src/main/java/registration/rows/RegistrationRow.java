/*
 * Base for registration input rows. The constructor wraps a vertical LinearLayout in this
 * FrameLayout and lets the subclass inflate its content into it. It then fills in the shared parts
 * found by id in that content: title, description, required marker and optional help button. Last,
 * it appends an error TextView at the bottom. showError and setError drive that error line, and
 * the default refreshValue shows the field's error message in red.
 */
package registration.rows;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.registration.RegistrationFragment;
import no.soldetec.ui.views.layouts.ActionClickListener;
import w7.DisplayUtils;

/**
 * Superclass for all input rows in registration form (GUI)
 *
 */
public abstract class RegistrationRow extends FrameLayout implements FieldRow {
    /**
     * Listeners and watchers read field, form and fragment directly from the row.
     */
    public final Field field;
    public final Form form;
    public final RegistrationFragment fragment;

    public final TextView errorView;
    public final TextView requiredView;

    public abstract View inflateRow(Context context, LinearLayout linearLayout);

    public abstract void unbind();

    @Override
    public abstract Field getField();

    public RegistrationRow(RegistrationFragment registrationFragment, Field field, Form form) {

        // The fragment's activity is the context, so the fragment must be attached when a row is
        // built.
        super(registrationFragment.getActivity());
        this.form = form;
        this.field = field;
        this.fragment = registrationFragment;

        // Adds most common stuff across all types of fields

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(linearLayout, layoutParams);

        // Call subclass to add the actual row view (should add whatever to linearLayout)
        inflateRow(getContext(), linearLayout);

        DisplayUtils.dpToPixels(16.0F, getContext());
        setBackgroundResource(R.drawable.registration_row_background);

        // Setup title
        TextView textView = findViewById(R.id.titleTV);
        // findViewById requires the inflated layout to contain titleTV. A blank or missing title
        // hides it.
        final String title = field.getTitle();
        if (title == null || title.trim().length() == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(field.getTitle());
        }

        // Setup description
        String value = field.getDescription();
        if (value != null) {
            value = value.trim();
        }
        TextView descriptionView = findViewById(R.id.descriptionTV);
        descriptionView.setText(value);
        // A null or blank description is still set (as null or empty) and then hidden.
        if (value == null || value.length() == 0) {
            descriptionView.setVisibility(View.GONE);
        }

        // Setup required
        requiredView = findViewById(R.id.requiredTV);
        final boolean required = field.isRequired();
        // Optional rows hide the marker: GONE when there is no title, INVISIBLE beside a shown
        // title so it keeps its space. Required rows leave it as laid out.
        if (!required) {

            if (textView.getVisibility() == View.GONE) {
                requiredView.setVisibility(View.GONE);
            } else {
                requiredView.setVisibility(View.INVISIBLE);
            }
        }

        // Setup help

        ImageButton helpButton = findViewById(R.id.helpButton);
        // The help button is optional in the layout and is shown only when the field names a help
        // file.
        if (helpButton != null) {
            final String helpFile = field.getHelpFile();
            if (helpFile != null) {
                helpButton.setVisibility(View.VISIBLE);
                helpButton.setOnClickListener(new ActionClickListener(this));

            } else {
                helpButton.setVisibility(View.GONE);
            }
        }
        // We want the error message at the bottom of the row
        errorView = new TextView(getContext(), null, R.attr.registrationTextErrorStyle);
        // Added after the subclass content, so it sits at the bottom, and hidden until a message
        // is shown.
        errorView.setVisibility(View.GONE);
        linearLayout.addView(errorView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public final void showError(int color, String msg) {
        // errorView is assigned only at the end of the constructor, so a call made earlier, such
        // as from inflateRow, sees null and returns.
        if (errorView == null)
            return; // Do nothing
        // A null or blank message hides the line instead of showing empty text.
        if (msg == null || msg.trim().length() == 0) {
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(msg);
            errorView.setTextColor(color);
        }
    }

    @Override
    public void refreshValue() {
        setError(field.getErrorMessage());
    }

    public void setError(String msg) {
        // Red is the hard-error colour, and a null message clears the line.
        showError(Color.RED, msg);
    }
    public void setError(int resourceId) {
        // Same as the String version, with the message loaded from a string resource.
        showError(Color.RED, getResources().getString(resourceId));
    }
}
