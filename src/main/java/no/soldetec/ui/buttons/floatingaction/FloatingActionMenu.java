/*
 * Shows a full-screen overlay that holds a menu of mini action buttons, each with an optional text
 * label, which fan out from an anchor view. Construction adds the overlay to the hosting
 * Activity's window, so the context must be an Activity. addButton creates each button and label
 * with MenuAnimator layout params. onLayout places every visible button next to the anchor's
 * window position according to direction, then loads the open and close translation values into
 * those params. toggle and collapse start the open or close AnimatorSet, flip opened and notify
 * the ExpandListener. setOrigin must be called before the first layout pass, because onLayout
 * reads the anchor's location and size without a null check.
 */
package no.soldetec.ui.buttons.floatingaction;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.astuetz.PositionClickListener;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;
import java.util.HashMap;

import app.mapbuttons.ActionSelectListener;
import app.mapbuttons.MenuDirection;
import app.mapbuttons.ExpandListener;
import app.mapbuttons.FloatingMenuAnimatorListener;
import app.mapbuttons.MenuAnimator;

import com.software.shell.fab.ActionButton.Type;
import compat.reflect.DisplayRotationCompat;
import w7.DisplayUtils;

import no.soldetec.norgeskart.R;

public class FloatingActionMenu extends ViewGroup implements View.OnClickListener {

    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    /**
     * A deceleration factor of 3 makes this interpolator slow down more sharply near the end than
     * the default-factor instances beside it.
     */
    public static final DecelerateInterpolator strongDecelerateInterpolator = new DecelerateInterpolator(3);
    public static final DecelerateInterpolator secondaryInterpolator = new DecelerateInterpolator();
    /**
     * Both sets last 250 ms; toggle and collapse cancel one set before starting the other, so an
     * open and a close started back to back do not run together.
     */
    public final AnimatorSet openAnimator = new AnimatorSet().setDuration(250);
    public final AnimatorSet closeAnimator = new AnimatorSet().setDuration(250);
    /**
     * Keyed by button index, and holds an entry only for buttons created with a label, so every
     * lookup in onLayout may return null and is checked.
     */
    public final HashMap labelViews = new HashMap();
    /**
     * Buttons in insertion order; the index returned by addButton and taken by hideItem and
     * showItem is a position in this list.
     */
    public final ArrayList buttons = new ArrayList();
    /** Whether the menu is currently expanded. */
    public boolean opened = false;
    /**
     * Anchor view; its window coordinates and measured size are the reference point for every
     * position computed in onLayout.
     */
    public View origin;
    public ExpandListener stateChangeListener;
    public ActionSelectListener listener;
    /**
     * These four pixel sizes are converted from dp in init, so they scale with screen density.
     */
    public int buttonSpacing;
    public int labelHeight, labelWidth, labelMargin;

    /**
     * Set once in init; onLayout only corrects x positions for the navigation bar when this is
     * true.
     */
    public boolean hasNavigationBar = false;

    /**
     * onLayout switches on the ordinal of this value rather than the constant, so reordering the
     * enum's constants changes which layout branch runs.
     */
    public MenuDirection direction = MenuDirection.UP;

