package bratevel;

import androidx.lifecycle.ViewModel;

/**
 * Carries no state. onResume only requests it from the view model provider.
 */
public final class GarveTorSessionViewModel extends ViewModel {
}
