/*
 * Serves the two buttons of ResetPasswordFragment. The send action builds a ResetPasswordTask from
 * the typed email, the fragment's email field as base URL, its context and the registry's sync
 * state. The fragment is set as the task's host before execute runs.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

import app.config.ResetPasswordTask;
import app.map.layers.MapLayerHelper;

/**
 * Action 0 only calls dismiss(). Any other action sends a password-reset request for the
 * typed email.
 */
public final class ForgotPasswordClickListener implements View.OnClickListener {
  public final int action;
  public final ResetPasswordFragment dialog;

  public ForgotPasswordClickListener(ResetPasswordFragment dialog, int action) {
    this.action = action;
    this.dialog = dialog;
  }


  @Override
  public void onClick(View arg0) {
    switch (action) {
      case 0:
        dialog.dismiss();
        return;
      default: {
        String username = dialog.emailEditText.getText().toString();
        // An empty or null email only shows a toast; no request is sent.
        if (TextUtils.isEmpty(username)) {
          Toast.makeText(dialog.getContext(), R.string.empty_email, Toast.LENGTH_SHORT).show();
        } else {
          MapLayerHelper syncState = ApplicationController.instance.getServiceRegistry().syncState;
          // The fragment's email field holds the server base URL, not the user's address; the
          // typed text is passed as email.
          String serverUrl = dialog.email;
          Context context = dialog.getContext();
          ResetPasswordTask resetPasswordTask = new ResetPasswordTask();
          resetPasswordTask.host = dialog;
          resetPasswordTask.context = context;
          resetPasswordTask.session = syncState;
          resetPasswordTask.baseUrl = serverUrl;
          resetPasswordTask.email = username;
          resetPasswordTask.execute();
        }
        return;
      }
    }
  }
}
