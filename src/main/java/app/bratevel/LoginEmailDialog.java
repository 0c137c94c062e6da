/*
 * Email sign-in and registration dialog. It validates the form and asks for privacy consent before
 * a first registration. It then runs a LoginTask in the background while a progress view fades in
 * and the inputs are disabled. Every button forwards its click to a GarveTorClickListener that
 * carries a mode code, and a non-null mLoginTask marks an attempt already under way. Like the
 * other dialogs here, it locks screen orientation between onResume and onPause.
 */
package app.bratevel;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

import app.dialog.BaseDialogFragment;
import app.dialog.PrivacyConsentDialog;
import app.storage2.Credentials;
import compat.reflect.DisplayRotationCompat;
import consent.ConsentStore;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

/**
 * Mode codes handed to GarveTorClickListener; each button's listener passes one of them to pick its
 * action.
 */
public class LoginEmailDialog extends BaseDialogFragment {
    private static final int DIALOG_SIGN_IN_SECTION = 2;
    private static final int DIALOG_PRIVACY_STATEMENT = 0;
    private static final int DIALOG_OPEN_GARVETOR = 1;
    private static final int DIALOG_REGISTER_SECTION = 3;
    private static final int DIALOG_CANCEL_SIGN_IN = 4;
    private static final int DIALOG_FORGOTTEN_PASSWORD = 5;
    private static final int DIALOG_SIGN_IN = 6;
    private static final int DIALOG_REGISTER = 7;
    /**
     * Holds the activity's requested orientation from before onResume locked it; onPause restores
     * it.
     */
    public int savedOrientation = 0;
    public LinearLayout loginStatusLayout = null;
    public TextInputLayout passwordConfirmLayout = null;
    public Button privacyButton = null;
    public Button forgottenPasswordButton = null;
    public EditText emailField = null;
    public EditText passwordField = null;
    public EditText passwordConfirmField = null;
    public Button signInButton = null;
    public Button registerButton = null;
    public Button registerSectionButton = null;
    public Button logInSectionButton = null;
    public TextView garvetorLabel = null;
    public Button openGarveTorButton = null;
    /**
     * Set when an attempt starts; while it is non-null, attemptLogin returns without doing
     * anything.
     */
    public LoginTask mLoginTask = null;
    /**
     * Holds the email text as it was read at the latest attempt.
     */
    public String email = null;
    /**
     * Binds the form views and gives every button a GarveTorClickListener carrying its mode code.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View dlgView = inflater.inflate(R.layout.dialog_login_email, container);
        LinearLayout garvetorLayout = dlgView.findViewById(R.id.garvetorLayout);
        LinearLayout inputLayout = dlgView.findViewById(R.id.inputLayout);
        loginStatusLayout = dlgView.findViewById(R.id.login_status);
        passwordConfirmLayout = dlgView.findViewById(R.id.passwordConfirmLayout);
        forgottenPasswordButton = dlgView.findViewById(R.id.forgottenPasswordButton);
        garvetorLabel = dlgView.findViewById(R.id.garvetorLA);
        signInButton = dlgView.findViewById(R.id.signInButton);
        registerButton  = dlgView.findViewById(R.id.registerButton);
        emailField = dlgView.findViewById(R.id.emailET);
        passwordField = dlgView.findViewById(R.id.passwordET);
        passwordConfirmField = dlgView.findViewById(R.id.passwordConfirmEditText);
        privacyButton = dlgView.findViewById(R.id.privacyButton);
        privacyButton.setOnClickListener(new GarveTorClickListener(this, DIALOG_PRIVACY_STATEMENT));
        openGarveTorButton = dlgView.findViewById(R.id.openGarveTorButton);

        openGarveTorButton.setOnClickListener(new GarveTorClickListener(this, DIALOG_OPEN_GARVETOR));

        logInSectionButton = dlgView.findViewById(R.id.logInSectionButton);
        logInSectionButton.setOnClickListener(new GarveTorClickListener(this, DIALOG_SIGN_IN_SECTION));

        registerSectionButton = dlgView.findViewById(R.id.registerSectionButton);
        registerSectionButton.setOnClickListener(new GarveTorClickListener(this, DIALOG_REGISTER_SECTION));

        LinearLayout logInLayout = dlgView.findViewById(R.id.logInLayout);

        Button cancelButton = dlgView.findViewById(R.id.cancelSignInButton);
        cancelButton.setOnClickListener(new GarveTorClickListener(this, DIALOG_CANCEL_SIGN_IN));

        forgottenPasswordButton.setOnClickListener(new GarveTorClickListener(this, DIALOG_FORGOTTEN_PASSWORD));

        signInButton.setOnClickListener(new GarveTorClickListener(this, DIALOG_SIGN_IN));

        registerButton.setOnClickListener(new GarveTorClickListener(this, DIALOG_REGISTER));
        return dlgView;
    }
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
       // Resizes the dialog window when the soft keyboard opens, so the fields are not covered by
       // it.
       getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        configureDialog();
    }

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
        // The request is saved before locking, so onPause restores the activity's own value.
        savedOrientation = getActivity().getRequestedOrientation();
        getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));
    }
    /**
     * loginServer and register are passed unchanged to the LoginTask or the ConsentStore. register
     * also turns on the password confirmation check and the consent requirement.
     */
    public void attemptLogin(String loginServer, boolean register)  {
        if (mLoginTask != null) {
            return;
        }

        // Reset errors.
        emailField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        // Credentials are built from the raw text before any check, so they hold exactly what was
        // typed.
        Credentials credentials = new Credentials();
        credentials.username = email;
        credentials.password = password;
        // Later checks overwrite focusView, so the last failing check picks the focused field. For
        // example, when registering with an empty email, password "a" and confirmation "b", focus
        // moves first to email and then to password, ending on the password field.
        boolean cancel = false;
        View focusView = null;

        // Check that a password was entered.
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.error_field_required));
            focusView = passwordField;
            cancel = true;
        }

        // Check that an email address was entered.
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        }
        if (register) {
            if (!passwordConfirmField.getText().toString().equals(passwordField.getText().toString())) {
                passwordField.setError(getString(R.string.passwords_not_equal));
                focusView = passwordField;
                cancel = true;
            }

        }
        // A registration without stored consent shows the consent dialog instead of looking at
        // cancel. Field errors are still set, but focus is not moved and no task starts.
        if (register && !ApplicationController.instance.preferences.getBoolean("privacyPolicyConsentGiven", false)) {
            ConsentStore onConsent = new ConsentStore(this, loginServer, register, 6);
            PrivacyConsentDialog privacyConsentDialog = new PrivacyConsentDialog();
            privacyConsentDialog.consentStore = onConsent;
            privacyConsentDialog.show(getActivity().getSupportFragmentManager(), "AcceptPrivacyPolicyDlg");
        } else {
            if (cancel) {
                // There was an error; don't attempt login and focus the
                // form field with an error.
                focusView.requestFocus();
            } else {
                // Show a progress spinner, and kick off a background task to
                // perform the user login attempt.
                View intentView = null;
                // The keyboard is hidden from whichever of the two fields has focus; if neither
                // has focus, it is left alone.
                if (emailField.hasFocus()) {
                    intentView = emailField;
                } else if (passwordField.hasFocus()) {
                    intentView = passwordField;
                }
                if (intentView != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(intentView.getWindowToken(), 0);
                }
                // Progress is shown before the task starts, so the form is already disabled while
                // it runs.
                showProgress(true);
                // Storing the task here is what makes the guard at the top of attemptLogin block a
                // second attempt.
                mLoginTask = new LoginTask(this, credentials, loginServer, register);
                // A single null argument fills the Void varargs parameter.
                mLoginTask.execute((Void) null);
            }
        }
    }
/**
 * Shows or hides the progress UI and disables or enables the login form.
 */
    public void showProgress(final boolean show) {
        // This is the platform's short animation duration, in milliseconds.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // The layout is made visible for both show and hide so the alpha animation can be seen;
        // with show false it fades to 0, and FadeEndListener receives the flag.
        loginStatusLayout.setVisibility(View.VISIBLE);
        loginStatusLayout.animate()
                .setDuration(shortAnimTime)
                .alpha(show ? 1 : 0)
                .setListener(new androidx.recyclerview.widget.FadeEndListener(this, show, 3));
        // The cancel, privacy, sign-in section and open-GarveTor buttons are not disabled here and
        // stay usable during a login.
        emailField.setEnabled(!show);
        passwordField.setEnabled(!show);
        passwordConfirmField.setEnabled(!show);
        forgottenPasswordButton.setEnabled(!show);
        signInButton.setEnabled(!show);
        registerButton.setEnabled(!show);
        registerSectionButton.setEnabled(!show);

    }
}
