/*
 * Passes each page load progress report of a WebView on to the activity that owns it.
 */
package app.search;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class ProgressWebChromeClient extends WebChromeClient {

   public final Activity activity;


   public ProgressWebChromeClient(Activity activity) {
      this.activity = activity;
   }

   @Override
   public final void onProgressChanged(WebView view, int progress) {
      // Progress is scaled by 100, so 50 is passed on as 5000.
      this.activity.setProgress(100 * progress);
   }
}
