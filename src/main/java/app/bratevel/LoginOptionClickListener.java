/*
 * Routes each login option of MultipleLoginDialog by its action code. Google sign-in needs the
 * sign-in helper enabled, then a Pro, Pro3 or ProPlus subscription, then stored privacy consent,
 * checked in that order. Without consent the dialog swaps to its consent layout, and action 0
 * swaps back. Email sign-in needs only the subscription. Both Garvetor options open
 * GarveTorTabFragment in a panel and close this dialog.
 */
package app.bratevel;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.GarveTorTabActivity;
import no.soldetec.ui.fragments.SubscriptionListFragment;
import app.dravetra.AppUtil;
import bratevel.GarveTorTabFragment;
import util.StringUtils;

/**
 * Handles the options of MultipleLoginDialog. Actions: 0 consent cancel, 1 Google, 2 email, 3
 * Garvetor sign-in, anything else opens Garvetor.
 */
public final class LoginOptionClickListener implements View.OnClickListener
{
	public final MultipleLoginDialog dialog;
	
    public final int action;

	public LoginOptionClickListener(MultipleLoginDialog dialog, int action) 
	{
		this.action = action;
		this.dialog = dialog;
	}

	@Override
	public void onClick( View v )
	{
		switch ( action )
		{
			case 0:  // dial cancel
				dialog.logInLayout.setVisibility(View.VISIBLE);
				dialog.consentLayout.setVisibility(View.GONE);
				break;
			case 1:
			{
				// Read on every click, so consent stored elsewhere counts at once. A missing key
				// reads as false.
				boolean consentGiven = ApplicationController.instance.preferences.getBoolean(
						"privacyPolicyConsentGiven", false );
				if ( !ApplicationController.instance.getSignInHelper().isEnabled() )
					StringUtils.showToast(ApplicationController.instance, R.string.google_api_client_init_failed_warning, Toast.LENGTH_LONG);
				else if ( !ApplicationController.hasProSubscription() &&
						!ApplicationController.hasPro3Subscription() &&
						!ApplicationController.hasProPlusSubscription() )
				{
					// Without a subscription the dialog closes and the subscription list opens in
					// its place.
					StringUtils.showToast(ApplicationController.instance, R.string.pro_subscription_required, Toast.LENGTH_LONG );
					dialog.dismiss();
					SubscriptionListFragment pdlg = SubscriptionListFragment.newInstance();
					pdlg.show(dialog.getActivity().getSupportFragmentManager(), "SubscriptionListFrg");
				}
				else if ( !consentGiven )
				{
					// Consent missing: the sign-in choices hide and the consent view shows, so
					// sign-in waits until consent is handled there.
					dialog.logInLayout.setVisibility(View.GONE);
					dialog.consentLayout.setVisibility(View.VISIBLE);
				}
				else
					ApplicationController.instance.getSignInHelper().signInGoogle( dialog.getActivity() );
				break;
			}
			case 2:
				// Email sign-in skips the helper and consent checks, and only the subscription
				// gates it.
				if ( !ApplicationController.hasProSubscription() &&
						!ApplicationController.hasPro3Subscription() &&
						!ApplicationController.hasProPlusSubscription() )
				{
					StringUtils.showToast(ApplicationController.instance, R.string.pro_subscription_required, Toast.LENGTH_LONG );
					dialog.dismiss();
					SubscriptionListFragment pdlg = SubscriptionListFragment.newInstance();
					pdlg.show(dialog.getActivity().getSupportFragmentManager(), "SubscriptionListFrg");
				}
				else
				{
					LoginEmailDialog led = new LoginEmailDialog();
					led.show(dialog.requireActivity().getSupportFragmentManager(), "EmailLoginDlg");
				}
				break;
			case 3:  // signin with garvetor
			{
				Intent intent = new Intent(dialog.getActivity(), GarveTorTabActivity.class);
				// Tab 2 with "Sign in" set opens Garvetor at sign-in; the default case opens tab 0
				// without it.
				intent.putExtra("Tab", 2);
				intent.putExtra("Sign in", true);
				AppUtil.openFragmentInPanel( dialog.requireActivity(), GarveTorTabFragment.class, intent, 6, true);
				dialog.dismiss();  // Hide self
				break;
			}				
			default:  // open garvetor
			{
				Intent intent = new Intent(dialog.getActivity(), GarveTorTabActivity.class);
				intent.putExtra("Tab", 0);
				AppUtil.openFragmentInPanel( dialog.requireActivity(), GarveTorTabFragment.class, intent, 6, true);
				dialog.dismiss();  // Hide self
				break;
			}				
		}
	}
}
