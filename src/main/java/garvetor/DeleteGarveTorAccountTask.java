/*
 * Asks the GarveTor Users service to delete the account of the user whose credentials are stored
 * on the device, and reports the result to a callback. doInBackground loads the credentials and
 * writes their userUuid into a one-field JSON body. It then checks for a session id, posts the
 * body, and maps the HTTP status and parsed reply to a Boolean and a localized errorMessage.
 * onPostExecute passes both values to listener on the main thread and then clears it. The account
 * to delete comes only from GarveTorCredentialsDao, not from any field.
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
import java.net.HttpURLConnection;

import app.gpx.ExportCallback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.RequestBody;
import app.layers2.LayerConfig;
import app.dravetra.AppUtil;
import okhttp3.MediaType;
import okhttp3.internal.connection.RealCall;
import app.storage.GarveTorCredentials;
import app.storage.GarveTorCredentialsDao;


import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.AdaptiveErrorResponse;
import no.soldetec.data.source.adaptive.AdaptiveResponse;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;

/**
 * Deletes the stored GarveTor user's account through the DeleteGarveTorAccount service. errorMessage
 * is null on success and holds a localized text otherwise.
 */
public final class DeleteGarveTorAccountTask extends AsyncTask<Void, Void, Boolean>
{

    /**
     * Called once on the main thread with (task, success, errorMessage); if it is null, nobody is
     * told.
     */
    public ExportCallback listener;
    public String errorMessage;

    @Override
    public Boolean doInBackground(Void... params)
    {
        Response httpResponse;
        ObjectMapper mapper;
        int statusCode;
        try
        {
            JsonFactory jfactory=new JsonFactory();
            StringWriter writer=new StringWriter();
            JsonGenerator jGenerator=jfactory.createGenerator(writer);
            // Credentials are read on the worker thread, before the session check, so the uuid
            // sent is the one stored when the task runs. For example, a stored userUuid of "abc"
            // gives the body {"uuid":"abc"}.
            GarveTorCredentials creds=GarveTorCredentialsDao.getInstance().loadCredentials();
            jGenerator.writeStartObject(); // {

            jGenerator.writeStringField("uuid", creds.userUuid);

            jGenerator.writeEndObject(); // }
            jGenerator.close();
            jGenerator.flush();

            // API level 25 and lower build a fresh client through createClient with the sync
            // state, 10 and true. Newer levels take the client from getClient.
            OkHttpClient httpClient=Build.VERSION.SDK_INT<=25 ? LoginUtility.createClient(ApplicationController.instance.getLoginSettings().syncState,10,true) : LoginUtility.getClient(ApplicationController.instance.getLoginSettings().syncState);

            Request.Builder requestBuilder=new Request.Builder();
                requestBuilder.url("https://services.example/WebServices/garvetor/Users.asmx/DeleteGarveTorAccount");
                String sessionId=LayerConfig.getGarvetorSessionId();
                // A missing session id means no request is sent. errorMessage then says whether
                // the session or the network is missing, depending on AppUtil.isNetworkAvailable
                // at this moment.
                if (sessionId == null)
                {
                    if (AppUtil.isNetworkAvailable())
                        errorMessage=ApplicationController.instance.getResources().getString(R.string.garvetor_no_session_error_msg);
                    else
                        errorMessage=ApplicationController.instance.getResources().getString(R.string.garvetor_network_error_msg);
                    return false;
                }

                // The session id travels in the gm_session_id header, while the uuid in the body
                // names the account.
                requestBuilder.addHeader("gm_session_id",sessionId);
                requestBuilder.addHeader("Content-Type", "application/json; UTF-8");
                requestBuilder.addHeader("gm_lang_code", "en");
                RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"), writer.toString());
                requestBuilder.method("POST", requestBody);
                Request request=requestBuilder.build();
                // A blocking call, which is allowed here because doInBackground runs off the main
                // thread. Network IOExceptions fall through to the outer catch.
                httpResponse=(new RealCall(httpClient, request, false)).execute();

                mapper = new ObjectMapper();
                statusCode = httpResponse.code();
                // Non-200 replies are parsed as AdaptiveErrorResponse only for logging. If that
                // parse throws, the outer catch reports an app error instead of a server error.
                if (statusCode != HttpURLConnection.HTTP_OK)
                {
                    AdaptiveErrorResponse error=mapper.readValue(httpResponse.body().string(), AdaptiveErrorResponse.class);
                    Log.e("DeleteTTUserAccTask", "Session request failed with message:" + error.getMessage());
                    Log.e("DeleteTTUserAccTask", "Session request failed with exceptiontype:" + error.getExceptionType());
                    Log.e("DeleteTTUserAccTask", "Session request failed with stack trace: " + error.getStackTrace());
                    errorMessage=ApplicationController.instance.getResources().getString(R.string.garvetor_server_error_msg);
                    return false;
                }
                else
                {
                    AdaptiveResponse adaptiveResponse;
                    try
                    {
                        adaptiveResponse=mapper.readValue(httpResponse.body().string(), AdaptiveResponse.class);
                        // Status 200 with content.success false is reported as an unknown error;
                        // no exception code or message from the reply is consulted.
                        if (!adaptiveResponse.content.success)
                        {
                            errorMessage=ApplicationController.instance.getResources().getString(R.string.garvetor_unknown_error_msg);
                            return false;
                        }
                    }
                    catch (IOException ex)
                    {
                        // An unreadable 200 body counts as an app error.
                        errorMessage=ApplicationController.instance.getResources().getString(R.string.garvetor_app_error_msg);
                        return false;
                    }
                }
        }
        catch (IOException e)
        {
            errorMessage=ApplicationController.instance.getResources().getString(R.string.garvetor_app_error_msg);
            return false;
        }
        // Only status 200 with content.success true gets here, and errorMessage is left untouched.
        return true;
    }

    @Override
    public void onPostExecute(final Boolean success)
    {
        super.onPostExecute(success);
        if (listener!=null)
        {
            listener.onExportFinished(this, success,errorMessage);
            // The listener reference is dropped after its one call.
            listener=null;
        }
    }

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();
    }

    /**
     * On cancellation AsyncTask calls this instead of onPostExecute, so listener gets no call.
     */
    @Override
    public void onCancelled(Boolean success)
    {
        super.onCancelled(success);
    }
}
