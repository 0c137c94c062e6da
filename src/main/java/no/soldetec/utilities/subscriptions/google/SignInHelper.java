/*
 * Keeps the app's login state for Google sign-in and for stored credentials, and tells registered
 * ILoginListener objects when login succeeds, fails or ends. The constructor starts a background
 * thread, registers with the service registry and applies the current backend. It then reads a
 * client id from manifest metadata and, if one is present, builds a GoogleSignInClient asking for
 * email and an ID token before trying a silent refresh. A Google account leads to obtainToken,
 * which posts a TokenRequest carrying the ID token to the background thread, and a session token
 * ends up in the settings store. A non-null accountEmail is what counts as logged in.
 */
package no.soldetec.utilities.subscriptions.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import app.callback2.ApplicationModel;
import app.callback2.BackendChangeListener;
import app.callback2.PlaceSection;
import app.storage2.Credentials;
import app.storage2.CredentialsDao;

import com.android.billingclient.api.a0_2;
import com.android.billingclient.api.c_2;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.j_2;

import java.util.ArrayList;
import java.util.List;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

import token.TokenRequest;

import auth.ToastHandler;
import auth.TokenCallback;

public class SignInHelper implements BackendChangeListener
{
    private static final String TAG = "SignInHelper";

    private static final String METADATA_KEY_CLIENT_ID = "google_api_web_app_client_id";
    private static final String[] SCOPES = new String[]{ Scopes.PROFILE, Scopes.EMAIL };

    private static final String API_AUTHENTICATE_TOKEN = "WebServices/generic/Google.asmx/AuthenticateIdToken";
    private static final String API_DELETE_ACCOUNT = "WebServices/generic/Google.asmx/DeleteAccount";

    private static final String DIALOG_ERROR_CODE = "pluslogin_dialog_error_code";

    /**
     * Shared by all instances; toast sends messages to it rather than showing toasts directly.
     */
    private static Handler toastHandler = new ToastHandler();

    private HandlerThread backgroundHandlerThread;
    private Handler backgroundHandler;

    private Context context;

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Set only from the metadata, and isEnabled reports whether it is non-null.
     */
    private String apiClientId = null;
    /**
     * accountEmail decides isLoggedIn. Both values are set from the Google account, from stored
     * credentials or from the backend, and cleared on sign-out.
     */
    private String accountName = null;
    private String accountEmail = null;
    /**
     * Cached account. The refresh methods fill it from the last signed-in account only while it is
     * null, and obtainToken reads this field rather than any argument.
     */
    private GoogleSignInAccount account = null;

    private ConnectionResult connectionResult;
    private boolean isResolvingError = false;
    private boolean isSignInClicked = false;

    private List<ILoginListener> loginListeners;

    public SignInHelper()
    {
        // Created first because adaptiveBackendChanged below loops over the listeners.
        loginListeners = new ArrayList<>();

        backgroundHandlerThread = new HandlerThread("GoogleSignInHelper");
        backgroundHandlerThread.start();
        backgroundHandler = new Handler(backgroundHandlerThread.getLooper());

        context = ApplicationController.instance;

        ApplicationModel application = ApplicationController.instance.getServiceRegistry();
        application.cachedLayers.add(this);

        adaptiveBackendChanged(application.backend);

        String clientId = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // A missing metadata bundle throws here and is caught below, leaving apiClientId null
            // and isEnabled false.
            clientId = bundle.getString(METADATA_KEY_CLIENT_ID);
            apiClientId = clientId;
        } catch (Exception e) {
            Log.e(TAG, "PlusLogin found no meta data", e);
        }

