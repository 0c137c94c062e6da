package rb;

import java.util.LinkedHashMap;

/**
 * A TLS cipher suite by its Java name, as MultiPurposeHelper registers and looks them up (OkHttp's
 * CipherSuite, whose constructor and instance map the library keeps private). d holds every
 * suite made so far by name.
 */
public final class CipherSuite {
    public static final LinkedHashMap d = new LinkedHashMap();

    public final String javaName;

    public CipherSuite(String javaName) {
        this.javaName = javaName;
    }

    @Override
    public final String toString() {
        return javaName;
    }
}
