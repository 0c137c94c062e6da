package bratevel;

import androidx.lifecycle.a1_2;

/**
 * Carries no state. D0 only requests it from the view model provider.
 */
public final class GarveTorSessionViewModel extends a1_2 {
}
