/*
 * Builds an about panel by inflating brivimex_about_view into this RelativeLayout from either
 * constructor. It looks up the scroll view, two buttons and two how-to-start texts, and keeps the
 * buttons and texts in public fields. The click listeners receive this view itself, so they can
 * reach the listener field and the other public fields. The class sets no text or visibility
 * itself.
 */
package no.soldetec.norgeskart.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import no.soldetec.norgeskart.R;

import app.about.BriviMexAboutClickListener;
import app.about.BriviMexAboutListener;

/**
 * About panel with subscribe and load buttons. Both use BriviMexAboutClickListener, with 0 and 1
 * telling them apart.
 */
public class BriviMexAboutView extends RelativeLayout {
    /**
     * Starts null and is only assigned through setListener, so anything reading it before that
     * call gets null.
     */
    public BriviMexAboutListener listener = null;

    public Button subscribeButton = null;
    public Button loadButton = null;
    public TextView howToStartTitleView = null;
    public TextView howToStartDescriptionView = null;

    public BriviMexAboutView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both attribute constructors run initViews, so the child views exist whichever one the
        // layout inflater chooses.
        initViews();
    }

    public BriviMexAboutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    public final void initViews() {
        // Attaches the inflated layout as children of this view, which is why the findViewById
        // calls below can find its ids.
        View.inflate(getContext(), R.layout.brivimex_about_view, this);

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Keeps the scrollbar drawn instead of letting it fade out once scrolling stops.
        scrollView.setScrollbarFadingEnabled(false);

        subscribeButton = (Button) this.findViewById(R.id.subscribeButton);
        subscribeButton.setOnClickListener(new BriviMexAboutClickListener(this, 0));

        loadButton = (Button) this.findViewById(R.id.loadButton);
        loadButton.setOnClickListener(new BriviMexAboutClickListener(this, 1));

        howToStartTitleView = (TextView) findViewById(R.id.howToStartTitleTV);
        howToStartDescriptionView = (TextView) findViewById(R.id.howToStartDescriptionTV);
    }

    public void setListener(BriviMexAboutListener listener) {
        this.listener = listener;
    }
}
