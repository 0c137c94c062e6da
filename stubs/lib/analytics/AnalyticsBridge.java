// Stand-in for Firebase's AnalyticsConnector (com.google.firebase:firebase-measurement-connector,
// which no registry here serves), under the name the in-tree dynamic-links copies use. They only ask
// the component container for it, so it has no members.
package analytics;

public interface AnalyticsBridge {
}
