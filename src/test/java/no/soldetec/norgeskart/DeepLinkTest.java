/*
 * Builds the map screen from a launch intent that carries a Dynamic Link's parcelled data, then
 * checks which panel ends up on top of the back stack for the link's host and path. The opened
 * helper packs the link and returns the fragment whose tag is the name of the last back stack
 * entry, or null when nothing was pushed. Tile work is settled after each test.
 */
package no.soldetec.norgeskart;

import org.junit.After;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.brivimex.TripsFragment;
import app.map3.MapTabsFragment;
import bratevel.GarveTorTabFragment;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import no.soldetec.ui.fragments.MyDataFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A Firebase Dynamic Link in the launch intent opens the panel its path names. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void aLinkOpensThePanelOfItsPath() {
    assertEquals(MyDataFragment.class, opened("https://open.maps.example/minedata").getClass());
    assertEquals(TripsFragment.class, opened("https://open.maps.example/brivimex").getClass());
    assertEquals(GarveTorTabFragment.class, opened("https://link.maps.example/garvetor").getClass());
    // The map path opens the map tabs on tab 0; the theme path below opens them on tab 1, and a
    // query string does not stop the match.
    Fragment maps = opened("https://link.maps.example/kart");
    assertTrue(maps instanceof MapTabsFragment);
    assertEquals(0, maps.getArguments().getInt("Tab"));
    assertEquals(1, opened("https://open.maps.example/temakart?x=1").getArguments().getInt("Tab"));

    // Null here means the launch pushed no back stack entry at all.
    assertNull(opened("https://maps.example/kart")); // another host
  }

  /** Launches the map screen as the Dynamic Links library does, and answers the panel shown. */
  private static Fragment opened(String deepLink) {
    Parcel parcel = Parcel.obtain();
    // Writes the link data into the parcel the way the library parcels it, so the activity
    // receives the link in its launch intent as marshalled bytes.
    new DynamicLinkData("https://maps.example/l/abc", deepLink, 0, 0L, null, null).writeToParcel(parcel, 0);
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.putExtra("com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA", parcel.marshall());
    // marshall() has already returned the bytes, so the parcel can go back to the pool before the
    // activity is built.
    parcel.recycle();
    MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
    // Runs the posted work so the fragment transaction started by the link has been committed.
    shadowOf(Looper.getMainLooper()).idle();
    FragmentManager fragments = map.getSupportFragmentManager();
    // Relies on each back stack entry being named with its fragment's tag; an empty back stack
    // means the link opened nothing.
    return fragments.getBackStackEntryCount() == 0 ? null
        : fragments.findFragmentByTag(fragments.getBackStackEntryAt(fragments.getBackStackEntryCount() - 1).getName());
  }
}
