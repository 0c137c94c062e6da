package androidx.appcompat.app;

import android.os.AsyncTask;
import android.widget.Toast;

import java.lang.annotation.Annotation;

import app.gpx.ExportCallback;
import app.selection.AlertDialogWrapper;
import app.selection.DialogAction;
import app.selection.SelectionCallback;
import app.storage.FamilyMember;
import bratevel.FamilyMembersFragment;
import garvetor.DeleteFamilyMemberTask;
import garvetor.FamilyMembersTask;
import no.soldetec.ApplicationController;
import protobuf.encoder.ProtobufImpl;
import protobuf.encoder.Protobuf;

/**
 * Two small parts of the app under one shortened name (not an AppCompat class):
 * <ul>
 * <li>the "Delete" button of the family member question: f is FamilyMembersFragment, e the
 * member's position in its list;</li>
 * <li>the builder of a field's protobuf settings (b(), used by ProtobufDataEncoder): e is the
 * field number, a() makes the settings.</li>
 * </ul>
 */
public final class n_2 implements SelectionCallback, ExportCallback {
    public int e;
    public final Object f;

    public n_2(Object owner, int position) {
        this.f = owner;
        this.e = position;
    }

    /** A builder of protobuf field settings; set e (the field number), then call a(). */
    public static n_2 b() {
        return new n_2(null, 0);
    }

    /** The protobuf settings with field number e and plain integers. */
    public Annotation a() {
        return new ProtobufImpl(e, Protobuf.IntEncoding.DEFAULT);
    }

    /** The member is deleted on the GarveTor service; the list follows in onExportFinished. */
    @Override
    public void onSelectionChanged(AlertDialogWrapper dialog, DialogAction action) {
        FamilyMembersFragment fragment = (FamilyMembersFragment) f;
        FamilyMember member = (FamilyMember) fragment.members.get(e);
        DeleteFamilyMemberTask task = new DeleteFamilyMemberTask();
        task.memberId = member.userId != null ? member.userId : member.id;
        task.listener = this;
        task.execute();
    }

    /** After the delete the members are fetched again (FamilyMembersTask reports to the list). */
    @Override
    public void onExportFinished(AsyncTask<?, ?, ?> task, boolean success, String errorMsg) {
        FamilyMembersFragment fragment = (FamilyMembersFragment) f;
        if (success) {
            new FamilyMembersTask(fragment).execute(new Void[0]);
        } else if (errorMsg != null) {
            Toast.makeText(ApplicationController.instance, errorMsg, Toast.LENGTH_LONG).show();
        }
    }
}
