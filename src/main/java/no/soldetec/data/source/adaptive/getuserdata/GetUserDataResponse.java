/*
 * Top-level envelope of a user-data reply: the content sits under the key d, and any other
 * top-level key is ignored.
 */
package no.soldetec.data.source.adaptive.getuserdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetUserDataResponse {
    public
    GetUserDataContent d;

    public GetUserDataContent getD() {
        return d;
    }

    public void setD(GetUserDataContent d) {
        this.d = d;
    }
}
