package androidx.fragment.app;

/**
 * A stateless task callback of the app (not a Fragment class): it holds
 * nothing, so one shared instance (INSTANCE) serves every use. GarveTorVisitedDao counts one per visit
 * row it reads; android.support.v4.media.g_2 checks a completed task against it.
 */
public final class StatelessCallback {
    public static final StatelessCallback INSTANCE = new StatelessCallback();
}
