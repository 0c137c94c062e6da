/*
 * Wraps a LinearLayout that it empties on construction, and adds child views to it while
 * collecting those that implement ButtonLifecycle in a set. The static helper toggles single views
 * between VISIBLE and GONE.
 */
package app.map2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashSet;

public final class ControlPanel {

	public final HashSet listeners = new HashSet();
	public final ViewGroup container;

	public ControlPanel(LinearLayout linearLayout) {
		container = linearLayout;
		linearLayout.removeAllViews();
	}

	public static void setVisible(View view, boolean z) {
		view.setVisibility(z ? View.VISIBLE : View.GONE);
	}

	public final void addChild(View view) {
		container.addView(view);
		if (view instanceof ButtonLifecycle) {
			listeners.add((ButtonLifecycle) view);
		}
	}

	public final void setPanelVisible(boolean z) {
		// 4 is INVISIBLE, so a hidden panel keeps its layout space.
		int visibility = z ? 0 : 4;
		container.setVisibility(visibility);
	}
}
