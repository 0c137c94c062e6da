/*
 * Outer wrapper whose single d property holds the response body; isSuccess delegates to it and
 * needs d set.
 */
package no.soldetec.data.source.adaptive.getdigithemebyuuid;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetDigiThemeResponse {
    private GetDigiThemeContent d;

    public boolean isSuccess() {
        return d.isSuccess();
    }

    public GetDigiThemeContent getD() {
        return d;
    }

    public void setD(GetDigiThemeContent d) {
        this.d = d;
    }
}
