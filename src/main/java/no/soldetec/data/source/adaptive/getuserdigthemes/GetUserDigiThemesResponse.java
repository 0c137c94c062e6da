/*
 * Top-level envelope of a theme-list reply: the content is read from key d, and any other
 * top-level key is ignored.
 */
package no.soldetec.data.source.adaptive.getuserdigthemes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetUserDigiThemesResponse {
    public
    GetUserDigiThemesContent d;

    public GetUserDigiThemesContent getD() {
        return d;
    }

    public void setD(GetUserDigiThemesContent d) {
        this.d = d;
    }
}
