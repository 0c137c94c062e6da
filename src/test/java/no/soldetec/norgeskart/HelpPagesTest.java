/*
 * Checks two web views. The help panel opened from the drawer must have loaded the help index
 * address. The privacy policy, found by title among the settings rows, must open an HTML activity
 * whose loaded data decodes to the policy heading. Then that page's web view client is asked
 * directly for a picture under the app asset address and must answer with an image from the
 * assets. The get helper builds the minimal request that call needs.
 */
package no.soldetec.norgeskart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import info.HelpFragment;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import no.soldetec.ui.activities.HtmlActivity;
import no.soldetec.ui.activities.settings.SettingsListActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drawer's help shows the help pages; an HTML page of the settings shows its text and the app's own pictures. */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void helpAndThePrivacyPageShowTheirContent() throws Exception {
    MapActivity map = DrawerTest.tap("Help");
    HelpFragment help = (HelpFragment) map.getSupportFragmentManager().findFragmentByTag("HelpFragment");
    assertEquals("https://services.example/help/index.html", shadowOf(help.webView).getLastLoadedUrl());

    // Built directly from an explicit intent, so its settings list is at hand without going
    // through the drawer.
    SettingsListActivity settings = Robolectric.buildActivity(SettingsListActivity.class, new android.content.Intent(map, SettingsListActivity.class)).setup().get();
    ListView rows = settings.findViewById(android.R.id.list);
    int privacy = 0;
    // The loop has no upper bound, so it relies on a row titled "Privacy policy" being in the
    // list.
    while (!"Privacy policy".equals(((list.SettingsItem) rows.getItemAtPosition(privacy)).title)) {
      privacy++;
    }
    // The click only starts an activity; the next line takes that intent from the shadow and
    // builds HtmlActivity from it.
    rows.performItemClick(null, privacy, privacy);
    HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    WebView web = page.htmlFragment.webView;
    // The page was loaded as Base64-encoded data, so it is decoded to UTF-8 text before the
    // heading is checked.
    String shown = new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
    assertTrue(shown, shown.startsWith("<h3>Privacy policy</h3>"));

    // The page's pictures under the app's asset address come from the app's assets.
    WebViewClient client = shadowOf(web).getWebViewClient();
    WebResourceResponse picture = client.shouldInterceptRequest(web, get("https://appassets.androidplatform.net/assets/legends/legend_avalanche.png"));
    assertEquals("image/png", picture.getMimeType());
    try (InputStream in = picture.getData()) {
      // Reading the stream's first byte shows the response carries the asset's content and not an
      // empty body.
      assertEquals(0x89, in.read());
    }
  }

  /**
   * Answers the given URL and fixed values for the rest: a plain GET with no gesture, not for the
   * main frame, no redirect and no headers.
   */
  private static WebResourceRequest get(String url) {
    return new WebResourceRequest() {
      @Override public Uri getUrl() { return Uri.parse(url); }
      @Override public boolean isForMainFrame() { return false; }
      @Override public boolean isRedirect() { return false; }
      @Override public boolean hasGesture() { return false; }
      @Override public String getMethod() { return "GET"; }
      @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
    };
  }
}
