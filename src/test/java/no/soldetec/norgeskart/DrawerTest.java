package no.soldetec.norgeskart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import no.soldetec.ui.activities.settings.SettingsListActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J21: the navigation drawer's items open their screens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

  @Test
  public void settingsOpensItsScreen() {
    assertEquals(SettingsListActivity.class.getName(), opened("Settings"));
  }

  private static String opened(String item) {
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle(); // lays the drawer's list out
    click(map, item);
    return shadowOf(map).getNextStartedActivity().getComponent().getClassName();
  }

  /** Clicks the row of a drawer list that shows the text. */
  static void click(MapActivity map, String text) {
    assertTrue(click(map.findViewById(R.id.drawer), text));
  }

  private static boolean click(View v, String text) {
    if (v instanceof ListView) {
      ListView list = (ListView) v;
      for (int i = 0; i < list.getChildCount(); i++) {
        if (shows(list.getChildAt(i), text)) {
          int position = list.getFirstVisiblePosition() + i;
          return list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
        }
      }
    } else if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        if (click(((ViewGroup) v).getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean shows(View v, String text) {
    if (v instanceof TextView) {
      return text.contentEquals(((TextView) v).getText());
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        if (shows(((ViewGroup) v).getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }
}
