/*
 * A mini floating button with grey colours and a menu_open icon, whose click listener is a c_2
 * built from 19, this button and the context. Of its ButtonLifecycle methods only refresh does
 * work, showing or removing the button by a preference.
 */
package no.soldetec.ui.buttons.floatingaction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.c_2;

import com.software.shell.fab.ActionButton.Type;

import app.map2.ButtonLifecycle;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

public class DrawerButton extends BaseActionButton implements ButtonLifecycle {

    public DrawerButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setOnClickListener(new c_2(19, this, context));

        setType(Type.MINI);
        setButtonColorPressed(context.getResources().getColor(R.color.md_grey_200));
        setButtonColor(context.getResources().getColor(R.color.md_grey_50));
        setImageResource(R.drawable.menu_open);
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void release() {
    }

    @Override
    public final void refresh() {
        // A missing displayDrawerButton preference counts as true, so the button shows by default;
        // GONE removes it from the layout.
        if (ApplicationController.instance.preferences.getBoolean("displayDrawerButton", true)) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }
}
