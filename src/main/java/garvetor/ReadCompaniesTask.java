/*
 * Fetches company names, ids and uuids from the DataView ReadAny service, filtered by an ACL uuid,
 * and appends them to lists the caller supplies. doInBackground first builds a nested JSON read
 * request, then posts it without a session header, then walks the d.records array of the reply.
 * The three lists grow in step, so index i in names, ids and uuids describes one company.
 * onPostExecute tells listener only whether the task finished, with no error text. aclUuid, names,
 * ids and uuids must be set before execute, because doInBackground reads the first and calls add
 * on the others.
 */
package garvetor;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import app.gpx.ExportCallback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.internal.connection.RealCall;


import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.LoginUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReadCompaniesTask extends AsyncTask<Void, Void, Boolean>
{

    // ACL uuid the companies are filtered by
    public String aclUuid;
    /**
     * Filled in the order the reply lists records. A record whose name is blank after trimming is
     * skipped in all three lists together.
     */
    public ArrayList<String> names;
    /**
     * ids.get(i) and uuids.get(i) belong to the company at names.get(i).
     */
    public ArrayList<Integer> ids;
    public ArrayList<String> uuids;
    /**
     * Called once on the main thread, and its error argument is always null for this task.
     */
    public ExportCallback listener;

    @Override
    public Boolean doInBackground(Void... params)
    {
        JsonFactory jfactory = new JsonFactory();
        // Sent unchanged as request.theme_uuid in every call.
        String theme_uuid="4b5ea2a3-434a-4802-b056-2f81d834b853";
        StringWriter writer=null;
        JsonGenerator jGenerator;
        try
        {
            writer = new StringWriter();
            jGenerator = jfactory.createGenerator(writer);
            // Request shape: {"request":{theme_uuid, columns:["id","navn"], editable:false,
            // only_owned:false, object_id/fk_column/fk_column_ids as null, filter:{...}, start:0,
            // limit:1000, srid:"3587"}}.
            jGenerator.writeStartObject();


            jGenerator.writeObjectFieldStart("request");
            jGenerator.writeStringField("theme_uuid", theme_uuid);
            // Only the id and navn columns are requested, yet the reply parsing below also reads
            // uuid from each record.
            jGenerator.writeArrayFieldStart("columns");
            jGenerator.writeString("id");
            jGenerator.writeString("navn");
            jGenerator.writeEndArray();

            jGenerator.writeBooleanField("editable", false);
            jGenerator.writeBooleanField("only_owned", false);


            jGenerator.writeNullField("object_id");
            jGenerator.writeNullField("fk_column");
            jGenerator.writeNullField("fk_column_ids");
            // The single filter column compares _acl with an array holding aclUuid. The operator
            // "@>" and the type "Guid[]" are passed as plain strings.
            jGenerator.writeObjectFieldStart("filter");
            jGenerator.writeArrayFieldStart("filterColumns");
            jGenerator.writeStartObject();
            jGenerator.writeStringField("name", "_acl");
            jGenerator.writeArrayFieldStart("value");
            jGenerator.writeString(aclUuid);
            jGenerator.writeEndArray();
            jGenerator.writeStringField("comparisonOperator", "@>");
            jGenerator.writeStringField("netType", "Guid[]");

            jGenerator.writeEndObject();
            jGenerator.writeEndArray();
            // Sorting by navn fixes the order in which records arrive, and so the order in which
            // they are appended.
            jGenerator.writeArrayFieldStart("sortColumns");
            jGenerator.writeStartObject();
            jGenerator.writeStringField("name", "navn");
            jGenerator.writeEndObject();
            jGenerator.writeEndArray();
            jGenerator.writeArrayFieldStart("secondFilter");
            jGenerator.writeEndArray();
            jGenerator.writeArrayFieldStart("defaultFilter");
            jGenerator.writeEndArray();
            jGenerator.writeArrayFieldStart("distinctColumns");
            jGenerator.writeEndArray();
            jGenerator.writeEndObject();

            // Asks for a single page of at most 1000 records, starting at offset 0; records beyond
            // that are not fetched.
            jGenerator.writeNumberField("start", 0);
            jGenerator.writeNumberField("limit", 1000);
            jGenerator.writeStringField("srid", "3587");
            jGenerator.writeEndObject();
            jGenerator.writeEndObject();

            jGenerator.close();
            jGenerator.flush();

        }
        catch (Exception e)
        {
            // A failure while writing the request is only logged and writer becomes null.
            // writer.toString() below then throws into the next catch, and the task returns false.
            Log.e("CompaniesTask", "Exception during creation of read request", e);
            writer=null;
        }
        OkHttpClient httpClient=Build.VERSION.SDK_INT<=25 ? LoginUtility.createClient(ApplicationController.instance.getLoginSettings().syncState,10,true) : LoginUtility.getClient(ApplicationController.instance.getLoginSettings().syncState);

        Request.Builder requestBuilder=new Request.Builder();
        requestBuilder.url("https://services.example/WebServices/client/DataView.asmx/ReadAny");
        // No gm_session_id header is sent, so this call does not depend on LayerConfig's GarveTor
        // session.
        requestBuilder.addHeader("Content-Type", "application/json; UTF-8");
        requestBuilder.addHeader("gm_lang_code", "en");
        Response httpResponse=null;
        try
        {
            RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"), writer.toString());

            requestBuilder.method("POST", requestBody);
            Request request=requestBuilder.build();
            httpResponse=(new RealCall(httpClient, request, false)).execute();
            int statusCode= httpResponse.code();
            // On a non-200 status the response is closed and the lists stay untouched.
            if (statusCode != HttpURLConnection.HTTP_OK)
            {
                Log.e("CompaniesTask", "Failed to get companies statusCode "+statusCode);
                httpResponse.close();
                return false;
            }
        }
        catch (Exception e)
        {
            Log.e("CompaniesTask", "Exception while preparing call to Read for Family service", e);
            return false;
        }
                try
                {
                    // Expected reply:
                    // {"d":{"success":..,"records":[{"id":..,"navn":..,"uuid":..},...]}}. A
                    // missing key or a wrong type throws, and the task returns false, possibly
                    // after some records were already added.
                    JSONObject outputObject=new JSONObject(httpResponse.body().string());
                    JSONObject d=outputObject.getJSONObject("d");
                    boolean success=d.getBoolean("success");
                    // When d.success is false no records are read, and the task still returns true
                    // with the lists unchanged.
                    if (success)
                    {
                        JSONArray records=d.getJSONArray("records");
                        for (int i=0;i<records.length();++i)
                        {
                            JSONObject record=records.getJSONObject(i);
                            String company=record.getString("navn");
                            Integer id=record.getInt("id");
                            String uuid=record.getString("uuid");
                            // Example: a navn of "  " trims to length 0, so the whole record, id
                            // and uuid included, is skipped.
                            if (company.trim().length() > 0)
                            {
                                // All three adds happen together, so the lists keep equal lengths.
                                ids.add(id);
                                names.add(company);
                                uuids.add(uuid);
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    Log.e("CompaniesTask", "Exception while making call to Read for Family service", e);
                    return false;
                }
        return true;
    }

    @Override
    public void onPostExecute(final Boolean success)
    {
        super.onPostExecute(success);
        if (listener!=null)
        {
            // success only says that the call and the parse finished; the results themselves are
            // in names, ids and uuids.
            listener.onExportFinished(this, success, null);
            listener=null;
        }
    }

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    public void onProgressUpdate(Void... values)
    {
        super.onProgressUpdate(values);
    }
}
