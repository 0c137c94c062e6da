/*
 * Exposes the current filter choices as LiveData holding a PointSelection built from the same
 * eleven preference keys GarveTorFilterDialog uses for its buttons. The preferences are read once,
 * on the first getFilters call, and later calls return that same LiveData object.
 */
package app.bratevel;

import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;

import no.soldetec.ApplicationController;

public final class GarveTorFilterViewModel extends ViewModel {
    public androidx.lifecycle.MutableLiveData filters;

    /**
     * Lazy creation means preference changes made after the first call appear here only if some
     * other code sets a new value on the returned LiveData.
     */
    public final androidx.lifecycle.MutableLiveData getFilters() {
        if (this.filters == null) {
            androidx.lifecycle.MutableLiveData liveData = new androidx.lifecycle.MutableLiveData();
            this.filters = liveData;
            PointSelection pointSelection = new PointSelection();
            SharedPreferences sharedPreferences = ApplicationController.instance.preferences;
            pointSelection.hiking = sharedPreferences.getBoolean("garvetor_filter_hiking", false);
            pointSelection.biking = sharedPreferences.getBoolean("garvetor_filter_biking", false);
            pointSelection.buggy = sharedPreferences.getBoolean("garvetor_filter_buggy", false);
            pointSelection.nearby = sharedPreferences.getBoolean("garvetor_filter_nearby", false);
            pointSelection.skiing = sharedPreferences.getBoolean("garvetor_filter_skiing", false);
            // The preference key is spelled "padle" while the field is paddle; both spellings must
            // be kept to read the stored value.
            pointSelection.paddle = sharedPreferences.getBoolean("garvetor_filter_padle", false);
            pointSelection.other = sharedPreferences.getBoolean("garvetor_filter_other", false);
            pointSelection.easy = sharedPreferences.getBoolean("garvetor_filter_easy", false);
            pointSelection.medium = sharedPreferences.getBoolean("garvetor_filter_medium", false);
            pointSelection.hard = sharedPreferences.getBoolean("garvetor_filter_hard", false);
            pointSelection.expert = sharedPreferences.getBoolean("garvetor_filter_expert", false);
            // setValue is LiveData's main-thread setter, so the first getFilters call must come
            // from the main thread.
            liveData.setValue(pointSelection);
        }
        return this.filters;
    }
}
