/*
 * Dialog for adding a family member by nickname and year of birth; its cancel and add buttons go
 * to GarveTorRegisterClickListener with mode 0 and 1. It is also an ExportCallback. A failed
 * export shows the error text and keeps the dialog open. A successful one closes it and, when
 * listener is set, reloads the family member list. Back and outside touches don't close it, and it
 * locks orientation while resumed.
 */
package app.bratevel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dialog.BaseDialogFragment;
import app.gpx.ExportCallback;
import compat.reflect.DisplayRotationCompat;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import garvetor.FamilyMembersTask;
import bratevel.FamilyMembersFragment;
import util.ListUtils;

public class NewMemberFragment extends BaseDialogFragment implements ExportCallback {
    public int savedOrientation = 0;
    public EditText nicknameField;
    public EditText yearOfBirthField;

    /**
     * When set, this must be a FamilyMembersFragment, because onExportFinished casts it to that
     * type and the cast throws otherwise.
     */
    public GarvetorFragmentCallbacks listener;

    @Override
    public void onPause()
    {
        super.onPause();
        requireActivity().setRequestedOrientation(savedOrientation);

    }
    @Override
    public void onResume()
    {
        super.onResume();
        // The request is saved before locking, so onPause restores the activity's own value.
        savedOrientation = requireActivity().getRequestedOrientation();
        requireActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));
    }
    /** The main member's council (friluftsråd) uuid, which the new member is registered under. */
    public String friluftsraadUuid;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_garvetor_new_member, container);
        nicknameField = rootView.findViewById(R.id.nicknameTV);
        yearOfBirthField = rootView.findViewById(R.id.yearOfBirthTV);
        View loadingView = rootView.findViewById(R.id.loading);
        Button cancelButton = rootView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new GarveTorRegisterClickListener(this, 0));
        Button addMemberButton = rootView.findViewById(R.id.addMemberButton);
        addMemberButton.setOnClickListener(new GarveTorRegisterClickListener(this, 1));
        return rootView;
    }
    @Override
    public void onExportFinished(AsyncTask task, boolean success, String errorMessage) {
        // On failure the dialog stays open with the fields as they were entered.
        if (!success) {
            ListUtils.showMessage(ApplicationController.instance, errorMessage, Toast.LENGTH_LONG);
        } else {
            dismiss();
            // The list is hidden and the progress layout shown before a new FamilyMembersTask
            // reloads the members.
            if (listener != null) {
                FamilyMembersFragment fragment = (FamilyMembersFragment)listener;
                fragment.listView.setVisibility(View.GONE);
                fragment.progressLayout.setVisibility(View.VISIBLE);
                new FamilyMembersTask( fragment).execute(new Void[0]);
            }
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        configureDialog();
        // Not cancelable, so back presses and outside touches do not close it.
        setCancelable(false);
    }

}
