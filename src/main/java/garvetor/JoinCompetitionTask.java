/*
 * Signs a user up for one competition through the garvetor web service. doInBackground posts
 * competition_id and user_id, requires a session, and on a refused request turns the server's
 * error code into a specific string resource, such as already joined or too old. The Boolean
 * result and errorMessage go to the listener in onPostExecute; the task keeps no other state.
 */
package garvetor;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;

import app.gpx.ExportCallback;
import app.layers2.LayerConfig;
import app.dravetra.AppUtil;
import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.AdaptiveErrorResponse;
import no.soldetec.data.source.adaptive.AdaptiveException;
import no.soldetec.data.source.adaptive.AdaptiveResponse;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.internal.connection.RealCall;

import signon.SignOnArgs;

public final class JoinCompetitionTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Written unchanged into the JSON body, together with userId.
     */
    public final long competitionId;
    public final long userId;
    public final ExportCallback listener;
    public String errorMessage = null;;

    /**
     * The listener arrives typed as SignOnArgs and is stored in the ExportCallback field, so that
     * type must be an ExportCallback.
     */
    public JoinCompetitionTask(long competitionId, long userId, SignOnArgs listener) {
        this.competitionId = competitionId;
        this.userId = userId;
        this.listener = listener;

    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Response response;
        try {
            JsonFactory jfactory = new JsonFactory();
            StringWriter writer = new StringWriter();

            JsonGenerator jGenerator = jfactory.createGenerator(writer);
            jGenerator.writeStartObject();
            // Example: competitionId 42 and userId 7 give {"competition_id":42,"user_id":7}.
            jGenerator.writeNumberField("competition_id", competitionId);
            jGenerator.writeNumberField("user_id", userId);
            jGenerator.writeEndObject();
            jGenerator.close();
            jGenerator.flush();

            OkHttpClient client = null;
            // API level 25 and below build a client through createClient. Later levels reuse the
            // one from getClient.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                client = LoginUtility.createClient(ApplicationController.instance.getServiceRegistry().syncState,10, true);
            }
            else
            {
                client = LoginUtility.getClient(ApplicationController.instance.getServiceRegistry().syncState);

            }

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url("https://api.example/WebServices/garvetor/Competition.asmx/JoinCompetition");
            String sessionId = LayerConfig.getGarvetorSessionId();
            // Without a session id, nothing is sent. Connectivity decides whether the no-session
            // or the network message is reported.
            if(sessionId == null) {
                if (AppUtil.isNetworkConnected()) {
                    errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_no_session_error_msg);
                } else {
                    errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_network_error_msg);

                }
                return false;
            }
            requestBuilder.header("gm_session_id", sessionId);
            requestBuilder.header("Content-Type", "application/json; UTF-8");
            requestBuilder.header("gm_lang_code", "en");
            String jsonString = writer.toString();
            requestBuilder.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString));
            Request request = requestBuilder.build();

            response = new RealCall(client, request, false).execute();

            ObjectMapper mapper = new ObjectMapper();
            // A non-200 reply is decoded as AdaptiveErrorResponse only so it can be logged. The
            // user sees the generic server error, or the app error if decoding fails.
            if(response.code() != 200) {
                try {
                    AdaptiveErrorResponse adaptiveErrorResponse = mapper.readValue(response.body().string(), AdaptiveErrorResponse.class);
                    Log.e("GarveTorJoinCompTask", "Join request failed with message:" +adaptiveErrorResponse.getMessage());
                    Log.e("GarveTorJoinCompTask", "Join request failed with exceptiontype:" +adaptiveErrorResponse.getExceptionType());
                    Log.e("GarveTorJoinCompTask", "Join request failed with stack trace: " +adaptiveErrorResponse.getStackTrace());
                    errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_server_error_msg);
                    return false;
                } catch (IOException e1) {
                    errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_app_error_msg);
                    return false;
                }
            } else {
                AdaptiveResponse adaptiveResponse = mapper.readValue(response.body().string(), AdaptiveResponse.class);
                    // Success ends here with errorMessage still null.
                    if (adaptiveResponse.content.success) {
                        return true;
                    } else // Error message
                    {
                        // A refused join is described by the message code of the exception inside
                        // the response's d object.
                        AdaptiveException adaptiveException = adaptiveResponse.getD().getException();
                        // With no exception, or an exception without a message, the generic
                        // unknown error is used.
                        if(adaptiveException != null && adaptiveException.getMsg() != null) {
                            String msg = adaptiveException.getMsg();
                            // Known codes map one-to-one to string resources:
                            // already_joined_competition, user_too_old, user_too_young,
                            // competition_wrong_friluftsrad and competition_not_active. The match
                            // is exact and case-sensitive; any other code falls back to the
                            // unknown error.
                            if (msg.equals("already_joined_competition")) {
                                errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_user_has_already_joined);
                            } else if(msg.equals("user_too_old")) {
                                errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_user_too_old);
                            }
                            else if(msg.equals("user_too_young")) {
                                errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_user_too_young);
                            }
                            else if(msg.equals("competition_wrong_friluftsrad")) {
                                errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_wrong_friluftsrad);
                            }
                            else if(msg.equals("competition_not_active")) {
                                errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_competition_not_active);
                            }
                            else {
                                errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_unknown_error_msg);
                            }
                        }
                        else
                        {
                            errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_unknown_error_msg);
                        }
                        return false;
                    }
                }
            } catch (IOException e) {
            errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_app_error_msg);
            return false;
        }
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        // Passes the outcome and errorMessage, which is null on success. The listener is final and
        // stays set.
        if (listener != null) {
            listener.onExportFinished(this, success, errorMessage);
        }
    }
}
