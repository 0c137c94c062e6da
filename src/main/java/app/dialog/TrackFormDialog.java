/*
 * Form dialog that registers or updates the name, description and category of a track, route or
 * area. newInstance maps the form's table name to a category code list and a field-name prefix.
 * onCreate reads these back and loads the category entries, and onCreateView builds and wires the
 * widgets. onActivityCreated then loads the track by shapeId, makes it TrackManager's current
 * track, fills the form from storage and, when editing, copies the stored values into the widgets.
 * While the dialog is resumed, the activity's orientation is locked. Cancel goes through
 * FormCancelListener, and finishEditing resets the shared editing state.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.widget.OwnerSpinnerListener;
import androidx.appcompat.widget.EditorDoneListener;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import compat.reflect.DisplayRotationCompat;
import app.list.CodelistSpinnerAdapter;
import app.map2.ClickAction;
import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;
import app.track.BaseTrack;
import app.track.TrackManager;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;
import no.soldetec.norgeskart.R;
import registration.RegistrationsModel;

public class TrackFormDialog extends BaseDialogFragment {

    public Spinner categorySpinner;
    public Button registerButton;
    public TextInputLayout nameLayout;
    public TextInputLayout descriptionLayout;

    /**
     * The original* fields hold the values the form had when editing started, with null or empty
     * replaced by "".
     */
    public String originalName;
    public String originalDescription;
    public String originalCategory;

    /**
     * Category entries for categoryTableName. In edit mode the spinner position is set to an
     * entry's index in this list. That assumes the adapter built from the same table lists entries
     * in the same order.
     */
    public ArrayList categoryEntries = null;
    public String categoryTableName;
    /**
     * Field-name prefix such as "route", which gives field names like "route_name" and
     * "route_description".
     */
    public String prefix;
    
    public boolean isEdit;

    public BaseTrack track = null;

    public Form form = null;
    @SuppressWarnings("FieldCanBeLocal")
    public int originalOrientation = 0;

    public static final int NO_REQUEST_CODE = 0;

    /**
     * -1 means no shape id. onCreate also falls back to -1 when the argument is absent.
     */
    public long shapeId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept across configuration changes, so the loaded track and form stay with the same
        // instance.
        this.setRetainInstance(true);
        this.setStyle(STYLE_NO_TITLE, 0);
        originalOrientation = getArguments().getInt("originalRequestedOrientation");
        categoryTableName = getArguments().getString("categoryTableName");
        prefix = getArguments().getString("prefix");
        shapeId = getArguments().getLong("shapeId", -1);
        isEdit = getArguments().getBoolean("edit");
        
        // Loaded once here. onActivityCreated uses this list to select the spinner entry in edit
        // mode.
        categoryEntries = ApplicationController.instance.getServiceRegistry().codelists.getEntries(categoryTableName);
    }

    /**
     * Only the three table names below set categoryTableName and prefix. For any other table both
     * stay unset, and onCreate reads null for them.
     */
    public static TrackFormDialog newInstance(Activity originalRequestingActivity, Form form, boolean edit) {
        TrackFormDialog fragment = new TrackFormDialog();
        Bundle args = new Bundle();
        // This is only the starting value. onResume replaces it with the activity's orientation at
        // that moment, before onPause restores it.
        args.putInt("originalRequestedOrientation", originalRequestingActivity.getRequestedOrientation());
        args.putLong("shapeId", form.getShapeId());
        args.putBoolean("edit", edit);

        if (form.getTableName().equals("track_form")) {
            args.putString("categoryTableName", "category_track");
            args.putString("prefix", "track");
        }
        else if (form.getTableName().equals("route_form")) {
            args.putString("categoryTableName", "category_route");
            args.putString("prefix", "route");
        }
        else if (form.getTableName().equals("area_form")) {
            args.putString("categoryTableName", "category_area");
            args.putString("prefix", "area");
        }
        
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the orientation captured in onResume, which undoes the lock set there.
        getActivity().setRequestedOrientation(originalOrientation);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Capture the activity's requested orientation before replacing it, so onPause can restore
        // exactly this value.
        originalOrientation = getActivity().getRequestedOrientation();
        // Locks the activity to its current screen orientation while the dialog is in front.
        getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The track's label serves as both the DAO name and the form table name below.
        track = ((TrackDao) ApplicationController.instance.getServiceRegistry().getDaoByName("tracks")).getTrack(shapeId);
        // Making the loaded track current lets FormCancelListener and finishEditing act on it.
        // finishEditing sets it back to null.
        TrackManager.getInstance().currentTrack = track;
        
        RegistrationsDao dao = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getDaoByName(track.label);
        form = ApplicationController.instance.getServiceRegistry().forms.getFormFromTableName(track.label);
        
        // Fills the form's fields with this track's stored values before the edit path reads them.
        dao.populateFormByShapeId(form, track.trackId);
        
        // This runs after onCreateView, so nameLayout, descriptionLayout, categorySpinner and
        // registerButton are already set.
        if (isEdit) {
            // Populate the form for edit
            originalName = form.getField(prefix + "_name").getValueText();
            
            // Null or empty values become "" and leave the text field as inflated.
            if (originalName == null || originalName.length() <= 0)
                originalName = "";
            else
                nameLayout.getEditText().setText(originalName);

            originalDescription = form.getField(prefix + "_description").getValueText();
            
            if (originalDescription == null || originalDescription.length() <= 0)
                originalDescription = "";
            else
                descriptionLayout.getEditText().setText(originalDescription);

            // Unlike the name and description fields, the category field name is fixed rather than
            // built from prefix.
            originalCategory = form.getField("custom_category").getValueText();
            
            if (originalCategory != null) {
                int index = 0;
                
                // Selects the first entry whose external value equals the stored category. If none
                // matches, setSelection is not called.
                for (CodelistEntry entry : (ArrayList<CodelistEntry>) categoryEntries) {
                    if (entry.getExternalValue().equals(originalCategory)) {
                        categorySpinner.setSelection(index);
                        break;
                    }
                    
                    index++;
                }
            }
            else {
                originalCategory = "";
            }

            registerButton.setText(R.string.update);
        }
        else {
            registerButton.setText(R.string.register);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_line, container);

        // One listener instance serves both text fields.
        EditorDoneListener reasonListener = new EditorDoneListener(TrackFormDialog.this);

        nameLayout = view.findViewById(R.id.nameTV);
        nameLayout.getEditText().setOnEditorActionListener(reasonListener);

        descriptionLayout = view.findViewById(R.id.descriptionTV);
        descriptionLayout.getEditText().setOnEditorActionListener(reasonListener);
        // With horizontal scrolling off and no line cap, the description wraps over as many lines
        // as it needs.
        descriptionLayout.getEditText().setHorizontallyScrolling(false);
        descriptionLayout.getEditText().setMaxLines(Integer.MAX_VALUE);

        categorySpinner = view.findViewById(R.id.categorySpinner);

        CodelistSpinnerAdapter categoryAdapter = new CodelistSpinnerAdapter(getActivity(), categoryTableName);

        categorySpinner.setAdapter(categoryAdapter);
        // Spinner selections go to an OwnerSpinnerListener bound to this dialog.
        categorySpinner.setOnItemSelectedListener(new OwnerSpinnerListener(TrackFormDialog.this));

        registerButton = view.findViewById(R.id.registerButton);
        // The register button is handled by a ClickAction bound to this dialog, and the cancel
        // button below by FormCancelListener.
        registerButton.setOnClickListener(new ClickAction(TrackFormDialog.this));

        Button cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new FormCancelListener(TrackFormDialog.this));
        
        // Either of the two subscriptions hides the subscribe layout.
        if (ApplicationController.hasPro3Subscription() || ApplicationController.hasProPlusSubscription()) {
            View subscribeLayout = view.findViewById(R.id.subscribeLayout);
            subscribeLayout.setVisibility(View.GONE);
        }

        Window w = getDialog().getWindow();
        // ADJUST_RESIZE shrinks the dialog window when the soft keyboard opens, instead of letting
        // the keyboard cover the fields.
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return view;
    }

    /**
     * Ends editing: sets isDeleting to true and isEditing to false on the registrations model,
     * then clears the current track. The track is cleared before notifying, so listeners see no
     * current track. It then invalidates the maps and dismisses the given dialog.
     * FormCancelListener calls it after marking the form unchanged.
     */
    public static void finishEditing(TrackFormDialog trackFormDialog) {
        RegistrationsModel.getInstance().isDeleting = true;
        RegistrationsModel.getInstance().isEditing = false;
        TrackManager.getInstance().currentTrack = null;
        TrackManager.getInstance().notifyListeners();

        TrackManager.getInstance().invalidateMaps();
        
        trackFormDialog.dismiss();
    }
}
