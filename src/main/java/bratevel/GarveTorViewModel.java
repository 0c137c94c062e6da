package bratevel;

import androidx.lifecycle.a1_2;
import androidx.lifecycle.e0_2;

public class GarveTorViewModel extends a1_2 {

    public e0_2 loggedIn = null;
    public e0_2 dataChanged = null;
    public e0_2 pendingUpdate = null;

    public GarveTorViewModel() {

    }

    public e0_2 getDataChanged() {
        // Created on first call with false, so callers never receive null.
        if (dataChanged == null) {
            dataChanged = new e0_2();
            dataChanged.k(false);
        }
        return dataChanged;
    }


}
