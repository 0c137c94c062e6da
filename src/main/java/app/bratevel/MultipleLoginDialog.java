/*
 * Dialog offering Google, email and Garvetor sign-in. LoginOptionClickListener swaps in a consent
 * view when privacy consent is missing. While resumed, the dialog is registered as a login
 * listener of the shared sign-in helper, so a successful login dismisses it and a failed one hides
 * the loading view. onCreateView wires each button to a LoginOptionClickListener action code and
 * chooses the Garvetor layout from the stored session id. It also renders the consent text and the
 * bundled privacy policy as HTML. The orientation is locked while resumed and restored on pause.
 */
package app.bratevel;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;
import com.google.android.material.button.MaterialButton;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.utilities.subscriptions.google.SignInHelper;
import app.dialog.BaseDialogFragment;
import app.dravetra.GeoFileUtils;
import app.layers2.LayerConfig;
import compat.reflect.DisplayRotationCompat;
import compat.GnssCompat;

/**
 * Various choices of sign in methods if not already signed in, including the Garvetor login!
 */
@SuppressWarnings("ucd")
public class MultipleLoginDialog extends BaseDialogFragment implements SignInHelper.ILoginListener
{
	/**
	 * Requested orientation saved on resume and restored on pause.
	 */
	public int savedOrientation = 0;
	/**
	 * logInLayout and consentLayout are swapped by LoginOptionClickListener actions 0 and 1, which
	 * show one and hide the other.
	 */
	public LinearLayout logInLayout = null;
	public LinearLayout consentLayout = null;
	public LinearLayout signedInLayout;
	public LinearLayout notSignedInLayout;
	
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Removing on pause pairs with adding on resume, so login events reach the dialog only
		// while it is resumed.
		ApplicationController.instance.getSignInHelper().removeLoginListener(this);
		requireActivity().setRequestedOrientation(savedOrientation);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		ApplicationController.instance.getSignInHelper().addLoginListener(this);
		savedOrientation = requireActivity().getRequestedOrientation();
		requireActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(requireActivity()));
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onLogin()
	{
		dismiss();
	}

	@Override
	public void onLoginFailed()
	{
		// getView is non-null here because the listener is registered only between resume and
		// pause.
		getView().findViewById(R.id.loading).setVisibility(View.GONE);
	}

	/**
	 * Logout leaves this dialog unchanged.
	 */
	@Override
	public void onLogout()
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.dialog_multiple_login, container );
		SignInButton gsc = (SignInButton)v.findViewById(R.id.sign_in_button);
		// Customize sign-in button.
		gsc.setStyle(SignInButton.SIZE_WIDE, SignInButton.COLOR_DARK);
		
		// Save some references to layout elements
		consentLayout = (LinearLayout) v.findViewById(R.id.consentLayout);
		logInLayout = (LinearLayout) v.findViewById(R.id.logInLayout);
		signedInLayout = (LinearLayout)v.findViewById(R.id.signedInGarveTorLayout);
		notSignedInLayout = (LinearLayout)v.findViewById(R.id.notSignedInGarveTorLayout);

		// A null or empty Garvetor session id counts as not signed in, choosing which of the two
		// Garvetor layouts shows.
		if ( LayerConfig.getGarvetorSessionId()==null || LayerConfig.getGarvetorSessionId().isEmpty() )
		{
			signedInLayout.setVisibility(View.GONE);
			notSignedInLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			signedInLayout.setVisibility(View.VISIBLE);
			notSignedInLayout.setVisibility(View.GONE);
		}

		// Consent dialog click lsiteners
		CheckBox concentGivenCHB = (CheckBox)v.findViewById(R.id.concentGivenCHB);
		Button continueButton = (Button)v.findViewById(R.id.continueButton);  // postive!
		// Continue is handled by c_2, given code 9, this dialog and the consent check box.
		continueButton.setOnClickListener( new androidx.appcompat.widget.c_2(9, this, concentGivenCHB));

		Button cancelButton = (Button)v.findViewById(R.id.cancelButton);	
		// Codes 0 to 4 select, in LoginOptionClickListener, consent cancel, Google, email,
		// Garvetor sign-in and open Garvetor.
		cancelButton.setOnClickListener(new LoginOptionClickListener(this, 0));
		gsc.setOnClickListener(new LoginOptionClickListener(this, 1));
		
		Button emailSignInButton = (Button)v.findViewById(R.id.emailSignInButton);
		emailSignInButton.setOnClickListener(new LoginOptionClickListener(this, 2));

		// Garvetor sign in in THIS dialog? or in a subsequent tell tur tab dialog? 
		MaterialButton signInGarveTorButton = (MaterialButton)v.findViewById(R.id.signInGarveTorButton);
		signInGarveTorButton.setOnClickListener(new LoginOptionClickListener(this, 3));

		Button openGarveTorButton = (Button)v.findViewById(R.id.openGarveTorButton);
		openGarveTorButton.setOnClickListener(new LoginOptionClickListener(this, 4));

		// The policy text!
		TextView text = (TextView) v.findViewById(R.id.consentTextTV);
		String consentText = getResources().getString(R.string.privacy_policy_consent_text_short);
		// From Android N on the compat helper renders the HTML, and older versions use the
		// one-argument Html.fromHtml.
		text.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? GnssCompat.fromHtml(consentText) : Html.fromHtml(consentText));

		TextView ppText = (TextView) v.findViewById(R.id.privacyPolicyTV);
		// LinkMovementMethod makes the links in the policy text tappable.
		ppText.setMovementMethod(LinkMovementMethod.getInstance());        
		// The policy is read from a raw resource each time the view is built.
		String pp = GeoFileUtils.readRawResource( requireContext(), R.raw.privacy_policy);
		ppText.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? GnssCompat.fromHtml(pp) : Html.fromHtml(pp));

		return v;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The listener is also removed here, not only in onPause, before the dialog goes away.
		ApplicationController.instance.getSignInHelper().removeLoginListener(this);
	}
}
