package no.soldetec.norgeskart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import no.soldetec.ui.fragments.MyDataCategoryFragment;
import no.soldetec.ui.fragments.MyDataFragment;
import no.soldetec.ui.fragments.SubscriptionListFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** C12: a new POI category needs a Pro subscription; without one the button says so and opens the subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class PoiCategoryTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void addingACategoryWithoutProShowsTheSubscriptions() throws Exception {
    MapActivity map = DrawerTest.tap("My data");
    MyDataFragment myData = (MyDataFragment) map.getSupportFragmentManager().findFragmentByTag("MyDataFragment");
    View row = null;
    for (long end = System.currentTimeMillis() + 10000; row == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
      idle();
      for (int i = 0; i < myData.listView.getAdapter().getCount() && row == null; i++) {
        row = startingWith(myData.listView.getAdapter().getView(i, null, myData.listView), "Points of interest");
      }
    }
    assertNotNull(row);
    row.performClick();
    idle();
    MyDataCategoryFragment category = null;
    for (Fragment f : map.getSupportFragmentManager().getFragments()) {
      category = f instanceof MyDataCategoryFragment ? (MyDataCategoryFragment) f : category;
    }

    assertEquals(View.VISIBLE, category.adminCategoriesButton.getVisibility());
    category.adminCategoriesButton.performClick();
    idle();
    assertEquals("This requires a Pro subscription", ShadowToast.getTextOfLatestToast());
    assertNull(map.getSupportFragmentManager().findFragmentByTag("CategoryDialogFragment"));
    assertTrue(map.getSupportFragmentManager().findFragmentByTag("SubscriptionListFrg") instanceof SubscriptionListFragment);
  }

  private static View startingWith(View v, String text) {
    if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
      return v;
    }
    for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
      View found = startingWith(((android.view.ViewGroup) v).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
