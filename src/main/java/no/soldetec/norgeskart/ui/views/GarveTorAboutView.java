/*
 * Builds an about panel by inflating garvetor_about_view into this RelativeLayout from either
 * constructor. It keeps the subscribe and activate buttons, two text views and two alternative
 * content layouts in public fields. The buttons get click listeners built with this view, so those
 * listeners can reach the listener field and the views. The class sets no text or visibility
 * itself and only exposes the views.
 */
package no.soldetec.norgeskart.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import no.soldetec.norgeskart.R;

import app.about.GarveTorAboutClickListener;
import app.about.GarveTorAboutListener;

/**
 * About panel with subscribe and activate buttons. Both use GarveTorAboutClickListener, with 0 and
 * 1 telling them apart.
 */
public class GarveTorAboutView extends RelativeLayout {
    /**
     * Starts null and is only assigned through setListener.
     */
    public GarveTorAboutListener listener;

    public Button subscribeButton;
    /**
     * Because of the cast in initViews, the layout's activateGarveTorButton must be a
     * MaterialButton, or a ClassCastException is thrown.
     */
    public MaterialButton activateButton;
    public TextView aboutTextView;
    public TextView howToStartDescriptionView;
    /** Holds the how-to-start text; shown while GarveTor is not activated. */
    public View howToStartLayout;
    /** Holds the login text; shown instead of howToStartLayout when logging in is offered. */
    public View loginLayout;

    public GarveTorAboutView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both attribute constructors run initViews, so the fields are filled however the view is
        // inflated.
        initViews();
    }

    public GarveTorAboutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    public final void initViews() {
        View.inflate(getContext(), R.layout.garvetor_about_view, this);

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Keeps the scrollbar drawn instead of letting it fade out after scrolling.
        scrollView.setScrollbarFadingEnabled(false);

        subscribeButton = (Button) this.findViewById(R.id.subscribeButton);
        subscribeButton.setOnClickListener(new GarveTorAboutClickListener(this, 0));

        activateButton = (MaterialButton) findViewById(R.id.activateGarveTorButton);
        activateButton.setOnClickListener(new GarveTorAboutClickListener(this, 1));

        howToStartDescriptionView = (TextView) findViewById(R.id.howToStartDescriptionTV);

        aboutTextView = (TextView) findViewById(R.id.aboutGarveTorTV);
        // Both layouts are only looked up here; their starting visibility comes from the XML
        // layout.
        howToStartLayout = findViewById(R.id.howToStartLayout);
        loginLayout = findViewById(R.id.loginLayout);
    }

    public void setListener(GarveTorAboutListener listener) {
        this.listener = listener;
    }
}
