package routing;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * The settings of a directions request (the routing service's parameter values per transport and
 * route type, and the coordinate format) and the connection of the request that is running.
 */
public final class RouteConfig {
    public String[] fastValues;
    public String[] routeTypes;
    public String[] transportNames;
    public String[] serviceProfiles;
    public String[] bikeProfiles;
    public String[] footProfiles;
    public DecimalFormat formatter;
    public HttpURLConnection connection;
    public InputStream inputStream;

    /**
     * Opens a GET request to url and returns its response body; the connection and stream are
     * kept here for the caller to close.
     */
    public InputStream openStream(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        this.connection = connection;
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod("GET");
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + status + " from " + url.getHost());
        }
        this.inputStream = connection.getInputStream();
        return this.inputStream;
    }
}
