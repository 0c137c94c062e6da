/*
 * Checks the SIM card and the device when a broadcast arrives, and wipes stored credentials in two
 * cases. The first is when the SIM serial differs from the one saved under simcard in the
 * application preferences. The second is when the serial matches, or either serial is missing, and
 * the device looks rooted. wipeCredentials opens the service registry's database, clears the
 * credentials provider and resets the registry.
 */
package no.soldetec.utilities.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;

import app.storage2.CredentialsDao;

import no.soldetec.ApplicationController;

public class CredentialsSupervisorReceiver extends BroadcastReceiver {

	public static void wipeCredentials(Context context) {
		Log.d("ConnectivityReceiver", "Wipe credentials");
        ApplicationController application = ApplicationController.instance;
		application.getServiceRegistry().openDatabase(context);
        CredentialsDao credentialsProvider = (CredentialsDao) ApplicationController.instance.getServiceRegistry().getProvider("credentials");
		credentialsProvider.clearCredentials();
		application.getServiceRegistry().reset();
	}

	@Override
	public final void onReceive( Context context, Intent intent ) {

		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telMgr.getSimState();
		// An unknown SIM state leaves everything untouched, so no wipe happens until the state can
		// be read.
		if ( simState == TelephonyManager.SIM_STATE_UNKNOWN ) {
			Log.d( "ConnectivityReceiver", "Checking for sim card => SIM STATE UNKNOWN => Do nothing" );
		} else {

			Log.d( "ConnectivityReceiver", "Checking for sim card (state known)" );

			// Store/check SIM card flag, react when SIM card changes
			String simSerialNumberInPrefs = ApplicationController.instance.preferences.getString("simcard", null);
			String simSerialNumber = telMgr.getSimSerialNumber();

			// A null serial from the phone, or no stored serial, is treated like an unchanged
			// card, so only the root checks apply.
			if ( simSerialNumber == null || simSerialNumberInPrefs == null || simSerialNumberInPrefs.equals(simSerialNumber) ) {
				// First time run or same card as before => check whether the device is rooted
				boolean rooted = Build.TAGS != null && Build.TAGS.contains( "test-keys" );
				if ( !rooted ) {
					try {
						rooted = new File( "/system/app/Superuser.apk" ).exists();
					} catch ( Exception ignored ) {
					}
				}
				if ( !rooted ) {
					try {
						rooted = new File( "/system/xbin/su" ).exists();
					} catch ( Exception ignored ) {
					}
				}
				if ( rooted ) {
					Log.d( "ConnectivityReceiver", "Rooted device detected" );
					wipeCredentials( context );
				}
			} else {
				Log.d("ConnectivityReceiver", "Sim card has changed => wipe credentials");
				// commit writes the new serial synchronously before the wipe, so the next
				// broadcast with this card takes the unchanged path.
				SharedPreferences.Editor editor = ApplicationController.instance.preferences.edit();
				editor.putString("simcard", simSerialNumber);
				editor.commit();

				wipeCredentials( context );
			} //If sim card not the same wipe credentials store and set the new simcard

		} //If we can read the sim state
	}
}
