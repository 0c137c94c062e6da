/*
 * Shows a non-cancelable list of zoom levels, each with a checked state, both taken from the
 * fragment arguments. onCreate builds labels and states as lists with matching indexes, and
 * onCreateView gives these same lists to a ZoomLevelAdapter, with this dialog as its
 * ZoomLevelSource. The close button is wired to a ClickAction. listener is set in onAttach only
 * when the host implements ZoomLevelsListener, and the orientation is locked in onResume and
 * restored in onPause.
 */
package app.alnozo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import app.dialog.BaseDialogFragment;
import app.list.ZoomLevelAdapter;
import app.list.ZoomLevelSource;
import app.map2.ClickAction;

import compat.reflect.DisplayRotationCompat;

import no.soldetec.norgeskart.R;

public class ZoomLevelsDialog extends BaseDialogFragment implements ZoomLevelSource {
    /**
     * Requested orientation saved in onResume and restored in onPause.
     */
    public int savedOrientation = 0;
    public ListView zoomListView;
    public ArrayList zoomLevels = new ArrayList<>();
    public final ArrayList labels = new ArrayList<>();
    public final ArrayList states = new ArrayList<>();
    /**
     * Stays null when the attached context does not implement ZoomLevelsListener.
     */
    public ZoomLevelsListener listener = null;
    public boolean loaded = false;

    @Override
    public final void onActivityCreated(Bundle inBundleState) {
        super.onActivityCreated(inBundleState);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ZoomLevelsListener) {
            this.listener = (ZoomLevelsListener) context;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.getActivity().setRequestedOrientation(savedOrientation);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.savedOrientation = this.getActivity().getRequestedOrientation();
        int orientation = DisplayRotationCompat.getScreenOrientation(this.getActivity());
        this.getActivity().setRequestedOrientation(orientation);

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Back and outside taps do not dismiss the dialog, so the close button is the way out.
        setCancelable(false);
        this.loaded = false;
        zoomLevels = getArguments().getIntegerArrayList("zoomLevels");
        // Indexed in step with zoomLevels, so it must have at least as many entries or the loop
        // throws.
        boolean[] logicalZoomStates = getArguments().getBooleanArray("zoomLevelsState");
        for (int i = 0; i < zoomLevels.size(); i++) {
            // For zoom level 12 the label is the current_zoom_label string, a space, then 12.
            this.labels.add(this.getString(R.string.current_zoom_label) + " " + zoomLevels.get(i));
            this.states.add(Boolean.valueOf(logicalZoomStates[i]));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.zoom_levels_to_load_dialog, container);
        this.zoomListView = (ListView) v.findViewById(android.R.id.list);
        ZoomLevelAdapter zoomLevelAdapter = new ZoomLevelAdapter(this.getActivity(), R.layout.select_zoom_levels_row, this.labels);
        zoomLevelAdapter.zoomLabels = this.labels;
        // The adapter holds references to these same lists, not copies.
        zoomLevelAdapter.zoomChecked = this.states;
        zoomLevelAdapter.zoomSource = this;
        this.zoomListView.setAdapter(zoomLevelAdapter);

        Button closeButton = (Button) v.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new ClickAction(this, 17));
        return v;
    }
}
