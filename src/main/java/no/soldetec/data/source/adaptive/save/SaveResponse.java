package no.soldetec.data.source.adaptive.save;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The save reply wraps its content in property d; other top-level properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SaveResponse {
    public
    SaveContent d;

    public SaveContent getD() {
        return d;
    }

    public void setD(SaveContent d) {
        this.d = d;
    }
}