    public FloatingActionMenu(Context context) {
        super(context);
        init(context);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Runs from both constructors, so the overlay attaches itself to the window as soon as it is
     * created; calling it a second time would add the same view again.
     */
    public final void init(Context context) {

        // Check if there's a navbar on this device
        Display display = (((Activity) getContext()).getWindowManager()).getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);
        int realHeight = realMetrics.heightPixels;
        int realWidth = realMetrics.widthPixels;

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int displayHeight = metrics.heightPixels;
        int displayWidth = metrics.widthPixels;

        int widthDiff = realWidth - displayWidth;
        int heightDiff = realHeight - displayHeight;

        hasNavigationBar = (widthDiff > 0 || heightDiff > 0);

        // Taps on empty overlay space reach onClick and collapse the menu.
        setOnClickListener(this);
        ((Activity) context).getWindow().addContentView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        openAnimator.addListener(new FloatingMenuAnimatorListener(this, 0));
        closeAnimator.addListener(new FloatingMenuAnimatorListener(this, 1));

        Resources res = context.getResources();
        DisplayMetrics m = res.getDisplayMetrics();
        float d = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, m);
        // At density 3, these conversions give spacing 9 px, margin 24 px, label width 480 px and
        // label height 96 px; the later worked examples use these values.
        buttonSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, m);
        labelMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, m);
        labelWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, m);
        labelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, m);
    }

    /**
     * Throws IndexOutOfBoundsException for an index that addButton never returned; a GONE button
     * is skipped in onLayout and its label is hidden there too.
     */
    public final void hideItem(int number) {
        ActionButton b = (ActionButton) buttons.get(number);
        b.setVisibility(GONE);
    }

    /**
     * Restores a hidden button; its label becomes visible again at the next layout, when onLayout
     * sets label visibility from the button.
     */
    public final void showItem(int number) {
        ActionButton b = (ActionButton) buttons.get(number);
        b.setVisibility(VISIBLE);
    }

    /**
     * Call this to add a new Item to the Floating Action Menu.
     *
     * @param icon       Item icon, which will be shown front and center.
     * @param labelResID Item label, which will be shown to the side.
     * @return Index of the menu item.
     */
    public final int addButton(int icon, int labelResID) {
        // Context.getString throws Resources.NotFoundException for an unknown id, so the label
        // resource must exist even though a null label is handled below.
        String label = getContext().getString(labelResID);

        Context ctx = getContext();
        final ActionButton actionButton = new ActionButton(ctx);

        actionButton.setType(Type.MINI);
        actionButton.setButtonColorPressed(getResources().getColor(R.color.md_grey_300));
        actionButton.setButtonColor(getResources().getColor(R.color.md_grey_100));
        actionButton.setImageResource(icon);

        // The index is read before the add, so the first button gets 0, and both the click
        // listener and the label map use this same value.
        int index = buttons.size();
        // The label and the button share this listener, so a tap on either reports the same index.
        PositionClickListener clickListener = new PositionClickListener(this, index, 3);

        if (label != null) {
            TextView labelView = new TextView(ctx);
            labelView.setBackgroundResource(R.drawable.action_button_label_background);
            labelView.setTextAppearance(ctx, R.style.ActionButtonLabel);
            labelView.setText(label);
            labelView.setGravity(Gravity.CENTER);
            labelView.setOnClickListener(clickListener);

            // The label is added before the button, so the button draws above it; each child gets
            // its own MenuAnimator params, which onLayout casts back, so children added by other
            // means would fail that cast.
            addView(labelView, new MenuAnimator(this, super.generateDefaultLayoutParams()));
            labelViews.put(index, labelView);
        }

        addView(actionButton, new MenuAnimator(this, super.generateDefaultLayoutParams()));
        buttons.add(actionButton);

        actionButton.setOnClickListener(clickListener);

        return index;
    }

    /**
     * Will set the origin when the menu is expanded.
     */
    public void setOrigin(View origin) {
        this.origin = origin;
    }

    /**
     * Opens the menu if it is closed, otherwise collapses it.
     */
    public final void toggle() {
        // The open branch sets opened and notifies the listener as soon as the animation starts,
        // not when it finishes.
        if (opened) {
            collapse();
        } else {
            // Cancelling the close set first stops a half-finished collapse from moving the same
            // views while they open.
            closeAnimator.cancel();
            openAnimator.start();
            opened = true;

            if (stateChangeListener != null) {
                stateChangeListener.onExpandedChanged(true);
            }
        }
    }

    /**
     * Set an ExpandListener that will get notified of every expanding/collapsing
     * event.
     */
    public void setStateChangeListener(ExpandListener listener) {
        this.stateChangeListener = listener;
    }

    /**
     * Set an ActionSelectListener that will get notified when a button is clicked
     */
    public void setListener(ActionSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Will collapse the menu. Will do nothing if the menu is not open already.
     */
    public final void collapse() {
        // The early return also keeps the listener from getting a second false when the menu is
        // already closed.
        if (!opened) {
            return;
        }
        // Mirrors toggle: the running open set is cancelled before the close set starts, and
        // opened turns false right away.
        openAnimator.cancel();
        closeAnimator.start();
        opened = false;

        if (stateChangeListener != null) {
            stateChangeListener.onExpandedChanged(false);
        }
    }

    @Override
    public final void onClick(View v) {
        // Any click that reaches the overlay itself, rather than a button or label, closes the
        // menu.
        collapse();
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Get location of FAM
        int[] btnLocation = new int[2];
        // Window coordinates match this overlay's own coordinates only because init adds it
        // full-window to the same window.
        origin.getLocationInWindow(btnLocation);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point screenDimen = new Point();
        display.getSize(screenDimen);

        int navbarHeight = 0;

        // Correct offset if we have a navigation bar and the screen is in reverse landscape
        if(hasNavigationBar) {
            // The compound test below is true only for reverse landscape, and only then is the
            // navigation bar height subtracted from the x positions in the vertical layouts; the
            // horizontal layout ignores it.
            int rotation = DisplayRotationCompat.getScreenOrientation((Activity) getContext());
            if (rotation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    && rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                navbarHeight = getNavigationBarHeight();
            }
        }

        switch (direction.ordinal()) {
            // Vertically, towards the middle of the screen
            case 0:

                int childXCollapsed;
                // Starts at the anchor's top edge; each loop pass moves this cursor one button
                // plus one spacing further from the anchor.
                int childYCollapsed = btnLocation[1];

                // If at top half of the screen, expand downwards
                int dirMul;
                // With a screen height of 1920, an anchor top at 200 is in the upper half, so
                // dirMul is -1 and the buttons grow downward starting at 209; an anchor top at
                // 1600 gives dirMul 1 and a start of 1591.
                if (btnLocation[1] < (screenDimen.y / 2)) {
                    dirMul = -1;
                    childYCollapsed -= buttonSpacing * dirMul;
                } else {
                    dirMul = 1;
                    childYCollapsed -= buttonSpacing * dirMul;
                }

                // Horizontal centre of the anchor, shared by every button so that the column lines
                // up under or over it.
                childXCollapsed = origin.getMeasuredWidth() / 2 + btnLocation[0] - navbarHeight;
                int labelXCollapsed = btnLocation[0] - navbarHeight;
                // Label right edges sit one labelMargin to the left of the anchor's left edge.
                int labelXRightCollapsed = labelXCollapsed - labelMargin;

                int childCount = buttons.size();

                // Walking the list backward lays out the last button nearest the anchor when
                // expanding upward; the index inversion below places button 0 nearest when
                // expanding downward, so index 0 ends up on top in both cases.
                for (int i = childCount - 1; i >= 0; i--) {
                    int buttonIndex = i;

                    // Invert the order of the buttons if expanding downwards
                    if (btnLocation[1] < (screenDimen.y / 2)) {
                        buttonIndex = (childCount - 1) - i;
                    }

                    ActionButton fab = (ActionButton) buttons.get(buttonIndex);
                    TextView label = (TextView) labelViews.get(buttonIndex);

                    if (fab.getVisibility() == View.GONE) {
                        if (label != null) {
                            label.setVisibility(View.GONE);
                        }
                        continue;
                    }

                    int childWidth = fab.getMeasuredWidth();
                    int childHeight = fab.getMeasuredHeight();

                    // Make sure the button has the right size
                    if(childWidth == 0) {
                        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                        fab.measure(widthSpec, heightSpec);
                        childWidth = fab.getMeasuredWidth();
                        childHeight = fab.getMeasuredHeight();
                    }

                    int fabXCollapsed = childXCollapsed - childWidth / 2;
                    // Upward example with 120 px buttons: a cursor of 1591 gives a top of 1471;
                    // downward, a cursor of 209 gives a top of 329, since subtracting height times
                    // -1 adds it.
                    int fabYCollapsed = childYCollapsed - childHeight * dirMul;
                    int fabXExpanded = fabXCollapsed;
                    int fabYExpanded = fabYCollapsed;
                    fab.layout(fabXExpanded, fabYExpanded, fabXExpanded + fab.getMeasuredWidth(), fabYExpanded
                            + fab.getMeasuredHeight());

                    // Offset that puts the button back on the anchor's top edge, for example 1600
                    // - 1471 = 129; the closed state and both animators use this offset.
                    float translation = btnLocation[1] - fabYExpanded;

                    // Applying the current state here keeps a relayout from making buttons jump
                    // between their open and closed positions.
                    fab.setTranslationY(opened ? 0 : translation);
                    fab.setAlpha(opened ? 1f : 0f);
                    MenuAnimator params = (MenuAnimator) fab.getLayoutParams();
                    // Close moves from the laid-out position to the anchor, and open moves from
                    // the anchor back to the laid-out position.
                    params.translateOutAnimator.setFloatValues(0f, translation);
                    params.translateInAnimator.setFloatValues(translation, 0f);
                    params.bindTarget(fab);

                    if (label != null) {
                        int fabXCollapsedLabel = labelXRightCollapsed - labelWidth;
                        // Centres the label vertically on its button, for example (120 - 96) / 2 =
                        // 12 px below the button's top.
                        int fabYCollapsedLabel = fabYExpanded + (fab.getMeasuredHeight() - labelHeight) / 2;
                        int fabXExpandedLabel = fabXCollapsedLabel;
                        int fabYExpandedLabel = fabYCollapsedLabel;

                        label.setVisibility(View.VISIBLE);
                        label.layout(fabXExpandedLabel, fabYExpandedLabel,
                                fabXExpandedLabel + labelWidth,
                                fabYExpandedLabel + labelHeight);

                        // The label gets the same offset and animator values as its button, so
                        // both move together.
                        label.setTranslationY(opened ? 0 : translation);
                        label.setAlpha(opened ? 1f : 0f);
                        MenuAnimator labelParams = (MenuAnimator) label.getLayoutParams();
                        labelParams.translateOutAnimator.setFloatValues(0f, translation);
                        labelParams.translateInAnimator.setFloatValues(translation, 0f);
                        labelParams.bindTarget(label);
                    }

                    // Leaves one spacing gap before the next button: upward the next top is 1471 -
                    // 9 - 120 = 1342, downward it is 329 + 9 + 120 = 458.
                    childYCollapsed = fabYExpanded - buttonSpacing * dirMul;
                }
                break;

            // Horizontally, to the left of the origin
            case 1:
                int childYCollapsedH = btnLocation[1];

                // The row starts 60 dp left of the anchor's left edge; at density 3 an anchor at x
                // 900 gives 720, and the first button's right edge then lands at 711.
                int originXH = btnLocation[0] - (int) DisplayUtils.dpToPx(60f, getContext());
                int childXCollapsedH = originXH - buttonSpacing;

                // In the lower half of the screen the labels go above the buttons
                boolean dir = false;
                if (btnLocation[1] < (screenDimen.y / 2)) {
                    dir = false;
                } else {
                    dir = true;
                }

                // The last button sits nearest the anchor and button 0 farthest to the left; each
                // button is centred vertically on the anchor's height.
                for (int i = buttons.size() - 1; i >= 0; i--) {
                    ActionButton fab = (ActionButton) buttons.get(i);
                    TextView label = (TextView) labelViews.get(i);

                    if (fab.getVisibility() == View.GONE) {
                        if (label != null) {
                            label.setVisibility(View.GONE);
                        }
                        continue;
                    }

                    int childWidth = fab.getMeasuredWidth();
                    int childHeight = fab.getMeasuredHeight();

                    // Make sure the button has the right size
                    if(childWidth == 0) {
                        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                        fab.measure(widthSpec, heightSpec);
                        childWidth = fab.getMeasuredWidth();
                        childHeight = fab.getMeasuredHeight();
                    }

                    int fabXCollapsed = childXCollapsedH - childWidth;
                    int fabYCollapsed = childYCollapsedH + (origin.getMeasuredHeight() - childHeight) / 2;
                    int fabXExpanded = fabXCollapsed;
                    int fabYExpanded = fabYCollapsed;
                    fab.layout(fabXExpanded, fabYExpanded, fabXExpanded + fab.getMeasuredWidth(), fabYExpanded
                            + fab.getMeasuredHeight());

                    // Horizontal offset back to the row's start point, for example 720 - 591 = 129
                    // for a 120 px button whose left edge is at 591.
                    float translation = originXH - fabXExpanded;

                    fab.setTranslationX(opened ? 0 : translation);
                    fab.setAlpha(opened ? 1f : 0f);
                    MenuAnimator params = (MenuAnimator) fab.getLayoutParams();
                    params.translateOutAnimator.setFloatValues(0f, translation);
                    params.translateInAnimator.setFloatValues(translation, 0f);
                    params.bindTarget(fab);

                    if (label != null) {
                        label.setVisibility(View.VISIBLE);
                        if(dir) { // Label above the button
                            int fabXCollapsedLabel = fabXExpanded;
                            // Half the label width, not its height, sets the vertical offset here
                            // and in the below case; the label's position is also affected by the
                            // -45 degree rotation applied afterward.
                            int fabYCollapsedLabel = fabYExpanded - labelMargin - labelWidth / 2;
                            int fabXExpandedLabel = fabXCollapsedLabel;
                            int fabYExpandedLabel = fabYCollapsedLabel;

                            label.layout(fabXExpandedLabel, fabYExpandedLabel,
                                    fabXExpandedLabel + labelWidth,
                                    fabYExpandedLabel + labelHeight);


                        } else { // Label below the button
                            // With a button left edge of 591 and a label width of 480, the label's
                            // left edge becomes 591 + 160 - 480 = 271.
                            int fabXCollapsedLabel = fabXExpanded + (labelWidth / 3);
                            int fabYCollapsedLabel = fabYExpanded + (childHeight / 2) + labelMargin;
                            int fabXExpandedLabel = fabXCollapsedLabel - labelWidth;
                            int fabYExpandedLabel = fabYCollapsedLabel + labelWidth / 2;

                            label.layout(fabXExpandedLabel, fabYExpandedLabel,
                                    fabXExpandedLabel + labelWidth,
                                    fabYExpandedLabel + labelHeight);
                        }

                        label.setTranslationX(opened ? 0 : translation);
                        label.setAlpha(opened ? 1f : 0f);
                        // Rotation is set on every layout pass, so labels in this direction always
                        // appear tilted, unlike labels in the vertical layouts.
                        label.setRotation(-45f);
                        MenuAnimator labelParams = (MenuAnimator) label.getLayoutParams();
                        labelParams.translateOutAnimator.setFloatValues(0f, translation);
                        labelParams.translateInAnimator.setFloatValues(translation, 0f);
                        labelParams.bindTarget(label);
                    }

                    // the next button will be placed to the left of this one plus the button spacing
                    childXCollapsedH = fabXExpanded - buttonSpacing;
                }
                break;

            // Vertically, downwards
            case 2:
                // This branch always grows downward, whatever the anchor's screen position, and it
                // keeps list order, so the last button is laid out first, nearest the anchor.
                int childYCollapsedDown = btnLocation[1] - buttonSpacing;
                int childXCollapsedDown = origin.getMeasuredWidth() / 2 + btnLocation[0] - navbarHeight;
                int labelXRightCollapsedDown = btnLocation[0] - labelMargin - navbarHeight;

                for (int i = buttons.size() - 1; i >= 0; i--) {
                    ActionButton fab = (ActionButton) buttons.get(i);
                    TextView label = (TextView) labelViews.get(i);

                    if (fab.getVisibility() == View.GONE) {
                        if (label != null) {
                            label.setVisibility(View.GONE);
                        }
                        continue;
                    }

                    int childWidth = fab.getMeasuredWidth();
                    int childHeight = fab.getMeasuredHeight();

                    // Make sure the button has the right size
                    if(childWidth == 0) {
                        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                        fab.measure(widthSpec, heightSpec);
                        childWidth = fab.getMeasuredWidth();
                        childHeight = fab.getMeasuredHeight();
                    }

                    int fabXExpanded = childXCollapsedDown - childWidth / 2;
                    // The first button's top is the anchor top minus spacing plus the button
                    // height; with an anchor at 200, a spacing of 9 and a height of 120, that is
                    // 311.
                    int fabYExpanded = childYCollapsedDown + childHeight;
                    fab.layout(fabXExpanded, fabYExpanded, fabXExpanded + fab.getMeasuredWidth(), fabYExpanded
                            + fab.getMeasuredHeight());

                    float translation = btnLocation[1] - fabYExpanded;

                    fab.setTranslationY(opened ? 0 : translation);
                    fab.setAlpha(opened ? 1f : 0f);
                    MenuAnimator params = (MenuAnimator) fab.getLayoutParams();
                    params.translateOutAnimator.setFloatValues(0f, translation);
                    params.translateInAnimator.setFloatValues(translation, 0f);
                    params.bindTarget(fab);

                    if (label != null) {
                        // The right edge is passed directly as labelXRightCollapsedDown below,
                        // which equals this left edge plus labelWidth.
                        int fabXExpandedLabel = labelXRightCollapsedDown - labelWidth;
                        int fabYExpandedLabel = fabYExpanded + (fab.getMeasuredHeight() - labelHeight) / 2;

                        label.setVisibility(View.VISIBLE);
                        label.layout(fabXExpandedLabel, fabYExpandedLabel,
                                labelXRightCollapsedDown,
                                fabYExpandedLabel + labelHeight);

                        label.setTranslationY(opened ? 0 : translation);
                        label.setAlpha(opened ? 1f : 0f);
                        MenuAnimator labelParams = (MenuAnimator) label.getLayoutParams();
                        labelParams.translateOutAnimator.setFloatValues(0f, translation);
                        labelParams.translateInAnimator.setFloatValues(translation, 0f);
                        labelParams.bindTarget(label);
                    }

                    // The next button's top becomes this top plus spacing plus its height,
                    // stacking the buttons downward.
                    childYCollapsedDown = fabYExpanded + buttonSpacing;
                }
                break;
        }
    }

    /**
     * Looks up the platform dimension resource by name at runtime and returns 0 px when the
     * platform does not define it.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns the platform's declared navigation bar size, not a measured one, so it gives the
     * same value whether or not a bar is on screen; it returns 0 when the resource is missing.
     */
    public int getNavigationBarHeight() {
        Resources resources = getResources();
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }


    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!opened) {
            this.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the direction in which the menu expands.
     */
    public void setDirection(MenuDirection direction) {
        // Takes effect at the next layout pass; this setter does not request one itself.
        this.direction = direction;
    }

}
