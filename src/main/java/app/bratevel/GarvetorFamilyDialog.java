/*
 * Shows the user's family members in a checkable list and saves each check straight to FamilyDao
 * as the member's partOfTrip flag. While the dialog is resumed it fixes the activity's
 * orientation, and onPause restores the saved value. Each resume reloads members from local
 * storage. If none are found, it swaps the list for a progress view and starts FamilyMembersTask
 * with this dialog. Its result returns through onExportFinished, which either asks for a password,
 * warns about missing credentials, or reloads the list.
 */
package app.bratevel;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.dialog.BaseDialogFragment;
import app.gpx.ExportCallback;
import app.garvetor.FamilyRowAdapter;
import app.garvetor.FamilyRowListener;
import app.storage.FamilyDao;
import app.storage.FamilyMember;
import compat.reflect.DisplayRotationCompat;
import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;
import garvetor.FamilyMembersTask;
import com.google.android.material.navigation.j_2;
import util.StringUtils;

public class GarvetorFamilyDialog extends BaseDialogFragment implements FamilyRowListener, ExportCallback {

    public ListView listView;
    /**
     * Holds the orientation the activity requested before onResume fixed it, so that onPause can put it back.
     */
    public int savedOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * items, itemNames and itemSelections stay index-aligned, because refreshItems refills all
     * three from one member list. The adapter gets all three, so a row position means the same
     * member in each.
     */
    public final ArrayList<FamilyMember> items = new ArrayList<FamilyMember>();
    public final ArrayList itemNames = new ArrayList();
    public final ArrayList itemSelections = new ArrayList();

    /**
     * Set only when the attaching context implements ConfirmListener; otherwise it stays null.
     */
    public ConfirmListener host = null;
    public LinearLayout progressLayout;
    /**
     * Becomes true after any check change and is reset to false only in onCreate.
     */
    public boolean dirty = false;

    public static final int defaultValue = Configuration.ORIENTATION_UNDEFINED;

    @Override
    public final void onPause() {
        super.onPause();
        // Puts back the orientation that onResume saved.
        getActivity().setRequestedOrientation(savedOrientation);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Save before locking. If these two steps were swapped, the locked value would be saved
        // and onPause would never undo it.
        savedOrientation = getActivity().getRequestedOrientation();
        // Keeps the screen orientation fixed while the dialog is showing, until onPause restores it.
        getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));

        refreshItems();
        // Skjul listen og vis progress mens vi laster ev oppfrisket info fra server
        if (items.size() == 0) {
            listView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            // The task gets this dialog, and its outcome comes back through onExportFinished.
            FamilyMembersTask task = new FamilyMembersTask(this);
            task.execute();
        }
    }
    /**
     * Rebuilds the lists in place with clear and addAll rather than assigning new ones, because
     * the adapter was given these same list objects in onCreateView. invalidateViews then redraws
     * the rows.
     */
    public final void refreshItems() {
        ArrayList<FamilyMember> foundMembers = FamilyDao.getInstance().findMembers(null);
        ArrayList<String> newNames = new ArrayList<>();
        ArrayList<Boolean> newSelections = new ArrayList<>();
        for (FamilyMember member : foundMembers) {
            newNames.add(member.nickname);
            newSelections.add(member.partOfTrip);
        }
        itemNames.clear();
        itemNames.addAll(newNames);
        itemSelections.clear();
        itemSelections.addAll(newSelections);
        items.clear();
        items.addAll(foundMembers);
        listView.invalidateViews();
        // Undoes the progress state that onResume sets before starting the server task.
        progressLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof ConfirmListener) {
            host = (ConfirmListener)context;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no title and setCancelable(false), back presses and outside touches do not close
        // the dialog.
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
        dirty = false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.garvetor_family_dialog, container);
        listView = (ListView) view.findViewById(android.R.id.list);
        FamilyRowAdapter adapter = new FamilyRowAdapter(getActivity(), itemNames, itemSelections, items, true, this);
        listView.setAdapter(adapter);
        progressLayout = (LinearLayout)view.findViewById(R.id.progressLayout);
        Button downloadButton = (Button)view.findViewById(R.id.downloadButton);
        // Both buttons share FamilyMemberClickListener, and the second argument picks the action:
        // 0 for download, 1 for close.
        downloadButton.setOnClickListener(new FamilyMemberClickListener(this, 0));
        Button closeButton = (Button)view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new FamilyMemberClickListener(this, 1));
        return view;
    }

    @Override
    public final void onCheckedChanged(int position, boolean isChecked) {
        // position indexes items in adapter order. The change is written to FamilyDao at once
        // rather than when the dialog closes.
        FamilyMember familyMember = items.get(position);
        familyMember.partOfTrip = isChecked;
        FamilyDao.getInstance().update(familyMember);
        dirty = true;
    }

    @Override
    public final void onDeleteClicked(int position) {}

    @Override
    public final void onExportFinished(AsyncTask task, boolean success, String error) {
        // The success and error arguments are not read; only the task's login status decides the
        // branch, and the cast assumes the task is a FamilyMembersTask.
        LoginUtility.LoginResponse.LoginStatus status = ((FamilyMembersTask) task).loginResult.status;
        if(status == LoginUtility.LoginResponse.LoginStatus.SERVER_DENIAL) {
            j_2 passwordListener = new j_2(this, 5);
            PasswordDialog passwordDialog = new PasswordDialog();
            passwordDialog.callback = passwordListener;
            FragmentActivity activity = getActivity();
            // The dialog can only be shown while the activity is alive; otherwise fall back to a toast
            if (activity != null && !activity.isFinishing()) {
                passwordDialog.show(activity.getSupportFragmentManager(), "GarvetorNewPasswordDlg");
            } else {
                StringUtils.showToast(ApplicationController.instance, R.string.garvetor_change_password_description, Toast.LENGTH_LONG);
            }
        }else if(status == LoginUtility.LoginResponse.LoginStatus.NO_CREDENTIALS) {
            StringUtils.showToast(ApplicationController.instance, R.string.garvetor_no_credentials, Toast.LENGTH_SHORT);
        } else {
            // Any other status, success included, reloads from FamilyDao, which also hides the
            // progress view and shows the list again.
            refreshItems();
        }
    }
}
