package no.soldetec.data.source.adaptive;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * A HTTPS verifier that can be installed to trust all certificates.
 * If certificates are not trusted and are self-signed, HTTPS connections cannot be established.
 */
public class HttpsTrustManager implements X509TrustManager
{

    public static final X509Certificate[] EMPTY_ISSUERS = new X509Certificate[0];
    public static TrustManager[] trustManagers;

    public static void installTrustAll()
    {

        // Install ignoring hostname checker
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier()
        {
            public final boolean verify(String hostname, SSLSession session)
            {
                return true;
            }
        });

        // Install trust manager
        if (trustManagers == null)
        {
            trustManagers = new TrustManager[]
            {
                new HttpsTrustManager()
            };
        }

        SSLContext sc = null;
        try
        {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
        }
        catch (NoSuchAlgorithmException | KeyManagementException e)
        {
            e.printStackTrace();
        }

        HttpsURLConnection.setDefaultSSLSocketFactory((sc != null) ? sc.getSocketFactory() : null);
    }

    public HttpsTrustManager()
    {
    }

    // Override of abstract method to allow untrusted clients
    public final void checkClientTrusted(X509Certificate[] chain, String authType)
    {
    }

    // Override of abstract method to allow untrusted servers
    public final void checkServerTrusted(X509Certificate[] chain, String authType)
    {
    }

    public X509Certificate[] getAcceptedIssuers()
    {
        return EMPTY_ISSUERS;
    }

}
