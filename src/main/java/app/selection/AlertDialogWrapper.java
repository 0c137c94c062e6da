/*
 * Turns an AlertDialogBuilder into a platform AlertDialog. The constructor picks the content
 * (custom view, spinner, message or list) and registers the button labels with no listener.
 * onStart then rebinds the button views once they exist, so that clicks go to onButton and not to
 * the platform's automatic dismiss. A click runs the builder's callbacks and dismisses the dialog
 * only when autoDismiss is set. The builder is kept and read again on every click, so its
 * callbacks, items and selectedIndex are shared state.
 */
package app.selection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The dialog an {@link AlertDialogBuilder} describes. Buttons call the builder's callbacks with
 * the {@link DialogAction} pressed and close the dialog when the builder auto-dismisses; list
 * rows call its items callback.
 */
public class AlertDialogWrapper extends AlertDialog implements ItemClickListener {

    /** listType values: a plain list, single choice, multiple choice. */
    public static final int LIST_REGULAR = 1;
    /**
     * listType starts as LIST_REGULAR and becomes LIST_SINGLE when the builder's selectedIndex is
     * 0 or more.
     */
    public static final int LIST_SINGLE = 2;
    public static final int LIST_MULTI = 3;

    public final AlertDialogBuilder builder;
    public int listType = LIST_REGULAR;
    /**
     * Positions toggled in multiple-choice mode, in the order they were first selected.
     */
    public final ArrayList<Integer> selectedIndices = new ArrayList<>();
    /** The text field of the content, when the content is one. */
    public EditText editText;

    public AlertDialogWrapper(AlertDialogBuilder builder) {
        super(builder.context);
        this.builder = builder;
        CharSequence title = builder.title != null ? builder.title : builder.titleText;
        if (title != null) {
            setTitle(title);
        }
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable && builder.canceledOnTouchOutside
                && builder.cancelOnTouchOutside && builder.cancelableOnTouchOutside);

