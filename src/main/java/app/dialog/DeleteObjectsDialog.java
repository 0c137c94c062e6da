package app.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import java.util.ArrayList;

import no.soldetec.norgeskart.R;

import app.background.BackgroundTask;

/**
 * The lock object lets a thread waiting on it be woken by A0 or C0.
 */
public class DeleteObjectsDialog extends androidx.fragment.app.p_2  {
  public ArrayList<String> exceptObjectTypes;
  public final Object lock = new Object();
  public boolean importAfterDelete = false;
  public boolean loadArea = false;
  public boolean keepImageFiles = false;

  /**
   * notify wakes at most one thread that is waiting on lock.
   */
  @Override
  public final void A0() {
    synchronized (lock) {
      lock.notify();
    }
    super.A0();
  }

  @Override
  public final void C0() {
    I = true;
    synchronized (lock) {
      lock.notify();
    }
  }

  @Override
  public final void D0() {
    I = true;
  }

  @Override
  public final Dialog V0() {
    ProgressDialog progress = new ProgressDialog(c0());


    // An indeterminate spinner that cannot be cancelled, so it stays up while deleting.
    ProgressDialog progressDialog = new ProgressDialog(c0());
    progressDialog.setProgressStyle(0);//spinner
    progressDialog.setIndeterminate(true);
    progressDialog.setTitle(j0(R.string.deletingObjectsPleaseWait));
    progressDialog.setCancelable(false);
    return progressDialog;
  }

  @Override
  public final void w0(Bundle savedInstanceState) {
    super.w0(savedInstanceState);


    R0();
    W0(false);


    BackgroundTask deleteBackgroundTask= new BackgroundTask(this);
    deleteBackgroundTask.execute();

    //settings from delete call
    importAfterDelete = k.getBoolean("importAfterDeleteAll");
    loadArea = k.getBoolean("loadArea");
    keepImageFiles = k.getBoolean("keepImageFiles");
    exceptObjectTypes = k.getStringArrayList("exceptObjectTypes");
  }

  

  /**
   * The empty synchronized block waits until no other thread holds lock.
   */
  @Override
  public final void y0() {
    synchronized (lock) {

    }
    I = true;
  }

  @Override
  public final void z0() {
    // clear the dismiss message so a retained dialog is not dismissed on view teardown
    if ((l0 != null) && i0())
      l0.setDismissMessage(null);
    super.z0();
  }
}
