/*
 * Signs the user off a competition on the GarveTor Competition service from a background thread
 * and reports the result. The constructor fixes the competition id and the callback, so one
 * instance serves one competition. doInBackground writes the id into a JSON body and posts it with
 * the session header. It then maps the HTTP status, the reply's success flag and its exception
 * message to a Boolean and a localized errorMessage. onPostExecute hands both values to listener
 * on the main thread.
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
import app.bratevel.SignOffCallback;


import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.AdaptiveErrorResponse;
import no.soldetec.data.source.adaptive.AdaptiveException;
import no.soldetec.data.source.adaptive.AdaptiveResponse;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;

public final class UnjoinCompetitionTask extends AsyncTask<Void, Void, Boolean>
{
    /**
     * Assigned from a SignOffCallback in the constructor, which compiles only because
     * SignOffCallback is assignable to ExportCallback.
     */
    public final ExportCallback listener;
    /**
     * Starts as null and is set only on failure paths, so it is still null after a successful run.
     */
    public String errorMessage=null;
    /**
     * Written as joined_competition_id; for example, competition 7 gives
     * {"joined_competition_id":7}.
     */
    public final long competitionId;
    /**
     * listener may be null, and onPostExecute then skips the callback.
     */
    public UnjoinCompetitionTask(long compId, SignOffCallback listener)
    {
        competitionId=compId;
        this.listener = listener;
    }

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
            jGenerator.writeStartObject(); // {
            jGenerator.writeNumberField("joined_competition_id", competitionId);

            jGenerator.writeEndObject(); // }
            jGenerator.close();
            jGenerator.flush();

            // API level 25 and lower get a new client from createClient with the sync state, 10
            // and true. Newer levels reuse the client from getClient.
            OkHttpClient httpClient=Build.VERSION.SDK_INT<=25 ? LoginUtility.createClient(ApplicationController.instance.getLoginSettings().syncState,10,true) : LoginUtility.getClient(ApplicationController.instance.getLoginSettings().syncState);

            Request.Builder requestBuilder=new Request.Builder();
                requestBuilder.url("https://services.example/WebServices/garvetor/Competition.asmx/UnjoinCompetition");
                String sessionId=LayerConfig.getGarvetorSessionId();
                // Every request step sits inside this branch. With no session id nothing is sent,
                // and the else branch picks the error text.
                if (sessionId != null)
                {
                    requestBuilder.addHeader("gm_session_id", sessionId);
                    requestBuilder.addHeader("Content-Type", "application/json; UTF-8");
                    requestBuilder.addHeader("gm_lang_code", "en");
                    RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"), writer.toString());
                    requestBuilder.method("POST", requestBody);
                    Request request=requestBuilder.build();
                    // A synchronous call on the worker thread; network IOExceptions go to the
                    // outer catch.
                    httpResponse=(new RealCall(httpClient,request,false)).execute();

                    mapper=new ObjectMapper();
                    statusCode= httpResponse.code();
                    // A non-200 status reads the body as AdaptiveErrorResponse only for logging.
                    // If that parse fails, the outer catch reports an app error.
                    if (statusCode != HttpURLConnection.HTTP_OK)
                    {
                        AdaptiveErrorResponse error=mapper.readValue(httpResponse.body().string(),AdaptiveErrorResponse.class);
                        Log.e("GarveTorUnjoinCompTask","Join request failed with message:"+error.getMessage());
                        Log.e("GarveTorUnjoinCompTask","Join request failed with exceptiontype:"+error.getExceptionType());
                        Log.e("GarveTorUnjoinCompTask","Join request failed with stack trace: "+error.getStackTrace());
                        errorMessage=ApplicationController.instance.getResources().getString(R.string.garvetor_server_error_msg);
                        return false;
                    }
                    AdaptiveResponse adaptiveResponse;
                    try
                    {
                        adaptiveResponse=mapper.readValue(httpResponse.body().string(),AdaptiveResponse.class);
                        // When success is false, the server's exception message picks the text.
                        // "competition_not_found" means the user was not signed on; any other
                        // message, or none at all, gives the unknown error.
                        if (!adaptiveResponse.content.success)
                        {
                            AdaptiveException ex=adaptiveResponse.getD().getException();
                            if (ex != null && ex.getMsg() != null)
                            {
                                if (ex.getMsg().equals("competition_not_found"))
                                    errorMessage=ApplicationController.instance.getResources().getString(R.string.garvetor_not_signed_on_to_competition);
                                else
                                    errorMessage=ApplicationController.instance.getResources().getString(R.string.garvetor_unknown_error_msg);
                            }else{
                                errorMessage=ApplicationController.instance.getResources().getString(R.string.garvetor_unknown_error_msg);
                            }
                            return false;
                        }
                    }
                    catch (IOException ex)
                    {
                        // A 200 body that Jackson cannot read is treated as an app error.
                        errorMessage=ApplicationController.instance.getResources().getString(R.string.garvetor_app_error_msg);
                        return false;
                    }
                    // Reached only with status 200 and content.success true.
                    return true;
                }
            else
                {
                    // If the network is available but there is no session, the no-session text is
                    // used; otherwise the network text is used.
                    if (AppUtil.isNetworkAvailable())
                        errorMessage=ApplicationController.instance.getResources().getString(R.string.garvetor_no_session_error_msg);
                    else
                        errorMessage=ApplicationController.instance.getResources().getString(R.string.garvetor_network_error_msg);
                    return false;
                }
        }
        catch (IOException e)
        {
            errorMessage=ApplicationController.instance.getResources().getString(R.string.garvetor_app_error_msg);
            return false;
        }
    }

    @Override
    public void onPostExecute(final Boolean success)
    {
        // listener is final, so the task keeps referencing it after this call. A cancelled task
        // never reaches this method.
        if (listener!=null)
            listener.onExportFinished(this, success, errorMessage);
    }
}
