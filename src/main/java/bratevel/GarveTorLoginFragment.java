/*
 * Runs the GarveTor login form and reacts to the login outcome. Button taps go to
 * LoginFormListener objects with codes 0 for back, 1 for sign in and 2 for forgotten password. The
 * finished login comes back through onLoginResult, which restores the form and then either leaves
 * the screen and marks the shared view model as logged in, or shows an error. loginTask is the
 * shared marker of a login in flight: onLoginResult clears it, and onPause cancels and reports any
 * task still set.
 */
package bratevel;

import android.content.Intent;
import android.os.Bundle;
import androidx.lifecycle.ViewModelProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelStoreOwner;

import app.dravetra.AppUtil;
import compat.ColorHelper;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.GarveTorLoadActivity;
import no.soldetec.ui.activities.MapActivity;
import garvetor.LoginResultListener;
import garvetor.LoginTask;

public class GarveTorLoginFragment extends Fragment implements LoginResultListener {
    public GarveTorViewModel viewModel;
    public Toolbar toolbar;
    public EditText emailEditText;
    public EditText passwordEditText;
    public Button signInButton;
    public View loadingView;
    /**
     * Non-null only while a login runs; read by onPause and cleared by onLoginResult.
     */
    public LoginTask loginTask;
    public ScrollView scrollView;
    public TextView errorTextView;
    public Button forgottenPasswordButton;

    public static final int REQUEST_NONE = 0;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.garvetor_login_view, container, false);
        toolbar = (Toolbar) contentView.findViewById(R.id.toolbarActionbar);
        scrollView = (ScrollView) contentView.findViewById(R.id.scrollView);
        errorTextView = (TextView) contentView.findViewById(R.id.errorTV);
        toolbar.setNavigationIcon(R.drawable.bar_back);
        toolbar.setNavigationOnClickListener(new LoginFormListener(this, 0));
        toolbar.setTitle(R.string.menu_title_garvetor);
        toolbar.setLogo(R.drawable.menu_link);
        toolbar.setBackgroundColor(ColorHelper.getColor(requireActivity(), R.color.garvetor_background));
        emailEditText = (EditText) contentView.findViewById(R.id.emailEditText);
        passwordEditText = (EditText) contentView.findViewById(R.id.passwordEditText);
        signInButton = (Button) contentView.findViewById(R.id.signInButton);
        loadingView = contentView.findViewById(R.id.loading);
        forgottenPasswordButton = (Button) contentView.findViewById(R.id.forgottenPasswordButton);
        signInButton.setOnClickListener(new LoginFormListener(this, 1));
        forgottenPasswordButton.setOnClickListener(new LoginFormListener(this, 2));
        return contentView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This is the same activity-scoped instance the account fragment obtains, so the loggedIn
        // flag set in onLoginResult is visible to both fragments.
        viewModel = new androidx.lifecycle.ViewModelProvider((androidx.lifecycle.ViewModelStoreOwner) requireActivity()).get(GarveTorViewModel.class);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Leaving the screen mid-login cancels the task and puts the form back with an interrupted
        // message, so the user is not left on the loading view.
        if (loginTask != null) {
            loginTask.cancel(true);
            loadingView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(R.string.login_was_interrupted);
        }
    }

    @Override
    public void onLoginResult(LoginUtility.LoginResponse response) {
        // Cleared first so the interruption handling in onPause does not cancel a finished task and
        // show the interrupted message.
        loginTask = null;
        // The form comes back whatever the outcome.
        loadingView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        // 0: logged in, 2: invalid credentials, 3: server error
        switch (response.status.ordinal()) {
            default:
                break;
            case 0: {
                // Both popBackStack and finish only schedule their work, so requireActivity below
                // still returns the activity. LiveData.setValue must be called on the main thread.
                navigateBack();
                // Created here if nothing else has created it yet, so the flag can always be set.
                if (viewModel.loggedIn == null) {
                    viewModel.loggedIn = new MutableLiveData();
                }
                viewModel.loggedIn.setValue(Boolean.TRUE);
                // After a successful login, the load panel opens with extra loadType 2 and request
                // code 1092.
                Intent telturLoadIntent = new Intent(requireActivity(), GarveTorLoadActivity.class);
                telturLoadIntent.putExtra("loadType", 2);
                AppUtil.openFragmentInPanel(requireActivity(), GarvetorLoadFragment.class, telturLoadIntent, 1092, false);
                break;
            }
            case 2: {
                errorTextView.setVisibility(View.VISIBLE);
                errorTextView.setText(R.string.login_invalid);
                break;
            }
            case 3: {
                errorTextView.setVisibility(View.VISIBLE);
                errorTextView.setText(R.string.login_server_error);
                break;
            }
        }
    }

    /**
     * Pops the back stack inside MapActivity and otherwise finishes the host activity, the same
     * rule the account fragment uses.
     */
    public final void navigateBack() {
        if (getActivity() instanceof MapActivity) {
            requireActivity().getSupportFragmentManager().popBackStack();
        } else {
            requireActivity().finish();
        }
    }
}