        if (clientId != null && clientId.length() > 0) {

            Log.d(TAG, "PlusLogin enabled");

            try {
                // Configure sign-in to request the user's ID, email address, and basic
                // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestIdToken(clientId)
                        .build();


                // Build a GoogleSignInClient with the options specified by gso.
                mGoogleSignInClient = GoogleSignIn.getClient(context, gso);

                refreshAccountAndToken( false );

            } catch ( Throwable t ) {
                Log.e( TAG, "Google API Client initialization failed", t );
            }
        }
    }

    /**
     * Uses the cached or last signed-in account; with one, a silent sign-in is started and its
     * completion goes to a0_2 with the silent flag. Without one, stored credentials, if any, set a
     * fixed account name and use the username as email, which makes isLoggedIn true.
     */
    public void refreshAccountAndToken( boolean silent )
    {
        if( account == null ) {
            account = GoogleSignIn.getLastSignedInAccount( context );
        }

        if (account != null ) {

            Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
            a0_2 listener = new a0_2(this, silent);
            task.addOnCompleteListener(listener);
        }
        else { // not signed in => but look for credentials
            CredentialsDao provider = CredentialsDao.getInstance();
            Credentials credentials = provider.loadCredentials();
            if (credentials != null) {
                setAccountName("maps.example");
                setAccountEmail(credentials.username);
            }
        }
    }

    /**
     * Returns the silent sign-in task, or null when no account is cached or signed in, so callers
     * must check for null.
     */
    public Task refreshToken()
    {
        if( account == null ) {
            account = GoogleSignIn.getLastSignedInAccount( context );
        }

        if( account != null ) {
            return mGoogleSignInClient.silentSignIn();
        } else {
            return null;
        }
    }

    /**
     * Acts only when the registry has no backend set. A null account then clears name and email;
     * otherwise a token exchange starts. The argument is not stored here, so the field must
     * already hold the account to exchange.
     */
    public void handleAccount( GoogleSignInAccount account, boolean silent ) {

        ApplicationModel application = ApplicationController.instance.getServiceRegistry();

        if( application.backend == null ) {
            if( account == null ) { // signed out => logout

                accountEmail = null;
                accountName = null;
            }
            else {
                obtainToken( silent );
            }
        }
    }

    private void obtainToken(final boolean silent ) {
        if( account != null ) {

            // Exchange the ID token for a session token in the background

            accountEmail = account.getEmail();
            // Name and email are taken before the request, so isLoggedIn is already true while the
            // token is still pending.
            accountName = account.getDisplayName();

            // url holds the JSON request body carrying the account's ID token.
            String url =
                    "{ \"idToken\": \"" + account.getIdToken() + "\" }";

            // The request runs on the background thread, and TokenCallback receives this helper
            // and the silent flag.
            backgroundHandler.post( new TokenRequest(url,
                    new TokenCallback(this, silent) ) );
        }
    }

    public void onSessionTokenObtained(String token, final boolean silent ) {
        ApplicationController.instance.getSettingsStore().setSessionToken( token );

        // Silent exchanges store the token without telling listeners.
        if( !silent ) {
            for( ILoginListener listener: loginListeners ) {
                listener.onLogin();
            }
        }
    }

    public void onSessionTokenFailure( final boolean silent ) {
        Log.w( TAG, "Could not obtain new session token" );
        // Silent failures are only logged; otherwise a toast and onLoginFailed follow.
        if( !silent ) {
            toast(R.string.error_server_token, 1);

            for( ILoginListener listener: loginListeners ) {
                listener.onLoginFailed();
            }
        }
    }

    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // 8 is the request code signInGoogle passes to startActivityForResult; other codes are
        // ignored.
        if( requestCode == 8 ) {
            Task<GoogleSignInAccount> signInResultTask = GoogleSignIn.getSignedInAccountFromIntent( data );
            handleSignInResult( signInResultTask );
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException on failure before the field is assigned, so a failed
            // attempt keeps the previous account.
            account = (GoogleSignInAccount) completedTask.getResult(ApiException.class);

            // Signed in successfully
            handleAccount( account, false );
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode() );

            // Each listed status code picks its own message; cancellation shows none, and unlisted
            // codes get the generic one.
            switch( e.getStatusCode() ) {
                case 12501: // user cancelled
                    break;
                case 12502: // google in progress dialog is up
                    toast(R.string.could_not_sign_in_google_in_progress, 1 );
                    break;
                case 12500:
                    toast(R.string.could_not_sign_in_google_failed, 1 );
                    break;
                case 7:
                    toast(R.string.could_not_sign_in_google_network, 1 );
                    break;
                case 5:
                    toast(R.string.could_not_sign_in_google_invalid_account, 1 );
                    break;
                default:
                    toast(R.string.could_not_sign_in_google, 1 );
                    break;
            }

            // if failed then reset account information
            handleAccount(null, false);

            // By this point handleAccount with null has cleared name and email, but only if no
            // backend is set; listeners hear of the failure either way.
            for( ILoginListener listener: loginListeners ) {
                listener.onLoginFailed();
            }
        }
    }

    public void signInGoogle( Activity activity )
    {
        // mGoogleSignInClient exists only when the metadata held a client id; the result comes
        // back through onActivityResult.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, 8 );
    }

    public void signOut()
    {
        // When an email was set, this clears the account and reports logout, and with an active
        // subscription manager also signs out of Google with completion handed to j_2. Credentials
        // are cleared and logout reported in every case, so listeners can see onLogout twice.
        if( accountEmail != null ) {
            accountEmail = null;
            accountName = null;
            loggedOut();

            if( ApplicationController.instance.getSubscriptionManager().active ) {
                mGoogleSignInClient.signOut().addOnCompleteListener( new j_2( this, 29 ) );
            }
        }

        // Remove credentials
        CredentialsDao.getInstance().clearCredentials();
        accountEmail = null;
        accountName = null;

        loggedOut();
    }

    public void notifyLoggedIn()
    {
        for( ILoginListener listener: loginListeners ) {
            listener.onLogin();
        }
    }

    private void loggedOut()
    {
        // The session token is cleared before listeners are notified, so they already see the
        // logged-out state.
        ApplicationController.instance.getSettingsStore().setSessionToken( null );

        for( ILoginListener listener: loginListeners ) {
            listener.onLogout();
        }
    }

    private void toast( final int resourceId, final int duration ) {
        // The resource id and duration travel as the message arguments, and the context as its
        // object.
        toastHandler.obtainMessage( 0, resourceId, duration, context ).sendToTarget();
    }

    public String getAccountEmail() {
        return accountEmail;
    }

    public void setAccountEmail(String email) {
        accountEmail = email;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String name) {
        accountName = name;
    }

    public boolean isEnabled() {
        return apiClientId != null;
    }

    public boolean isLoggedIn() {
        return accountEmail != null;
    }

    public void addLoginListener( ILoginListener listener ) {
        // contains uses equals, so equal listeners are added only once.
        if( !loginListeners.contains( listener ) ) {
            loginListeners.add(listener);
        }
    }

    public void removeLoginListener( ILoginListener listener ) {
        loginListeners.remove( listener );
    }

    @Override
    public void adaptiveBackendChanged(String newBackend) {
        // A null or empty backend changes nothing. Otherwise the account name becomes the title of
        // the first section whose subtitle equals the backend, or the backend itself when no
        // billing client is returned. If no section matches, the name stays as it was. Stored
        // credentials supply the email, and listeners get onLogin regardless.
        if( newBackend != null && newBackend.length() > 0 ) {
            c_2 provider = ApplicationController.instance.getServiceRegistry().getBillingClient( null );
            if( provider != null ) {
                List<PlaceSection> sections = (ArrayList<PlaceSection>) provider.i;
                for( PlaceSection section : sections ) {
                    if( section.subtitle.equals( newBackend ) ) {
                        setAccountName( section.title );
                        break;
                    }
                }
            } else {
                setAccountName( newBackend );
            }

            CredentialsDao credentialsProvider = (CredentialsDao) ApplicationController.instance.getServiceRegistry().getProvider("credentials");
            Credentials credentials = credentialsProvider.loadCredentials();
            if( credentials != null ) {
                setAccountEmail( credentials.username );
            }

            for( ILoginListener listener: loginListeners ) {
                listener.onLogin();
            }
        }
    }

    /**
     * onLogin follows a non-silent token, notifyLoggedIn or a backend change. onLogout follows
     * loggedOut. onLoginFailed follows a non-silent token failure or a failed interactive sign-in.
     */
    public interface ILoginListener
    {
        void onLogin();
        void onLogout();
        void onLoginFailed();
    }
}
