/*
 * Shows an indeterminate, non-cancelable progress dialog while a BackgroundTask, started in
 * onCreate with this fragment, does the deletion. The deletion options are copied from the
 * arguments into public fields before the task starts. onPause and onDetach each notify lock;
 * notify wakes at most one waiting thread.
 */
package app.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import java.util.ArrayList;

import no.soldetec.norgeskart.R;

import app.background.BackgroundTask;

/**
 * The lock object lets a thread waiting on it be woken by onDetach or onPause.
 */
public class DeleteObjectsDialog extends androidx.fragment.app.DialogFragment  {
  public ArrayList<String> exceptObjectTypes;
  public final Object lock = new Object();
  public boolean importAfterDelete = false;
  public boolean loadArea = false;
  public boolean keepImageFiles = false;

  @Override
  public final void onDetach() {
    synchronized (lock) {
      lock.notify();
    }
    super.onDetach();
  }

  @Override
  public final void onPause() {
    super.onPause();
    synchronized (lock) {
      lock.notify();
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
  }

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    ProgressDialog progress = new ProgressDialog(getActivity());


    ProgressDialog progressDialog = new ProgressDialog(getActivity());
    progressDialog.setProgressStyle(0);//spinner
    progressDialog.setIndeterminate(true);
    progressDialog.setTitle(getString(R.string.deletingObjectsPleaseWait));
    progressDialog.setCancelable(false);
    return progressDialog;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    // Retaining the instance keeps the fragment the running task was given across configuration
    // changes.
    setRetainInstance(true);
    setCancelable(false);


    //settings from delete call
    importAfterDelete = getArguments().getBoolean("importAfterDeleteAll");
    loadArea = getArguments().getBoolean("loadArea");
    keepImageFiles = getArguments().getBoolean("keepImageFiles");
    exceptObjectTypes = getArguments().getStringArrayList("exceptObjectTypes");

    // The task is started only after every option field is filled.
    BackgroundTask deleteBackgroundTask= new BackgroundTask(this);
    deleteBackgroundTask.execute();
  }

  

  @Override
  public final void onDestroy() {
    synchronized (lock) {

    }
    super.onDestroy();
  }

  @Override
  public final void onDestroyView() {
    // clear the dismiss message so a retained dialog is not dismissed on view teardown
    if ((getDialog() != null) && getRetainInstance())
      getDialog().setDismissMessage(null);
    super.onDestroyView();
  }
}
