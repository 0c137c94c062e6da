/*
 * Updates the stored GarveTor user's profile on the Users service from a background thread and
 * reports the result. The caller sets the profile fields and listener, then executes the task.
 * doInBackground loads the stored credentials, nests the fields in a JSON body under data and
 * data.user_data, checks for a session id and posts the body. The HTTP status, the reply's success
 * flag and its exception code are mapped to a Boolean and a localized errorMessage, which
 * onPostExecute passes to listener on the main thread. The user is identified by the stored uuid
 * and id, not by any field here.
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
import no.soldetec.data.source.adaptive.AdaptiveException;
import no.soldetec.data.source.adaptive.AdaptiveResponse;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;

/**
 * Sends the profile fields to the UpdateUser service for the stored GarveTor user. All fields
 * should be set before execute. addressCity must be non-null because longValue() is called on it.
 */
public final class UpdateUserDataTask extends AsyncTask<Void, Void, Boolean>
{

    /**
     * Set only on failure, so a fresh task that succeeds leaves it null.
     */
    public String errorMessage;
    public ExportCallback listener;
    /**
     * Written twice, as data.DisplayName and as data.user_data.nick_name, so both keys carry the
     * same value.
     */
    public String displayName;
    /**
     * Sent as data.email, beside DisplayName rather than inside user_data.
     */
    public String email;
    /**
     * Sent as user_data.address_city, a JSON number.
     */
    public Long addressCity;
    public String description;
    public String mobile;
    public String firstName;
    public String lastName;

    @Override
    public Boolean doInBackground(Void... params)
    {
        Response httpResponse;
        ObjectMapper mapper;
        int statusCode;
        try
        {
            // Credentials are loaded first because they supply parent_uuid, uuid and id in the
            // body.
            GarveTorCredentials creds = GarveTorCredentialsDao.getInstance().loadCredentials();
            JsonFactory jfactory=new JsonFactory();
            StringWriter writer=new StringWriter();
            JsonGenerator jGenerator=jfactory.createGenerator(writer);
            // Resulting body:
            // {"data":{"DisplayName":..,"email":..,"user_data":{first_name,last_name,nick_name,mobile,description,address_city,"resource_type_internal_name":"user_data"},"parent_uuid":u,"uuid":u,"id":n},"extraParams":null}.
            jGenerator.writeStartObject(); // {
            jGenerator.writeObjectFieldStart("data");//{

            // writeStringField with a null String writes a JSON null, so an unset text field is
            // sent as null rather than left out.
            jGenerator.writeStringField("DisplayName",displayName);
            jGenerator.writeStringField("email",email);
            jGenerator.writeObjectFieldStart("user_data");
            jGenerator.writeStringField("first_name",firstName);
            jGenerator.writeStringField("last_name",lastName);
            jGenerator.writeStringField("nick_name",displayName);
            jGenerator.writeStringField("mobile",mobile);
            jGenerator.writeStringField("description",description);
            jGenerator.writeNumberField("address_city",addressCity.longValue());
            jGenerator.writeStringField("resource_type_internal_name","user_data");
            jGenerator.writeEndObject();
            // parent_uuid and uuid both get the stored userUuid. With userUuid u and userId 12,
            // data ends with "parent_uuid":u,"uuid":u,"id":12.
            jGenerator.writeStringField("parent_uuid", creds.userUuid);
            jGenerator.writeStringField("uuid", creds.userUuid);
            jGenerator.writeNumberField("id", creds.userId);

            jGenerator.writeEndObject();
            // extraParams sits beside data at the top level and is always null.
            jGenerator.writeNullField("extraParams");
            jGenerator.writeEndObject(); // }
            jGenerator.close();
            jGenerator.flush();

            // API level 25 and lower get a fresh client from createClient with the sync state, 10
            // and true. Newer levels reuse the client from getClient.
            OkHttpClient httpClient=Build.VERSION.SDK_INT<=25 ? LoginUtility.createClient(ApplicationController.instance.getLoginSettings().syncState,10,true) : LoginUtility.getClient(ApplicationController.instance.getLoginSettings().syncState);


            Request.Builder requestBuilder=new Request.Builder();
                requestBuilder.url("https://services.example/WebServices/garvetor/Users.asmx/UpdateUser");
                String sessionId=LayerConfig.getGarvetorSessionId();
                // No session id means no request is sent. The message then depends on whether
                // AppUtil.isNetworkAvailable reports a connection.
                if (sessionId == null)
                {
                    if (AppUtil.isNetworkAvailable())
                        errorMessage=ApplicationController.instance.getResources().getString(R.string.garvetor_no_session_error_msg);
                    else
                        errorMessage=ApplicationController.instance.getResources().getString(R.string.garvetor_network_error_msg);
                    return false;
                }

                requestBuilder.addHeader("gm_session_id",sessionId);

                requestBuilder.addHeader("Content-Type", "application/json; UTF-8");
                requestBuilder.addHeader("gm_lang_code", "en");
                RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"), writer.toString());
                requestBuilder.method("POST", requestBody);
                Request request=requestBuilder.build();
                // A synchronous call on the worker thread; network IOExceptions reach the outer
                // catch and become the app error message.
                httpResponse=(new RealCall(httpClient, request, false)).execute();

                mapper = new ObjectMapper();
                statusCode = httpResponse.code();
                // A non-200 status reads the body as AdaptiveErrorResponse only for logging. If
                // that parse throws, the outer catch reports an app error instead.
                if (statusCode != HttpURLConnection.HTTP_OK)
                {
                    AdaptiveErrorResponse error=mapper.readValue(httpResponse.body().string(), AdaptiveErrorResponse.class);
                    Log.e("GarveTorUpdateUserDataTa", "Session request failed with message:" + error.getMessage());
                    Log.e("GarveTorUpdateUserDataTa", "Session request failed with exceptiontype:" + error.getExceptionType());
                    Log.e("GarveTorUpdateUserDataTa", "Session request failed with stack trace: " + error.getStackTrace());
                    errorMessage=ApplicationController.instance.getResources().getString(R.string.garvetor_server_error_msg);
                    return false;
                }
                else
                {
                    AdaptiveResponse adaptiveResponse;
                    try
                    {
                        adaptiveResponse=mapper.readValue(httpResponse.body().string(), AdaptiveResponse.class);
                        // With success false, the exception code, not its message, chooses the
                        // text. USER_EXISTS gives the user-exists message; any other code, or a
                        // missing exception, gives the unknown error.
                        if (!adaptiveResponse.content.success)
                        {
                            AdaptiveException exception=adaptiveResponse.getD().getException();
                            if (exception != null && exception.getCode() != null)
                            {
                                if (exception.getCode().equals("USER_EXISTS"))
                                {
                                    errorMessage=ApplicationController.instance.getResources().getString(R.string.garvetor_user_exists);
                                }
                                else
                                    errorMessage=ApplicationController.instance.getResources().getString(R.string.garvetor_unknown_error_msg);
                            }
                            else
                            {
                                errorMessage=ApplicationController.instance.getResources().getString(R.string.garvetor_unknown_error_msg);
                            }
                            return false;
                        }
                    }
                    catch (IOException ex)
                    {
                        // A 200 body that Jackson cannot read is reported as an app error.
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
        // Only status 200 with content.success true reaches this line.
        return true;
    }

    @Override
    public void onPostExecute(final Boolean success)
    {
        // listener is not cleared here, so the task keeps its reference after reporting.
        if (listener!=null)
        {
            listener.onExportFinished(this, success,errorMessage);
        }
    }
}
