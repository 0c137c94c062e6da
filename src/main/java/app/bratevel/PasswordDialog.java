/*
 * Asks again for the password of the stored account and reports the login outcome through
 * callback. Its buttons use PasswordDialogClickListener, which starts a LoginTask with this dialog
 * as the LoginResultListener. onLoginResult then turns each status into an optional message and a
 * callback call. The dialog is not cancelable and locks orientation while resumed.
 */
package app.bratevel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dialog.BaseDialogFragment;
import compat.reflect.DisplayRotationCompat;
import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;
import util.StringUtils;
import garvetor.LoginResultListener;

public class PasswordDialog extends BaseDialogFragment implements LoginResultListener {
    public int savedOrientation = 0;
    public View loadingView;

    public EditText passwordField;
    public Button signInButton;

    /**
     * May be null; every result path checks it before calling.
     */
    public LoginCallback callback;
    @Override
    public void onPause()
    {
        super.onPause();
        getActivity().setRequestedOrientation(savedOrientation);
    }
    @Override
    public void onResume()
    {
        super.onResume();
        savedOrientation = getActivity().getRequestedOrientation();
        getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));
    }
    @Override
    public void onLoginResult(LoginUtility.LoginResponse response) {
        // The loading view is hidden before any status is handled.
        loadingView.setVisibility(View.GONE);
        // Only SUCCESS dismisses. Every other status, including any not listed, leaves the dialog
        // open and calls onLoginFailed.
        switch(response.status) {
            case SUCCESS:
                // The dialog is dismissed before the callback runs.
                dismiss();
                if (callback != null) {
                    callback.onLoginSucceeded();
                }
                break;
            // An unreachable server reports failure without a message of its own, unlike a denial
            // or a server error.
            case SERVER_NOT_ACCESSABLE:
                if (callback != null) {
                    callback.onLoginFailed();
                }
                break;
            case SERVER_DENIAL:
                StringUtils.showMessage(ApplicationController.instance, R.string.login_invalid, 0);
                if (callback != null) {
                    callback.onLoginFailed();
                }
                break;
            case FAILURE:
                StringUtils.showMessage(ApplicationController.instance, R.string.login_server_error, 0);
                if (callback != null) {
                    callback.onLoginFailed();
                }
                break;
            default:
                if (callback != null) {
                    callback.onLoginFailed();
                }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_garvetor_new_password, container);

        passwordField = rootView.findViewById(R.id.passwordEditText);
        signInButton = rootView.findViewById(R.id.signInButton);
        loadingView = rootView.findViewById(R.id.loading);
        Button cancelButton = rootView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new PasswordDialogClickListener(this, 0));

        signInButton.setOnClickListener(new PasswordDialogClickListener(this, 1));
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        configureDialog();
        setCancelable(false);
    }
}
