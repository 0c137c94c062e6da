package app.bratevel;

import android.content.SharedPreferences;

import androidx.lifecycle.a1_2;

import no.soldetec.ApplicationController;

public final class GarveTorFilterViewModel extends a1_2 {
    public androidx.lifecycle.e0_2 filters;

    public final androidx.lifecycle.e0_2 getFilters() {
        if (this.filters == null) {
            androidx.lifecycle.e0_2 liveData = new androidx.lifecycle.e0_2();
            this.filters = liveData;
            PointSelection pointSelection = new PointSelection();
            SharedPreferences sharedPreferences = ApplicationController.instance.preferences;
            pointSelection.hiking = sharedPreferences.getBoolean("garvetor_filter_hiking", false);
            pointSelection.biking = sharedPreferences.getBoolean("garvetor_filter_biking", false);
            pointSelection.buggy = sharedPreferences.getBoolean("garvetor_filter_buggy", false);
            pointSelection.nearby = sharedPreferences.getBoolean("garvetor_filter_nearby", false);
            pointSelection.skiing = sharedPreferences.getBoolean("garvetor_filter_skiing", false);
            pointSelection.padle = sharedPreferences.getBoolean("garvetor_filter_padle", false);
            pointSelection.other = sharedPreferences.getBoolean("garvetor_filter_other", false);
            pointSelection.easy = sharedPreferences.getBoolean("garvetor_filter_easy", false);
            pointSelection.medium = sharedPreferences.getBoolean("garvetor_filter_medium", false);
            pointSelection.hard = sharedPreferences.getBoolean("garvetor_filter_hard", false);
            pointSelection.expert = sharedPreferences.getBoolean("garvetor_filter_expert", false);
            liveData.k(pointSelection);
        }
        return this.filters;
    }
}
