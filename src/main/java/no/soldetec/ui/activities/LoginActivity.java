/*
 * Collects a username and password and starts a LoginTask for the server named in the launching
 * intent. onCreate reads the server, title, guuid and gui id extras. It wires both the password
 * field's editor action and the sign-in button to attemptLogin. attemptLogin validates both
 * fields, hides the keyboard and swaps the form for the status view through showProgress before
 * executing the task. The activity sets itself in the service registry in onCreate and again in
 * onResume.
 */
package no.soldetec.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.search.AnimatorVisibilityListener;
import app.search.LoginTask;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecActivity;

import app.storage2.Credentials;

public class LoginActivity extends SoldetecActivity {
    /**
     * Stays -1 when the intent has no AdaptiveGuiID extra.
     */
    public int guiId = -1;
    public String title;
    public String serverName;
    public String guuid;
    public String serverUrl;
    public String username;

    public LoginTask loginTask = null;
    // UI references.
    public EditText usernameField;
    public EditText passwordField;
    public View loginForm;
    public View loginStatus;
    public TextView loginStatusMessage;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // serverUrl and serverName both read the AdaptiveServer extra; serverName is the one
        // passed to attemptLogin.
        serverUrl = getIntent().getStringExtra("AdaptiveServer");
        title = getIntent().getStringExtra("AdaptiveTitle");
        serverName = getIntent().getStringExtra("AdaptiveServer");
        guuid = getIntent().getStringExtra("AdaptiveGuuid");
        guiId = getIntent().getIntExtra("AdaptiveGuiID", -1);

        ApplicationController.instance.getServiceRegistry().setActivity(this);
        setContentView(R.layout.activity_login);
        ((TextView) findViewById(R.id.loginTitleTV)).setText(title);

        usernameField = findViewById(R.id.usernameET);
        passwordField = findViewById(R.id.passwordET);
        passwordField.setOnEditorActionListener((textView, id, keyEvent) -> {
            // Action id 6 or 0 starts a login and consumes the event; any other id returns false,
            // so the default handling applies.
            if (id == 6 || id == 0) {
                attemptLogin(serverName);
                return true;
            }
            return false;
        });

        loginForm = findViewById(R.id.login_form);
        loginStatus = findViewById(R.id.login_status);
        loginStatusMessage = findViewById(R.id.login_status_message);

        Button signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(view -> attemptLogin(serverName));
    }

    public final void attemptLogin(String serverName) {
        EditText focusView;

        // While loginTask is non-null, new attempts return at once, so repeated taps or editor
        // actions cannot start a second task.
        if (loginTask != null) {
            return;
        }

        // Reset errors.
        usernameField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        // Credentials are filled before validation but only reach LoginTask if both fields pass.
        Credentials c = new Credentials();
        c.username = username;
        c.password = password;

        boolean isError = false;
        focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.error_field_required));
            focusView = passwordField;
            isError = true;
        }

        // Check for a valid username.
        if (TextUtils.isEmpty(username)) {
            usernameField.setError(getString(R.string.error_field_required));
            focusView = usernameField;
            isError = true;
        }

        if (isError)
            focusView.requestFocus();
        else {
            // Hide the keyboard

            EditText editFocus = null;
            // The keyboard is hidden through the window token of whichever field holds focus; if
            // neither does, it is left alone.
            if (usernameField.hasFocus()) editFocus = usernameField;
            else //noinspection ConstantConditions
                if (passwordField.hasFocus()) editFocus = passwordField;
            if (editFocus != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editFocus.getWindowToken(), 0);
            }


            loginStatusMessage.setText(R.string.login_progress_signing_in);
            showProgress(true);
            // The task gets this activity, the credentials and the server name; execute starts it
            // with a single null argument.
            loginTask = new LoginTask(this, c, serverName);
            loginTask.execute((Void) null);

        }
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    public final void showProgress(final boolean show) {
        // Example: show true fades loginStatus to alpha 1 and loginForm to alpha 0, and show false
        // reverses both. Both views are made visible first so the fade can be seen. Each listener
        // gets the same flag, with 0 for the status view and 1 for the form.
        int shortAnimTime = getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        loginStatus.setVisibility(View.VISIBLE);
        loginStatus.animate().setDuration(shortAnimTime)
                .alpha(show ? 1 : 0)
                .setListener(new AnimatorVisibilityListener(this, show, 0));

        loginForm.setVisibility(View.VISIBLE);
        loginForm.animate().setDuration(shortAnimTime)
                .alpha(show ? 0 : 1)
                .setListener(new AnimatorVisibilityListener(this, show, 1));
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        ApplicationController.instance.getServiceRegistry().setActivity(this);

    }

}
