/*
 * Shows the locally stored family members as a checkable list and lets the user pick who joins a
 * trip. onCreateView connects a FamilyRowAdapter to three parallel lists, and reloadMembers
 * refills those lists from FamilyDao. onResume loads the local rows, then starts a
 * FamilyMembersTask; its onExportFinished either asks for a new password or reloads again. Row
 * callbacks save the trip flag or confirm a deletion. continueWithSelection leaves the screen only
 * when some member is marked as part of the trip.
 */
package bratevel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Iterator;

import compat.ColorHelper;
import app.gpx.ExportCallback;
import app.selection.AlertDialogBuilder;
import app.storage.FamilyDao;
import app.storage.FamilyMember;
import app.garvetor.FamilyRowAdapter;
import app.garvetor.FamilyRowListener;
import app.bratevel.PasswordDialog;
import app.bratevel.GarvetorFragmentCallbacks;
import util.StringUtils;
import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import garvetor.FamilyMembersTask;

public class FamilyMembersFragment extends Fragment implements FamilyRowListener, ExportCallback, GarvetorFragmentCallbacks {

    /**
     * The three lists are index-aligned: entry i of memberNames and memberSelections describes the
     * FamilyMember at entry i of members. They are final because the adapter holds these same
     * objects, so reloadMembers refills them in place instead of replacing them.
     */
    public final ArrayList members = new ArrayList(), memberNames = new ArrayList(), memberSelections = new ArrayList();
    public ListView listView;
    public Toolbar toolbar;
    public LinearLayout progressLayout;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDeleteClicked(int position) {
        // The warning is the resource string, a space, then the nickname of the row's member;
        // position must be a valid index into members.
        String message = ApplicationController.instance.getResources().getString(R.string.garvetor_delete_member_warning)
                + " " + ((FamilyMember) members.get(position)).nickname;
        AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
        builder.setMessage(message);
        builder.setPositiveText(R.string.delete);
        builder.setNegativeText(R.string.cancel);
        // The positive action is built from this fragment and the row position, so the target row
        // is fixed when the dialog opens.
        builder.onPositive = new androidx.appcompat.app.n_2(this, position);
        builder.show();
    }

    public void continueWithSelection() {
        // Stops at the first member with partOfTrip set; an empty list leaves selectionOk false
        // and leads to the toast.
        Iterator memberIterator = members.iterator();
        boolean selectionOk = false;
        while (memberIterator.hasNext()) {
            FamilyMember member = (FamilyMember) memberIterator.next();
            if (member.partOfTrip) {
                selectionOk = true;
                break;
            }
        }
        if (selectionOk) {
            // Under MapActivity the fragment's back-stack entry is popped; any other host activity
            // is finished.
            if (getActivity() instanceof MapActivity) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                getActivity().finish();
            }
        } else {
            Toast.makeText(getContext(), R.string.select_at_least_one_member, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The cast assumes the only task reporting here is the FamilyMembersTask started in onResume.
     * SERVER_DENIAL asks for a new password and NO_CREDENTIALS shows a toast and reloads. Any other
     * status reloads the list from local storage.
     */
    @Override
    public void onExportFinished(AsyncTask task, boolean success, String message) {
        FamilyMembersTask t = (FamilyMembersTask) task;
        // Only the login status of the task's result picks the branch; the success flag and
        // message are not read.
        LoginUtility.LoginResponse.LoginStatus loginMsg = t.loginResult.status;

        if (loginMsg == LoginUtility.LoginResponse.LoginStatus.SERVER_DENIAL) {
            com.google.android.material.internal.OwnerDialogCallback callback = new com.google.android.material.internal.OwnerDialogCallback(this, 7);
            PasswordDialog pd = new PasswordDialog();
            pd.callback = callback;

            FragmentActivity activity = getActivity();
            // A null or finishing activity cannot host the dialog, so the change-password text
            // goes out as a toast through the application context.
            if (activity != null && !activity.isFinishing()) {
                pd.show(activity.getSupportFragmentManager(), "GarvetorNewPasswordDlg");
            } else {
                StringUtils.showToast(
                        ApplicationController.instance,
                        R.string.garvetor_change_password_description,
                        Toast.LENGTH_LONG);
            }
        } else if (loginMsg == LoginUtility.LoginResponse.LoginStatus.NO_CREDENTIALS) {
            StringUtils.showToast(
                    ApplicationController.instance,
                    R.string.garvetor_no_credentials,
                    Toast.LENGTH_SHORT);
            reloadMembers();
        } else {
            reloadMembers();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // reloadMembers fills the lists from local storage and makes the list visible; the next
        // two lines hide it again behind the progress view until the task reports and
        // onExportFinished reloads.
        reloadMembers();
        listView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        new FamilyMembersTask(this).execute(new Void[0]);
    }

    public void reloadMembers() {
        // Rows are read with findMembers(null) into local lists first and then copied into the
        // fields. Example: with three stored members, each field ends with three entries in the
        // same order.
        ArrayList members = FamilyDao.getInstance().findMembers(null);
        ArrayList memberNames = new ArrayList(),
                memberSelections = new ArrayList();

        for (FamilyMember fm : (ArrayList<FamilyMember>) members) {
            memberNames.add(fm.nickname);
            memberSelections.add(fm.partOfTrip);
        }
        FamilyMembersFragment.this.memberNames.clear();
        FamilyMembersFragment.this.memberNames.addAll(memberNames);

        FamilyMembersFragment.this.memberSelections.clear();
        FamilyMembersFragment.this.memberSelections.addAll(memberSelections);

        FamilyMembersFragment.this.members.clear();
        FamilyMembersFragment.this.members.addAll(members);
        // invalidateViews redraws the rows from the refilled lists before the progress view is
        // swapped for the list.
        listView.invalidateViews();
        progressLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onCheckedChanged(int position, boolean isChecked) {

        FamilyMember member = (FamilyMember) members.get(position);
        // Only the FamilyMember object changes, and it is written through FamilyDao.update;
        // memberSelections keeps the value read by the last reloadMembers.
        member.partOfTrip = isChecked;
        FamilyDao.getInstance().update(member);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_garvetor_family_members, container, false);


        toolbar = (Toolbar) view.findViewById(R.id.toolbarActionbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        // Navigation and the add button share GarveTorCouncilClickListener and are told apart by
        // the second argument, 0 here and 1 below.
        toolbar.setNavigationOnClickListener(new GarveTorCouncilClickListener(this, 0));
        toolbar.setTitle(R.string.menu_title_garvetor);
        toolbar.setLogo(R.drawable.garvetor_logo);
        toolbar.setBackgroundColor(ColorHelper.getColor(this.getActivity(), R.color.garvetor_background));


        listView = (ListView) view.findViewById(android.R.id.list);
        // The adapter receives the three field lists themselves and this fragment, which
        // implements FamilyRowListener.
        FamilyRowAdapter adapter = new FamilyRowAdapter(getActivity(), memberNames, memberSelections, members, false, this);
        listView.setAdapter(adapter);

        progressLayout = (LinearLayout) view.findViewById(R.id.progressLayout);

        MaterialButton addExecutionButton = view.findViewById(R.id.addMemberButton);
        addExecutionButton.setOnClickListener(new GarveTorCouncilClickListener(this, 1));

        return view;
    }

}
