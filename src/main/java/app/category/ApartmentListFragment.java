/*
 * Shows the cached apartments in a vertical RecyclerView under a toolbar titled with the
 * apartments string. onCreateView builds the list and the toolbar, so it must run before onResume,
 * which reads recyclerView. Each onResume binds a new ApartmentAdapter to the data cache's
 * apartments list, with this fragment as the adapter's listener. closeScreen leaves the screen and
 * then clears the cache's pickedApartment.
 */
package app.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.list.ApartmentAdapter;
import app.list.ApartmentListener;
import app.map2.ClickAction;
import compat.ColorHelper;
import compat.DrawableLoader;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

public class ApartmentListFragment extends Fragment implements ApartmentListener
{

	public RecyclerView recyclerView = null;
	/**
	 * Points at the cache's own apartments list rather than a copy, and stays null until the first
	 * onResume.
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

		// The cast requires the cache to hold an ArrayList; any other List type throws
		// ClassCastException here.
		this.items = (ArrayList) ApplicationController.instance.getServices().dataCache.apartments;

		ApartmentAdapter adapter = new ApartmentAdapter();
		adapter.apartments = items;
		adapter.listener = this;
		// A fresh adapter on every resume picks up changes made to the cache while the fragment
		// was paused.
		recyclerView.setAdapter(adapter);

	}

    /**
     * Leaves the screen the same way as the other lists, then clears the cache's pickedApartment.
     * OccupantListFragment falls back to cache.persons once pickedApartment is null.
     */
    public void closeScreen()
    {
        // Inside MapActivity the fragment sits on the back stack, so popping it returns to the
        // map; any other host activity is finished instead.
        if (getActivity() instanceof MapActivity) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
        ApplicationController.instance.getServices().dataCache.pickedApartment = null;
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
		// Navigation clicks go to a ClickAction built with this fragment and code 18.
		toolbar.setNavigationOnClickListener(new ClickAction(this, 18));
		toolbar.setTitle(R.string.apartments);
		
		return v;
	}
	

}
