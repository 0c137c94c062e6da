/*
 * Lists live point services from the DAO registered as "live_point_services" in a RecyclerView,
 * with an add button and a back arrow wired to LivePointServicesClickListener. The screen
 * orientation is locked to the current one while the fragment is resumed, and the earlier request
 * is restored on pause. reloadServices queries the DAO again and swaps the adapter's items. It
 * relies on onCreateView having set the DAO and the adapter.
 */
package no.soldetec.ui.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.software.shell.fab.ActionButton;

import androidx.core.content.ContextCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.list.LivePointServicesScreen;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

import app.category.LivePointServicesClickListener;

import app.garvetor.ResultsAdapter;

import compat.reflect.DisplayRotationCompat;

import app.storage2.LivePointServiceDao;

public class LivePointServicesFragment extends Fragment implements LivePointServicesScreen {
    public RecyclerView serviceList;
    public ResultsAdapter serviceAdapter;

    public LivePointServiceDao liveServiceSource;
    public ArrayList services = null;
    /**
     * Holds the orientation request that was in effect before onResume locked it, and onPause puts
     * it back.
     */
    public int savedOrientation;
    public static final int DEFAULT_ORIENTATION = 0;

    @Override
    public void onResume() {
        super.onResume();

        // Store the current screen orientation
        savedOrientation = getActivity().getRequestedOrientation();

        // The current physical orientation is requested, so rotating the device no longer changes
        // the layout until onPause.
        int cscreenOrientation = DisplayRotationCompat.getScreenOrientation(getActivity());

        // Lock the orientation while this screen is shown
        getActivity().setRequestedOrientation(cscreenOrientation);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Restores whatever was requested before, including an unspecified orientation.
        getActivity().setRequestedOrientation(savedOrientation);
    }

    /**
     * Writes no state, because the service list is queried again when the view is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_point_service_list, container, false);

        ActionButton addButton = (ActionButton) view.findViewById(R.id.addButton);
        // The pressed state uses the lighter accent colour, and the normal state uses the regular
        // accent.
        addButton.setButtonColorPressed(getResources().getColor(R.color.theme_accent_light));
        addButton.setButtonColor(getResources().getColor(R.color.theme_accent));
        addButton.setImageResource(R.drawable.ic_add);
        addButton.setOnClickListener(new LivePointServicesClickListener(this, 0));

        PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("screenAlwaysOn", true);

        liveServiceSource = (LivePointServiceDao) ApplicationController.instance.getServiceRegistry().getService("live_point_services");
        // The list is queried once each time the view is created. Later changes appear only after
        // reloadServices.
        services = liveServiceSource.queryServices("");

        serviceList = (RecyclerView) view.findViewById(R.id.serviceList);

        // Create LayoutManager and tie it to RecyclerView
        getActivity();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        serviceList.setLayoutManager(manager);

        serviceAdapter = new ResultsAdapter(this, services);
        serviceList.setAdapter(serviceAdapter);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbarActionbar);

        toolbar.setTitle(R.string.live_kml_services);
        FragmentActivity activity = getActivity();
        Object lock = ContextCompat.class;
        toolbar.setOverflowIcon(ContextCompat.getDrawable(activity, R.drawable.ic_more_vert_white_24dp));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new LivePointServicesClickListener(this, 1));

        return view;
    }

    /**
     * Replaces both the field and the adapter's list with a fresh query, then redraws all rows.
     * Calling it before onCreateView fails because the DAO and adapter are still null.
     */
    public void reloadServices() {
        services = liveServiceSource.queryServices("");
        serviceAdapter.items = services;
        serviceAdapter.notifyDataSetChanged();
    }
}
