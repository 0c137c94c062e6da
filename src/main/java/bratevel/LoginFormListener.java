/*
 * Handles clicks on the GarveTor login screen, with action choosing the button: 0 goes back, 1
 * submits email and password, and any other value opens the reset-password dialog.
 */
package bratevel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import no.soldetec.norgeskart.R;

import app.dialog.ResetPasswordFragment;
import garvetor.LoginTask;

public final class LoginFormListener implements View.OnClickListener {
	public final int action;
	public final GarveTorLoginFragment owner;

	public LoginFormListener(final GarveTorLoginFragment owner, final int action) {
		this.action = action;
		this.owner = owner;
	}

	@Override
	public final void onClick(final View view) {
		switch(this.action) {
			case 0: this.owner.navigateBack(); return;
			case 1: {
				final String email = this.owner.emailEditText.getText().toString();
				final String password = this.owner.passwordEditText.getText().toString();
				// The previous error is hidden before the check, so a new attempt shows no stale
				// message.
				this.owner.errorTextView.setVisibility(View.GONE);
				// Both fields must be non-empty. The keyboard is then hidden, the form swapped for
				// the loading view, and a LoginTask started and kept in owner.loginTask. Otherwise
				// a toast asks for the missing input.
				if(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
					((InputMethodManager)this.owner.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.owner.requireView().getWindowToken(), 0);
					this.owner.loadingView.setVisibility(View.VISIBLE);
					this.owner.scrollView.setVisibility(View.GONE);
					this.owner.loginTask = new LoginTask(email, password, this.owner);
					this.owner.loginTask.execute(new Void[0]);
				} else
					Toast.makeText(this.owner.getContext(), R.string.garvetor_empty_login_password, Toast.LENGTH_SHORT).show();
				return;
			} //end case 1
			
			default: {
				this.owner.emailEditText.getText().toString();

				ResetPasswordFragment newFragment = new ResetPasswordFragment();
				newFragment.email = "https://service.example";
				newFragment.show(this.owner.getActivity().getSupportFragmentManager(), "RenewPasswordDialog");
				break;
			}
		}
	}
}
