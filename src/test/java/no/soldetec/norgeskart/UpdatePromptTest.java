package no.soldetec.norgeskart;

import org.junit.After;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.callback2.StandIns;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * At start the app reads the newest version from the organisation service's appinfo.json (the
 * stand-in offers versionCode 2, newer than this build's 1) and offers the update. Play Core's own
 * update check fails here (ERROR_PLAY_STORE_NOT_FOUND: there is no Play Store), so it adds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  private MapActivity map;
  private Dialog prompt;

  @Before
  public void startAndWaitForThePrompt() throws Exception {
    StandIns.start();
    map = Robolectric.buildActivity(MapActivity.class).setup().get();
    // The version check finishes off the main thread, so each round first runs what it posted to
    // the main looper and then sleeps 100 ms; 100 rounds give it about ten seconds before the
    // assertion fails.
    for (int i = 0; i < 100 && prompt == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      for (Dialog d : ShadowDialog.getShownDialogs()) {
        // A dialog counts only while showing, only if it belongs to this test's activity, and only
        // if a visible text view in it shows the new-version title.
        if (d.isShowing() && ownedByMap(d) && showing(d.getWindow().getDecorView(), map.getString(R.string.new_version_available)) != null) {
          prompt = d;
        }
      }
      if (prompt == null) {
        Thread.sleep(100);
      }
    }
    assertNotNull(prompt);
  }

  @Test
  public void upgradeNowOpensTheStore() {
    tap(map.getString(R.string.upgrade_now));
    Intent store = shadowOf(map).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    // A market: link is what the store is opened with; no Play Store is resolved here, so the test
    // checks only the intent.
    assertEquals("market", store.getData().getScheme());
  }

  @Test
  public void notNowRemembersTheOfferedVersion() {
    tap(map.getString(R.string.not_now));
    assertFalse(prompt.isShowing());
    // After declining, the offered versionCode (2) is stored, so the same version is not offered
    // again; -1 is just the default when nothing was stored.
    assertEquals(2, android.preference.PreferenceManager.getDefaultSharedPreferences(map).getInt("userInformedAppVersion", -1));
  }

  @Test
  public void backClosesTheOfferThatIsNotForced() {
    prompt.onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(prompt.isShowing());
  }

  /** An earlier test's start may still post its own prompt; only this test's activity's counts. */
  private boolean ownedByMap(Dialog d) {
    Context c = d.getContext();
    // A dialog's context may wrap the activity in one or more ContextWrappers, so base contexts
    // are followed until the activity or a non-wrapper is reached.
    while (c != map && c instanceof ContextWrapper) {
      c = ((ContextWrapper) c).getBaseContext();
    }
    return c == map;
  }

  private void tap(String button) {
    showing(prompt.getWindow().getDecorView(), button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Depth-first search of the dialog's views: the first visible TextView whose text equals the
   * given string, or null.
   */
  private static View showing(View v, String text) {
    if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) v).getText())) {
      return v;
    }
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      View found = showing(((ViewGroup) v).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