        ArrayList<CharSequence> items = builder.items != null ? builder.items : builder.itemList;
        // Content order: a custom view wins, then the spinner, then a plain message. The message
        // is set here only when there are no items, because items have a list placed below the
        // message.
        if (builder.customView != null) {
            View content = builder.customView;
            if (content instanceof EditText) {
                // Taken before wrapping, so editText points at the field itself and not at the
                // ScrollView.
                editText = (EditText) content;
            }
            if (builder.wrapCustomViewInScroll) {
                ScrollView scroll = new ScrollView(getContext());
                // A view can have only one parent, and adding one that is still attached throws,
                // so it is detached first.
                if (content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                scroll.addView(content);
                content = scroll;
            }
            setView(content);
        } else if (builder.showProgress || builder.progressIndeterminate) {
            setView(progressView(builder.message));
        } else if (builder.message != null && items == null) {
            setMessage(builder.message);
        }

        // setView keeps only the last view given. With both the spinner and items set, the list
        // replaces the spinner, and the message is dropped.
        if (items != null && builder.customView == null) {
            if (builder.message != null && !builder.showProgress) {
                setMessage(builder.message);
            }
            // The rows are copied now. Later changes to the builder's items don't change the rows
            // shown, but they do change the text reported on a click.
            CharSequence[] rows = items.toArray(new CharSequence[0]);
            if (builder.selectedIndex >= 0) {
                listType = LIST_SINGLE;
            }
            android.widget.ListView list = new android.widget.ListView(getContext());
            list.setAdapter(new android.widget.ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
            // Both a click and a long click report through onItemSelected, which returns true, so
            // the long click is consumed.
            list.setOnItemClickListener((parent, view, position, id) -> onItemSelected(view, position, false));
            list.setOnItemLongClickListener((parent, view, position, id) -> onItemSelected(view, position, true));
            setView(list);
        }

        CharSequence positive = builder.positiveText != null ? builder.positiveText : builder.okText;
        if (positive != null) {
            // The null listener only registers the label. The real handler is set in bindButton,
            // because the platform's own button handling would dismiss the dialog on every press.
            setButton(BUTTON_POSITIVE, positive, (DialogInterface.OnClickListener) null);
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, (DialogInterface.OnClickListener) null);
        }
        if (builder.neutralText != null) {
            setButton(BUTTON_NEUTRAL, builder.neutralText, (DialogInterface.OnClickListener) null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getButton returns null until the dialog has been created, which has happened by onStart.
        // Binding again on a later start just replaces the same listeners.
        bindButtons();
    }

    private View progressView(CharSequence message) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 24 dp in pixels; on a screen with density 2 this is 48 px.
        int padding = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar bar = new ProgressBar(getContext());
        bar.setIndeterminate(true);
        layout.addView(bar);
        if (message != null) {
            TextView text = new TextView(getContext());
            text.setText(message);
            text.setPadding(padding, 0, 0, 0);
            layout.addView(text);
        }
        return layout;
    }

    /** Buttons report through the builder's callbacks and close only when it auto-dismisses. */
    private void bindButtons() {
        bindButton(BUTTON_POSITIVE, DialogAction.POSITIVE);
        bindButton(BUTTON_NEGATIVE, DialogAction.NEGATIVE);
        bindButton(BUTTON_NEUTRAL, DialogAction.NEUTRAL);
    }

    private void bindButton(int which, final DialogAction action) {
        Button button = getButton(which);
        if (button == null) {
            return;
        }
        // Only the positive button uses positiveColor; the negative and neutral buttons both take
        // negativeColor.
        if (action == DialogAction.POSITIVE && builder.positiveColorSet && builder.positiveColor != null) {
            button.setTextColor(builder.positiveColor);
        } else if (action != DialogAction.POSITIVE && builder.negativeColorSet) {
            button.setTextColor(builder.negativeColor);
        }
        // Setting the listener on the button view replaces the platform's handler, so only
        // autoDismiss decides whether the dialog closes.
        button.setOnClickListener(v -> onButton(action));
    }

    /** Runs the callbacks of the pressed button, then closes the dialog when auto-dismissing. */
    public void onButton(DialogAction action) {
        AlertDialogBuilder b = builder;
        if (action == DialogAction.POSITIVE) {
            notify(action, b.onPositive, b.positiveCallback, b.onPositiveCallback, b.positiveAction, b.positiveListener);
        } else if (action == DialogAction.NEGATIVE) {
            notify(action, b.onNegative, b.negativeCallback, b.negativeAction, b.negativeListener);
        }
        if (b.callback != null) {
            b.callback.onSelectionChanged(this, action);
        }
        // This runs after every callback, so the callbacks still see an open dialog.
        if (b.autoDismiss) {
            dismiss();
        }
    }

    private void notify(DialogAction action, SelectionCallback... callbacks) {
        for (SelectionCallback callback : callbacks) {
            if (callback != null) {
                callback.onSelectionChanged(this, action);
            }
        }
    }

    /** A list row was chosen: the items callback gets its position and text. */
    @Override
    public boolean onItemSelected(View view, int position, boolean longClick) {
        ArrayList<CharSequence> items = builder.items != null ? builder.items : builder.itemList;
        // null when there are no items or the position lies past the end of the list.
        CharSequence text = items != null && position < items.size() ? items.get(position) : null;
        if (listType == LIST_MULTI) {
            Integer index = position;
            // The boxed Integer makes remove drop the value rather than the element at that index.
            // If nothing was removed, the position was not selected yet, so it is added.
            if (!selectedIndices.remove(index)) {
                selectedIndices.add(index);
            }
            // Multiple choice only toggles the position: the items callback is not called and the
            // dialog is not dismissed.
            return true;
        }
        if (listType == LIST_SINGLE) {
            // The choice is written back to the builder, so a new dialog from the same builder
            // starts with this row selected.
            builder.selectedIndex = position;
        }
        if (builder.itemsCallback != null) {
            builder.itemsCallback.onItemText(position, text);
        }
        if (builder.autoDismiss) {
            dismiss();
        }
        return true;
    }

    /** Draws {@code view}'s text in {@code typeface} (when given), with subpixel rendering. */
    public static void applyTextStyle(TextView view, Typeface typeface) {
        if (typeface == null) {
            // Without a typeface the view's paint flags stay untouched.
            return;
        }
        view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        view.setTypeface(typeface);
    }
}
