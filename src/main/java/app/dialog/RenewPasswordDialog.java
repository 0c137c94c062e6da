/*
 * Asks for the password again in a non-cancelable dialog. Its buttons route to
 * RenewPasswordClickListener; sign-in runs a LoginTask that reports back through onLoginResult.
 * The outcome goes to the optional PasswordRenewCallback, and the screen orientation is locked
 * while the dialog is resumed.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;

import app.config.LoginCallback;
import compat.reflect.DisplayRotationCompat;

public class RenewPasswordDialog extends BaseDialogFragment implements LoginCallback {

  public   EditText          passwordField;
  public   Button            signInButton;
  public   View              loadingView;
  /**
   * Optional; both call sites check it for null before use.
   */
  public   PasswordRenewCallback callback;
  /**
   * Requested orientation saved in onResume, to be restored by onPause.
   */
  public   int               originalOrientation = 0;

  /**
   * Puts back the requested orientation saved in onResume.
   */
  @Override
  public final void onPause() {
    super.onPause();
    getActivity().setRequestedOrientation(originalOrientation);
  }

  @Override
  public final void onResume() {
    super.onResume();

    originalOrientation = getActivity().getRequestedOrientation();
    // Locks the activity to the orientation the screen has now, so it cannot rotate during
    // sign-in.
    getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));
  }
  @Override
  public final void onLoginResult(LoginUtility.LoginResponse response) {
    // The loading view is hidden on every result, whether sign-in succeeded or failed.
    this.loadingView.setVisibility(View.GONE);

    // Display the result of the operation to the user
    int ordinal = response.status.ordinal();
    // Ordinal 0 is the only status that dismisses and reports onRenewed. Ordinals 7 and 2 show the
    // invalid-password toast, and 3 shows the server-error toast. Any other non-zero ordinal
    // returns silently, leaving the dialog open for another try.
    if (ordinal != 0) {
      if (ordinal == 7 || ordinal == 2) {
        Toast.makeText(getContext(), R.string.login_password_invalid, Toast.LENGTH_SHORT).show();
      } else if (ordinal == 3) {
        Toast.makeText(getContext(), R.string.login_server_error, Toast.LENGTH_SHORT).show();
      }
      return;
    }
    dismiss();
    if (callback != null) {
      callback.onRenewed();
    }
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, 0);
    // With no cancel on back press or outside touch, the cancel button is the only way to reach
    // onCancelled.
    setCancelable(false);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View root = inflater.inflate(R.layout.dialog_renew_password, container);

    passwordField = root.findViewById(R.id.passwordEditText);
    signInButton = root.findViewById(R.id.signInButton);
    loadingView = root.findViewById(R.id.loading);


    Button forgottenPasswordButton = root.findViewById(R.id.forgottenPasswordButton);
    forgottenPasswordButton.setOnClickListener(new RenewPasswordClickListener(this, 0));
    Button cancelButton = root.findViewById(R.id.cancelButton);
    cancelButton.setOnClickListener(new RenewPasswordClickListener(this, 1));

    // Action 2 falls into the listener's default branch, which attempts the login.
    signInButton.setOnClickListener(new RenewPasswordClickListener(this, 2));

    return root;
  }
}
