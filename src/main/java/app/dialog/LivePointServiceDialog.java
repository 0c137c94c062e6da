/*
 * Dialog fragment for creating or editing a live point service with name, description and URI
 * fields. onCreateView inflates the layout and wires the fields and buttons. onActivityCreated
 * runs after it and reads an optional serviceURI argument; when one is present, it loads that
 * service from the live_point_services table, fills the fields and relabels the register button as
 * update. The host activity must implement Refreshable, which onAttach checks.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.EditorDoneListener;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import app.selection.AlertDialogWrapper;
import app.storage2.LivePointService;
import app.storage2.LivePointServiceDao;

public class LivePointServiceDialog extends BaseDialogFragment {
    public static final int DEFAULT_ID = 0;

    public Refreshable listener;
    /**
     * Becomes true only once an existing service has been loaded in onActivityCreated.
     */
    public boolean editing;

    public EditText nameEdit;
    public EditText descriptionEdit;
    public EditText uriEdit;
    public Button registerButton;

    /**
     * Holds the loaded service while editing and stays null for a new one.
     */
    public LivePointService livePointService = null;

	public AlertDialogWrapper captureDirection = null;

    public LivePointServiceDialog() {
        editing = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final String uri;

        if (getArguments() != null) {
            uri = getArguments().getString("serviceURI");
        } else {
            uri = null;
        }

        if (uri != null) {
            editing = true;

            final LivePointServiceDao livePointServiceTable = (LivePointServiceDao) ApplicationController.instance.getServiceRegistry().getTable("live_point_services");

            // Single quotes in the URI are doubled for the SQL literal, so a'b becomes uri='a''b',
            // and get(0) assumes at least one stored service matches.
            livePointService = livePointServiceTable.queryServices("uri='" + uri.replace("'", "''") + "'").get(0);

            final String name = livePointService.name;
            // Null or empty stored values are not copied, so the field keeps its layout default.
            if ((name != null) && (name.length() > 0)) {
                nameEdit.setText(livePointService.name);
            }

            final String description = livePointService.description;
            if ((description != null) && (description.length() > 0)) {
                descriptionEdit.setText(livePointService.description);
            }

            final String uri1 = livePointService.uri;
            if ((uri1 != null) && (uri1.length() > 0)) {
                uriEdit.setText(livePointService.uri);
            }

            registerButton.setText(R.string.update);
        } else {
            livePointService = null;

            registerButton.setText(R.string.register);
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        try {
            // A host that is not Refreshable fails here, with a message naming the activity,
            // instead of failing later when the listener is used.
            listener = (Refreshable) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ILivePointServiceAdded");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps editing and livePointService across configuration changes.
        setRetainInstance(true);

        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.dialog_live_point_service, container);

        // One editor-action listener is shared by the name and description fields; the URI field
        // gets none.
        EditText.OnEditorActionListener onEditorActionListener = new EditorDoneListener(this);

        nameEdit = (EditText) myView.findViewById(R.id.nameTV);
		nameEdit.setOnEditorActionListener(onEditorActionListener);

        descriptionEdit = (EditText) myView.findViewById(R.id.descriptionTV);
		descriptionEdit.setOnEditorActionListener(onEditorActionListener);

        // Turning off horizontal scrolling and lifting the line limit lets the description wrap
        // onto as many lines as it needs.
        descriptionEdit.setHorizontallyScrolling(false);

        descriptionEdit.setMaxLines(Integer.MAX_VALUE);

        uriEdit = (EditText) myView.findViewById(R.id.uriTV);

        registerButton = (Button) myView.findViewById(R.id.registerButton);
        // Register and cancel use the same listener class and differ only in the constructor
        // called, the register button passing an extra null.
        registerButton.setOnClickListener(new ServiceSaveClickListener(this, null));

        final Button cancelButton = (Button) myView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new ServiceSaveClickListener(this));

        // Resize mode shrinks the dialog window so the keyboard does not cover the fields.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return myView;
    }
}
