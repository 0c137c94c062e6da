/*
 * Holds LiveData shared by the fragments of one activity. Only dataChanged is created lazily,
 * starting at false, while the other fields stay null until a caller sets them.
 */
package bratevel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public class GarveTorViewModel extends ViewModel {

    public MutableLiveData loggedIn = null;
    public MutableLiveData dataChanged = null;
    public MutableLiveData pendingUpdate = null;
    public MutableLiveData downloading = null;

    public GarveTorViewModel() {

    }

    public MutableLiveData getDataChanged() {
        if (dataChanged == null) {
            dataChanged = new MutableLiveData();
            dataChanged.setValue(false);
        }
        return dataChanged;
    }


}
