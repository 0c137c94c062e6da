/*
 * Single LiveData observer whose mode picks the target and payload type. Mode 0 reloads trips in a
 * TripsFragment when the filter state changes. Mode 1 refreshes a GarveTorTabFragment's about
 * section on a true flag. Any other mode pushes track graph data to a TrackGraphActivity's pager
 * pages.
 */
package app.brivimex;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import app.search.TrackGraphPagerAdapter;
import app.bratevel.FilterState;
import app.track2.TrackGraphFragment;
import app.track2.TrackGraphInfo;
import no.soldetec.ui.activities.TrackGraphActivity;
import bratevel.GarveTorTabFragment;

public final class ObserverDispatcher implements Observer
{
	public int mode;
	public final Object target;

	public ObserverDispatcher(TripsFragment fragment) {
		this(fragment, 0);
		this.mode = 0;
	}

	public ObserverDispatcher(Object target, int mode) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public void onChanged(Object o) {
		switch (mode) {
			case 0:
				FilterState fs = (FilterState) o;
				TripsFragment frag = (TripsFragment) this.target;
				// A change that arrives while launchedOutsideMap is true does not reload; the flag
				// is then cleared so the next change does.
				if (!frag.launchedOutsideMap) {
					frag.loadTrips(true);
				}
				frag.launchedOutsideMap = false;
				break;
			case 1:
				//Boolean:
				Boolean updateAbout = (Boolean) o;
				// Null and false payloads are ignored.
				if (updateAbout != null && updateAbout) {
					GarveTorTabFragment fragment = (GarveTorTabFragment) this.target;
					fragment.updateAboutVisibility();
				}
				break;
			default:
				//Track graph info
				TrackGraphInfo graphInfo = (TrackGraphInfo) o;
				TrackGraphActivity root = (TrackGraphActivity) this.target;
				// one fragment for each of the four pager pages
				for( int i = 0; i < 4; ++i )
				{
					FragmentManager fragmentManager = root.getSupportFragmentManager();
					TrackGraphPagerAdapter adapter = root.pagerAdapter;
					int viewId = root.viewPager.getId();
					// This is the tag FragmentPagerAdapter gives its page fragments; pages not yet
					// created return null and are skipped.
					String tag = "android:switcher:" + viewId + ":" + i;
					TrackGraphFragment fragment =  (TrackGraphFragment) fragmentManager.findFragmentByTag(tag);
					if (fragment != null)
					{
						fragment.setTrackGraph( graphInfo );
					}//if
				}//for
				break;
		}//switch
	}
}
