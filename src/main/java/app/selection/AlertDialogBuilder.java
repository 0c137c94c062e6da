/*
 * Collects a dialog's settings on a mutable builder whose setters all return this, so calls chain.
 * Many setters are aliases that forward to one canonical setter, so a change in behaviour belongs
 * in the canonical one. Nothing is built until show() or create(), which hand the builder itself
 * to AlertDialogWrapper. The wrapper reads the fields directly, and it reads some of them again
 * later: the callbacks, autoDismiss and the items are read at click time.
 */
package app.selection;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Collects what a dialog shows (title, message, list items, a progress spinner or a custom view,
 * up to three buttons) and the callbacks for its buttons and items; {@link #show()} builds and
 * shows the {@link AlertDialogWrapper}. Setters come under the names the screens use.
 */
public class AlertDialogBuilder {

    /**
     * Used to resolve string resources in text(int) and passed to the dialog's constructor.
     */
    public final Context context;

    /**
     * The wrapper uses title when it is non-null and falls back to titleText; only title has
     * setters here.
     */
    public CharSequence title;
    public CharSequence titleText;
    public CharSequence message;
    public View customView;
    public boolean wrapCustomViewInScroll;

    /**
     * positiveText wins over okText for the positive button's label; neutralText is read by the
     * wrapper but has no setter here.
     */
    public CharSequence positiveText;
    public CharSequence okText;
    public CharSequence negativeText;
    public CharSequence neutralText;

    /**
     * positiveColor applies only while positiveColorSet is also true. negativeColor colours both
     * the negative and the neutral button once negativeColorSet is true, because an int has no
     * unset value.
     */
    public ColorStateList positiveColor;
    public boolean positiveColorSet;
    public int negativeColor;
    public boolean negativeColorSet;

    /**
     * Touching outside closes the dialog only when cancelable and all four touch-outside flags are
     * true, so clearing any one of them turns it off; all default to true.
     */
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
    public boolean cancelOnTouchOutside = true;
    public boolean cancelableOnTouchOutside = true;
    /**
     * When true, a button press or a row choice closes the dialog after its callbacks have run.
     */
    public boolean autoDismiss = true;

    /** An indeterminate progress spinner beside the message. */
    public boolean showProgress;
    /**
     * Either flag alone makes the wrapper show the spinner view; progress() sets both.
     */
    public boolean progressIndeterminate;

    /**
     * items wins over itemList when both are set; the wrapper reads them again on each row click
     * to find the row's text.
     */
    public ArrayList<CharSequence> items;
    public ArrayList<CharSequence> itemList;
    public SelectionTextListener itemsCallback;
    public ItemGravity itemsGravity = ItemGravity.START;
    public int itemColor;
    public int widgetColor;
    /**
     * -1 means no preselection. Any value from 0 switches the wrapper to single choice, where each
     * click stores the chosen position back here.
     */
    public int selectedIndex = -1;
    public Typeface textStyle;

    /** Told of every button. */
    public SelectionCallback callback;
    /**
     * The wrapper calls all five positive fields in this order and then callback, skipping nulls;
     * the four negative fields work the same way for the negative button. The neutral button
     * reaches only callback.
     */
    public SelectionCallback onPositive;
    public SelectionCallback positiveCallback;
    public SelectionCallback onPositiveCallback;
    public SelectionCallback positiveAction;
    public SelectionCallback positiveListener;
    public SelectionCallback onNegative;
    public SelectionCallback negativeCallback;
    public SelectionCallback negativeAction;
    public SelectionCallback negativeListener;

    public AlertDialogBuilder(Context context) {
        this.context = context;
        // Default ARGB colour ints for list items and widgets.
        this.itemColor = 0xDE000000;
        this.widgetColor = 0xFF009688;
    }

    /**
     * getText keeps any styling of the resource string, which getString would drop.
     */
    private CharSequence text(int resId) {
        return context.getText(resId);
    }

    // ---- title and message ----------------------------------------------------------------

    public AlertDialogBuilder title(int resId) {
        return title(text(resId));
    }

    public AlertDialogBuilder title(CharSequence title) {
        this.title = title;
        return this;
    }

    public AlertDialogBuilder setTitle(int resId) {
        return title(resId);
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        return title(title);
    }

    public AlertDialogBuilder content(int resId) {
        return content(text(resId));
    }

    /**
     * Shown as the dialog's message unless a custom view is set. With list items it sits above the
     * list, and with the spinner it is the spinner's label.
     */
    public AlertDialogBuilder content(CharSequence message) {
        this.message = message;
        return this;
    }

    public AlertDialogBuilder setContent(int resId) {
        return content(resId);
    }

    public AlertDialogBuilder setContent(CharSequence message) {
        return content(message);
    }

    public AlertDialogBuilder setMessage(int resId) {
        return content(resId);
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        return content(message);
    }

    public AlertDialogBuilder setMessageRes(int resId) {
        return content(resId);
    }

    public AlertDialogBuilder setMessageText(CharSequence message) {
        return content(message);
    }

    public AlertDialogBuilder message(CharSequence message) {
        return content(message);
    }

    public AlertDialogBuilder messageRes(int resId) {
        return content(resId);
    }

    /** Shows {@code view} as the dialog's content, in a ScrollView when {@code wrapInScroll}. */
    public AlertDialogBuilder setContentView(View view, boolean wrapInScroll) {
        // A custom view takes precedence over the spinner, the message and the list. With
        // wrapping, the wrapper first detaches the view from any parent it has.
        this.customView = view;
        this.wrapCustomViewInScroll = wrapInScroll;
        return this;
    }

    // ---- progress --------------------------------------------------------------------------

    /** An indeterminate progress spinner beside the message. */
    public AlertDialogBuilder progress() {
        // showProgress also keeps the message out of the list layout in the wrapper.
        this.showProgress = true;
        this.progressIndeterminate = true;
        return this;
    }

    public AlertDialogBuilder progressIndeterminate() {
        return progress();
    }

    public AlertDialogBuilder setProgressIndeterminate() {
        return progress();
    }

    public AlertDialogBuilder setIndeterminateProgress() {
        return progress();
    }

    public AlertDialogBuilder setSpinner() {
        return progress();
    }

    public AlertDialogBuilder setup() {
        return progress();
    }

    // ---- buttons ---------------------------------------------------------------------------

    public AlertDialogBuilder positiveText(int resId) {
        return positiveText(text(resId));
    }

    public AlertDialogBuilder positiveText(CharSequence text) {
        this.positiveText = text;
        return this;
    }

    public AlertDialogBuilder setPositiveText(int resId) {
        return positiveText(resId);
    }

    public AlertDialogBuilder setPositiveText(CharSequence text) {
        return positiveText(text);
    }

    public AlertDialogBuilder setPositiveButton(int resId) {
        return positiveText(resId);
    }

    public AlertDialogBuilder setPositiveButton(CharSequence text) {
        return positiveText(text);
    }

    public AlertDialogBuilder negativeText(int resId) {
        return negativeText(text(resId));
    }

    public AlertDialogBuilder negativeText(CharSequence text) {
        this.negativeText = text;
        return this;
    }

    public AlertDialogBuilder setNegativeText(int resId) {
        return negativeText(resId);
    }

    public AlertDialogBuilder setNegativeText(CharSequence text) {
        return negativeText(text);
    }

    public AlertDialogBuilder setNegativeButton(int resId) {
        return negativeText(resId);
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text) {
        return negativeText(text);
    }

    public AlertDialogBuilder negativeColor(int color) {
        this.negativeColor = color;
        this.negativeColorSet = true;
        return this;
    }

    public AlertDialogBuilder setNegativeColor(int color) {
        return negativeColor(color);
    }

    /**
     * Text colours for a dialog button: the colour when enabled, the same colour at 30% opacity
     * when disabled.
     */
    public static ColorStateList actionTextColors(Context context, int color) {
        // Keeps the RGB bits and scales the alpha byte to 30%. For 0xFF112233 the alpha 255
        // becomes round(76.5) = 77, which is 0x4D, giving 0x4D112233. The unsigned shift keeps
        // alpha in 0..255 for opaque colours, whose int value is negative.
        int disabled = (color & 0x00FFFFFF) | (Math.round(0.3f * (color >>> 24)) << 24);
        // States are matched in order. The first entry matches when enabled is absent, and the
        // empty set matches everything, so the empty set must come last.
        return new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}}, new int[]{disabled, color});
    }

    /** The text colour of every button. */
    public AlertDialogBuilder setButtonColor(int color) {
        // A single-colour list, so the positive button keeps the same colour when disabled. The
        // negative and neutral buttons get the colour through negativeColor.
        this.positiveColor = ColorStateList.valueOf(color);
        this.positiveColorSet = true;
        return negativeColor(color);
    }

    /** Same as {@link #setButtonColor(int)}. */
    public AlertDialogBuilder setColor(int color) {
        return setButtonColor(color);
    }

    /** Sets the callback told of every button. */
    public AlertDialogBuilder setCallback(SelectionCallback callback) {
        this.callback = callback;
        return this;
    }

    // ---- list items ------------------------------------------------------------------------

    public AlertDialogBuilder items(CharSequence... items) {
        // Arrays.asList is fixed-size and backed by the argument array; copying into an ArrayList
        // detaches the builder from the caller's array.
        this.items = new ArrayList<>(Arrays.asList(items));
        return this;
    }

    public AlertDialogBuilder items(Collection<? extends CharSequence> items) {
        this.items = new ArrayList<>(items);
        return this;
    }

    public AlertDialogBuilder setItems(CharSequence... items) {
        // Resolves to the varargs overload because items is already an array.
        return items(items);
    }

    public AlertDialogBuilder itemsCallback(SelectionTextListener callback) {
        this.itemsCallback = callback;
        return this;
    }

    public AlertDialogBuilder setItemsCallback(SelectionTextListener callback) {
        return itemsCallback(callback);
    }

    // ---- build -----------------------------------------------------------------------------

    /** Builds the dialog and shows it. */
    public AlertDialogWrapper show() {
        // Each call builds a new dialog from the builder's current state, so calling show or
        // create twice shows two dialogs.
        AlertDialogWrapper dialog = new AlertDialogWrapper(this);
        dialog.show();
        return dialog;
    }

    /** Same as {@link #show()}: the dialog is built and shown. */
    public AlertDialogWrapper create() {
        return show();
    }
}
