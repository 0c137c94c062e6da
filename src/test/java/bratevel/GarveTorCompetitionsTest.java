package bratevel;

import no.soldetec.norgeskart.TileWork;
import static bratevel.GarveTorLoginTest.activateAndLogIn;
import static bratevel.GarveTorLoginTest.idle;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;
import app.callback2.StandIns;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** E7 (the list only): after logging in, the GarveTor panel's competitions tab lists the competitions loaded at log in. */
@RunWith(RobolectricTestRunner.class)
public class GarveTorCompetitionsTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @After
  public void settle() throws Exception {
    GarveTorLoginTest.settle();
  }

  @Test
  public void theCompetitionsTabListsTheLoadedCompetitions() throws Exception {
    StandIns.start();
    GarveTorTabFragment panel = activateAndLogIn(Robolectric.buildActivity(MapActivity.class).setup());
    panel.viewPager.setCurrentItem(2);
    idle();
    RecyclerView list = panel.loginController.getView().findViewById(R.id.listView);
    for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
      idle();
      Thread.sleep(10);
    }
    assertEquals("the stand-in's three competitions", 3, list.getAdapter().getItemCount());
  }
}
