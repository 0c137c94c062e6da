/*
 * Routes an incoming dynamic link to a MapActivity panel. A missing holder, link data or link
 * string leaves the link null, and only the log line runs. For one of two recognised hosts, the
 * first path segment picks the screen: my data, trips, the tab screen or the map list. The
 * "temakart" segment opens the map list on its second tab. Unknown hosts, empty paths and unknown
 * segments leave the activity as it is.
 */
package app.layers;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.brivimex.TripsFragment;
import app.dravetra.AppUtil;
import app.map3.MapTabsFragment;

import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import dynamiclink.DynamicLinkHolder;

import java.util.List;

import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.ui.activities.BriviMexTripsActivity;
import no.soldetec.norgeskart.ui.activities.GarveTorTabActivity;
import no.soldetec.ui.activities.MapListActivity;
import no.soldetec.ui.activities.MyDataActivity;
import no.soldetec.ui.fragments.MyDataFragment;

import com.google.android.gms.tasks.OnSuccessListener;

import bratevel.GarveTorTabFragment;

public final class DynamicLinkHandler implements OnSuccessListener {
    public final MapActivity activity;

    public DynamicLinkHandler(MapActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object pendingDynamicLinkData) {
        DynamicLinkHolder linkHolder = (DynamicLinkHolder)pendingDynamicLinkData;
        Uri deepLink = null;
        if (linkHolder != null) {
            DynamicLinkData linkData = linkHolder.dynamicLinkData;
            if (linkData != null) {
                String link = linkData.getDeepLink();
                if (link != null) {
                    deepLink = Uri.parse(link);
                }
            }
        }

        Log.d("MapActivity", "getDynamicLink:onSuccess - " + deepLink);
        if (deepLink != null) {
            MapActivity activity = this.activity;
            String host = deepLink.getHost();
            if (host != null) {
                // The host must match one of the two names exactly; subdomains or any other host
                // are ignored.
                if (host.equals("open.maps.example") || host.equals("link.maps.example")) {
                    List<String> segments = deepLink.getPathSegments();
                    if (!segments.isEmpty()) {
                        String section = segments.get(0);
                        // Only the first segment counts, e.g. a path of /kart/extra still opens
                        // the map list on tab 0.
                        switch(section) {
                            case "minedata":
                                AppUtil.openFragmentInPanel(activity, MyDataFragment.class, new Intent(activity, MyDataActivity.class), 6, true);
                                return;
                            case "brivimex":
                                AppUtil.openFragmentInPanel(activity, TripsFragment.class, new Intent(activity, BriviMexTripsActivity.class), 6, true);
                                return;
                            case "garvetor":
                                AppUtil.openFragmentInPanel(activity, GarveTorTabFragment.class, new Intent(activity, GarveTorTabActivity.class), 6, true);
                                return;
                            case "temakart":
                            case "kart":
                                Intent intent = new Intent(activity, MapListActivity.class);
                                boolean isThemeMap = section.equals("temakart");
                                // "temakart" puts 1 and "kart" puts 0 into the intent's Tab extra.
                                intent.putExtra("Tab", isThemeMap ? 1 : 0);
                                AppUtil.openFragmentInPanel(activity, MapTabsFragment.class, intent, 4, true);
                        }
                    }
                }
            }
        }
    }
}
