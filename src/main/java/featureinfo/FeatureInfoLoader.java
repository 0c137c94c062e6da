/*
 * Holds the shared state for one map feature-info lookup: number formats, the HTTP client, the
 * current response, a link filter and the collected links. loadFeatureInfo starts a background
 * thread. Its runnable calls setActivity, fetches the built URL through openStream and later
 * closes connection itself. The runnable locks this object while it changes filter, urls,
 * connection and projection. A request needs setActivity to have run with a non-null activity,
 * because the runnable skips the request while context is null and reads mapProvider for tile
 * bounds.
 */
package featureinfo;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import okhttp3.internal.connection.RealCall;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.RealResponseBody;
import okhttp3.HttpUrl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.LoginUtility;

import app.map.overlay.FeatureHit;

import projection.Projection;

import geo.utm.UtmTileProjection;

public final class FeatureInfoLoader implements Serializable {

    /**
     * Map projection taken from the service registry in setActivity; the runnable casts it to
     * CoordinateConverter to get tile bounds.
     */
    public Projection mapProvider;
    /**
     * Built by the runnable for the first UTM layer it meets, then kept for later requests.
     */
    public UtmTileProjection projection;
    public Context context;
    public ByteArrayOutputStream buffer = null;
    /**
     * Response of the last openStream call; it stays open so its body can be streamed, and the
     * runnable closes and clears it in its finally block.
     */
    public Response connection = null;
    /**
     * Six-decimal format for degrees and UTM metres; the two-decimal one below is used for Web
     * Mercator bounds, so 1234.5678 becomes "1234.57".
     */
    public final DecimalFormat preciseFormat = new DecimalFormat("#.######");
    public final DecimalFormat format = new DecimalFormat("#.##");
    /**
     * Set to the layer attribution before each request; the first collected link that contains it
     * is opened instead of the HTML view.
     */
    public String filter = null;
    /**
     * Links gathered from the result HTML, without duplicates; cleared before each request.
     */
    public final ArrayList<String> urls = new ArrayList<>();
    public final OkHttpClient httpClient;

    public FeatureInfoLoader() {

        // The symbols are read, changed and written back to both formats so they print '.' as
        // decimal separator whatever the device locale, which keeps the numbers usable in a URL
        // query.
        DecimalFormatSymbols symbols = preciseFormat.getDecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        preciseFormat.setDecimalFormatSymbols(symbols);
        format.setDecimalFormatSymbols(symbols);
        preciseFormat.setNegativePrefix("-");
        format.setNegativePrefix("-");
        // Created once per loader and reused for every request.
        httpClient = LoginUtility.createClient(ApplicationController.instance.getServiceRegistry().syncState, 10, Boolean.FALSE);
    }

    public final void loadFeatureInfo(FeatureHit hit, FragmentActivity activity) {
        // Mode 1 makes the runnable do the network work off the UI thread; it posts the result
        // back to the UI itself.
        Thread t = new Thread(new FeatureInfoRunnable(this, activity, hit, 1));
        t.setName("LoadFeatureInfo");
        t.start();
    }

    public final InputStream openStream(URL url) {
        try {
            Request.Builder b = new Request.Builder();
            String st = url.toString();
            HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
            // The URL string is parsed into an HttpUrl with no base URL.
            urlBuilder.parse$okhttp(null, st);
            b.url(urlBuilder.build());

            b.get();
            // Runs the request synchronously on the calling thread; the response is kept in
            // connection rather than closed here.
            connection = new RealCall(httpClient, b.build(), false).execute();
            // A reply other than 200 is only logged; the body stream is still returned.
            if (connection.code() != 200) {
                String errBody = connection.body().string();
                if (errBody != null)
                    Log.e("FeatureInfoLoader", "Received error responsecode " + connection.code() + " with message: " + errBody);
                else
                    Log.e("FeatureInfoLoader", "Received error responsecode " + connection.code());
            }
            ResponseBody body = connection.body();
            return ((RealResponseBody) body).source().inputStream();
        } catch (Exception ex) {
            return null;
        }
    }

    public final void setActivity(Activity a) {
        context = a;
        // A null activity releases the buffer; a non-null one allocates a fresh buffer and
        // refreshes mapProvider.
        if (a == null) {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException ignored) {
                }
                buffer = null;
            }
        } else {
            buffer = new ByteArrayOutputStream(2048);   // ca 2k default
            mapProvider = ApplicationController.instance.getServiceRegistry().projection;
        }
    }
}
