/*
 * Holds the current activity filter as live data, created on first access from the same preference
 * keys that FilterDialog writes.
 */
package app.bratevel;

import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;

import no.soldetec.ApplicationController;

public class FilterViewModel extends ViewModel {
    /**
     * Stays null until getFilter is first called; FilterClickListener writes to this field
     * directly.
     */
    public androidx.lifecycle.MutableLiveData filterLiveData;
    public androidx.lifecycle.MutableLiveData getFilter() {
        // setValue must run on the main thread, so the first call to getFilter has to come from
        // it.
        if (this.filterLiveData == null) {
            filterLiveData = new androidx.lifecycle.MutableLiveData();
            FilterState defaultFilter = new FilterState();
            SharedPreferences prefs = ApplicationController.instance.preferences;
            defaultFilter.hiking = prefs.getBoolean("brivimex_filter_hiking", false);
            defaultFilter.biking = prefs.getBoolean("brivimex_filter_biking", false);
            defaultFilter.paddling = prefs.getBoolean("brivimex_filter_padle", false);
            defaultFilter.skiing = prefs.getBoolean("brivimex_filter_skiing", false);;
            defaultFilter.fishing = prefs.getBoolean("brivimex_filter_fishing", false);
            defaultFilter.other = prefs.getBoolean("brivimex_filter_other", false);;
            filterLiveData.setValue(defaultFilter);
        }
        return filterLiveData;
    }


}
