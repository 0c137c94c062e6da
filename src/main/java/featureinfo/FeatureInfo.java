package featureinfo;

/**
 * One feature of a GetFeatureInfo answer: the HTML page the server returned for it (shown in
 * HtmlActivity).
 */
public final class FeatureInfo {
    public String html;

    public FeatureInfo(String html) {
        this.html = html;
    }
}
