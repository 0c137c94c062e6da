/*
 * Calls CallbackDispatcher.fetchCrosshairInfo against the servers StandIns starts once for the
 * class, and checks the payload and owner it fills in.
 */
package app.callback2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.map.GeoPoint;
import org.junit.BeforeClass;
import org.junit.Test;

/** The crosshair info bar asks geonorge for the height and the nearest place name. */
public class CrosshairInfoTest {

  @BeforeClass
  public static void servers() throws Exception {
    StandIns.start();
  }

  @Test
  public void showsTheHeightAndTheNearestPlaceName() {
    CallbackDispatcher info = new CallbackDispatcher(2).fetchCrosshairInfo(new GeoPoint(59.9636, 10.6677), false, false, 100, 4);
    // On land the payload is a positive integer, and the owner is the nearest place name.
    assertTrue((Integer) info.payload > 0);
    assertEquals("Holmenkollen", info.owner);

    // Height only: the terrain's kind stays as the text.
    CallbackDispatcher sea = new CallbackDispatcher(2).fetchCrosshairInfo(new GeoPoint(59.0, 2.0), true, false, 100, 4);
    assertEquals(0, sea.payload);
    assertEquals("Hav >", sea.owner);
  }

  @Test
  public void anAddressWinsOnlyWhenItIsCloserThanTenMetresUnlessAddressesAreIgnored() {
    GeoPoint onTheStreet = new GeoPoint(59.9127, 10.7420);
    // With a 500 m radius, the street name wins on this point; when the third flag is set to
    // ignore addresses, the place name is returned instead.
    assertEquals("Karl Johans gate", new CallbackDispatcher(2).fetchCrosshairInfo(onTheStreet, false, false, 500, 4).owner);
    assertEquals("Oslo", new CallbackDispatcher(2).fetchCrosshairInfo(onTheStreet, false, true, 500, 4).owner);
  }
}
