package token;

import android.util.Log;

import org.json.JSONObject;

import auth.TokenCallback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Exchanges a Google ID token for a session token: posts the JSON body ({"idToken": ...}) to the
 * backend's AuthenticateIdToken service and hands the token in the answer's "d" to the callback.
 * Runs on the caller's background thread.
 */
public final class TokenRequest implements Runnable {
    private static final String TAG = "TokenRequest";
    public static final String URL = "https://outdoors.example/WebServices/generic/Google.asmx/AuthenticateIdToken";

    public final String body;
    public final TokenCallback callback;

    public TokenRequest(String body, TokenCallback callback) {
        this.body = body;
        this.callback = callback;
    }

    @Override
    public void run() {
        String token = null;
        try {
            Request request = new Request.Builder()
                    .url(URL)
                    .header("Content-Type", "application/json; UTF-8")
                    .post(RequestBody.create(body, MediaType.get("application/json; charset=utf-8")))
                    .build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                if (response.code() == 200) {
                    token = new JSONObject(response.body().string()).optString("d", null);
                } else {
                    Log.w(TAG, "Token request failed with status " + response.code());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Token request failed", e);
        }
        if (token != null && token.length() > 0) {
            callback.onToken(token);
        } else {
            callback.onFailure();
        }
    }
}
