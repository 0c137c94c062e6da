/*
 * Lists occupants in a vertical RecyclerView under a toolbar titled with the occupants string.
 * onCreateView builds the list and the toolbar, and each onResume takes its item list from the
 * shared data cache. It then binds a new InfoAdapter with mode 0. Which list is shown depends on
 * the cache's pickedApartment at resume time.
 */
package app.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.CultureHistoryStore;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.callback2.LayerConfig;
import app.map2.ClickAction;
import app.garvetor.InfoAdapter;
import compat.ColorHelper;
import compat.DrawableLoader;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

public class OccupantListFragment extends Fragment
{
	public RecyclerView recyclerView = null;
	/**
	 * References the cache's list itself and is replaced on every resume.
	 */
	public ArrayList items = null;
	public Toolbar toolbar;
	
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		CultureHistoryStore cache = ApplicationController.instance.getServices().dataCache;
        // Tags of the LayerConfig in cache.pickedApartment take priority. When it is null, which
        // ApartmentListFragment.closeScreen causes, the list falls back to cache.persons.
        if (cache.pickedApartment != null) {
            // The cast requires pickedApartment to be a LayerConfig.
            items = ((LayerConfig) cache.pickedApartment).tags;
        } else {
            items = (ArrayList) cache.persons;
        }
		// A fresh adapter each time, since the source can switch between the two lists while the
		// fragment is paused.
		InfoAdapter adapter = new InfoAdapter(items, 0);
		recyclerView.setAdapter(adapter);

	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_recycler_data_list, container, false);
		recyclerView = (RecyclerView) v.findViewById(android.R.id.list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		toolbar = (Toolbar) v.findViewById(R.id.toolbarActionbar);
		Object lock = ColorHelper.LOCK;
		toolbar.setOverflowIcon(DrawableLoader.getDrawable(getActivity(), R.drawable.ic_overflow));
		toolbar.setNavigationIcon(R.drawable.ic_action_previous_item_white);
		// Navigation clicks go to a ClickAction built with this fragment and code 19.
		toolbar.setNavigationOnClickListener(new ClickAction(this,19));
		toolbar.setTitle(R.string.occupants);

		return v;
	}
	

}
