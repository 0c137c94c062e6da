package bratevel;

import static bratevel.GarveTorLoginTest.activateAndLogIn;
import static bratevel.GarveTorLoginTest.idle;
import static bratevel.GarveTorLoginTest.openAccount;
import static bratevel.GarveTorLoginTest.started;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import app.bratevel.NewMemberFragment;
import app.callback2.StandIns;
import java.util.List;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.GarveTorAccountsActivity;
import no.soldetec.norgeskart.ui.activities.GarveTorFamilyMembersActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The GarveTor account's family members screen adds a member at the stand-in and deletes it again
 * after the question; the main member has no delete button.
 */
@RunWith(RobolectricTestRunner.class)
public class GarveTorFamilyTest extends GarveTorTest {

  @Test
  public void aFamilyMemberIsAddedAndDeleted() throws Exception {
    StandIns.start();
    // setup() runs the map activity through create, start and resume, so its drawer and panel
    // exist before activateAndLogIn taps them.
    ActivityController<MapActivity> mapScreen = Robolectric.buildActivity(MapActivity.class).setup();
    GarveTorTabFragment panel = activateAndLogIn(mapScreen);
    GarveTorAccountsActivity account = openAccount(mapScreen.get(), panel).get();
    account.findViewById(R.id.familyMemberButton).performClick();
    GarveTorFamilyMembersActivity familyScreen = started(account, GarveTorFamilyMembersActivity.class).get();
    // Assumes the family fragment is the first fragment in the screen's manager; a second fragment
    // added ahead of it would make this cast fail.
    FamilyMembersFragment family = (FamilyMembersFragment) familyScreen.getSupportFragmentManager().getFragments().get(0);
    GarveTorLoginTest.settle();
    assertEquals(List.of("Turbruker", "Lillebror"), family.memberNames);

    family.getView().findViewById(R.id.addMemberButton).performClick();
    // Runs the main looper so the dialog fragment's transaction commits; without it
    // findFragmentByTag returns null.
    idle();
    NewMemberFragment add = (NewMemberFragment) familyScreen.getSupportFragmentManager().findFragmentByTag("GarvetorNewMemberDialog");
    add.nicknameField.setText("Storesøster");
    add.yearOfBirthField.setText("2010");
    // This is the dialog's own add button, found in the dialog's view, not the family fragment's
    // button clicked before.
    add.getView().findViewById(R.id.addMemberButton).performClick();
    GarveTorLoginTest.settle(); // added at the stand-in, then the members are read from it again
    assertEquals(List.of("Turbruker", "Lillebror", "Storesøster"), family.memberNames);

    ListView list = family.listView;
    // A ListView creates no child rows until it is measured and laid out, so getChildAt would
    // return null. The 1080×1920 box is tall enough for all three rows.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 1920);
    // Row 0 is "Turbruker", the first member; its delete button is invisible rather than gone.
    assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.deleteButton).getVisibility()); // the main member stays
    // Row 2 is "Storesøster", the member added above, so deleting it should restore the original
    // two-member list.
    list.getChildAt(2).findViewById(R.id.deleteButton).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    GarveTorLoginTest.settle();
    assertEquals(List.of("Turbruker", "Lillebror"), family.memberNames);
  }
}
