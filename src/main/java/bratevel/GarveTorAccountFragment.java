/*
 * Shows the account screen in one of two states, logged in or logged out, chosen from the stored
 * credentials. onCreateView inflates the layout, keeps the views it must switch later, and gives
 * each button an AccountClickListener with its action code. onResume runs after the view exists,
 * reloads the credentials and shows the matching button group. Because that check repeats on every
 * resume, coming back from the login or profile panel refreshes the screen. navigateBack is the
 * exit path that AccountClickListener uses for the toolbar arrow.
 */
package bratevel;

import android.os.Bundle;
import androidx.lifecycle.ViewModelProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStoreOwner;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import app.storage.GarveTorCredentials;
import app.storage.GarveTorCredentialsDao;
import compat.ColorHelper;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

public class GarveTorAccountFragment extends Fragment {

    public Toolbar toolbar;
    public TextView loggedInUserTextView;
    /**
     * Fetched in onResume from the activity-scoped provider, so within one activity it is the same
     * instance on which GarveTorLoginFragment sets loggedIn.
     */
    public GarveTorViewModel viewModel;
    public LinearLayout loggedOutButtonLayout;
    public LinearLayout loggedInButtonLayout;

    public final static int constant = 0;

    public GarveTorAccountFragment() {
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
    }

    @Override
    public final void onResume() {
        super.onResume();
        GarveTorCredentialsDao credentialsDao = GarveTorCredentialsDao.getInstance();
        GarveTorCredentials credentials = credentialsDao.loadCredentials();
        // A null result counts as logged out; from a non-null result only the username is shown.
        if (credentials != null) {
            loggedInButtonLayout.setVisibility(View.VISIBLE);
            loggedOutButtonLayout.setVisibility(View.GONE);
            loggedInUserTextView.setText(credentials.username);
        } else {
            loggedInButtonLayout.setVisibility(View.GONE);
            loggedOutButtonLayout.setVisibility(View.VISIBLE);
        }
        // Scoping to the activity shares one GarveTorViewModel among its fragments; the cast needs
        // the host to be a ViewModelStoreOwner, which any FragmentActivity is.
        viewModel = new androidx.lifecycle.ViewModelProvider((androidx.lifecycle.ViewModelStoreOwner) requireActivity()).get(GarveTorViewModel.class);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_garvetor_account, container, false);

        toolbar = (Toolbar) contentView.findViewById(R.id.toolbarActionbar);
        toolbar.setNavigationIcon(R.drawable.bar_back);
        // Each number must match a branch in AccountClickListener.onClick; 1 is the back branch.
        toolbar.setNavigationOnClickListener(new AccountClickListener(this, 1));
        toolbar.setTitle(R.string.menu_title_garvetor);
        toolbar.setLogo(R.drawable.menu_link);
        toolbar.setBackgroundColor(ColorHelper.getColor(getActivity(), R.color.garvetor_background));

        loggedInUserTextView = (TextView) contentView.findViewById(R.id.loggedInUserTV);
        loggedOutButtonLayout = (LinearLayout) contentView.findViewById(R.id.loggedOutButtonLayout);
        loggedInButtonLayout = (LinearLayout) contentView.findViewById(R.id.loggedInButtonLayout);
        Button btn = (Button) contentView.findViewById(R.id.privacyButton);
        btn.setOnClickListener(new AccountClickListener(this, 2));
        btn = (Button) contentView.findViewById(R.id.registerButton);
        btn.setOnClickListener(new AccountClickListener(this, 3));
        btn = (Button) contentView.findViewById(R.id.logInButton);
        btn.setOnClickListener(new AccountClickListener(this, 4));
        btn = (Button) contentView.findViewById(R.id.logOutButton);
        btn.setOnClickListener(new AccountClickListener(this, 5));
        // The layout must declare these views as MaterialButton, or these casts throw
        // ClassCastException.
        MaterialButton btn1 = (MaterialButton) contentView.findViewById(R.id.editProfileButton);
        btn1.setOnClickListener(new AccountClickListener(this, 6));
        btn1 = (MaterialButton) contentView.findViewById(R.id.changePasswordButton);
        btn1.setOnClickListener(new AccountClickListener(this, 7));
        btn1 = (MaterialButton) contentView.findViewById(R.id.deleteAccountButton);
        btn1.setOnClickListener(new AccountClickListener(this, 8));
        btn1 = (MaterialButton) contentView.findViewById(R.id.familyMemberButton);
        btn1.setOnClickListener(new AccountClickListener(this, 9));
        MaterialButton btn2 = (MaterialButton) contentView.findViewById(R.id.deactivateGarveTorButton);
        btn2.setOnClickListener(new AccountClickListener(this, 0));
        return contentView;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Inside MapActivity the fragment sits on that activity's back stack, so only the fragment is
     * popped; in any other host the fragment fills the activity, so the activity is finished
     * instead.
     */
    public final void navigateBack() {
        if (getActivity() instanceof MapActivity) {
            requireActivity().getSupportFragmentManager().popBackStack();
        } else {
            requireActivity().finish();
        }
    }

}
