/*
 * Adjusts WebView behavior according to mode. Mode 0 shows load errors as a toast on the activity
 * held in config and loads every link in the same view. Mode 1 serves requests from the app's
 * assets, matching each URL against the rules of the AssetRegistry held in config. Any other mode
 * keeps the default WebViewClient behavior.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import app.webview.AssetLoader;
import app.webview.AssetPathHandler;
import app.webview.AssetRegistry;
import app.webview.AssetRule;

public final class WebViewRequestClient extends WebViewClient {

   public final int mode;

   public final Object extra;

   /**
    * This holds the Activity in mode 0 and the AssetRegistry in mode 1. It is cast without a
    * check, so a value of another type throws ClassCastException.
    */
   public final Object config;


   public WebViewRequestClient(int mode, Object extra, Object config) {
      this.mode = mode;
      this.extra = extra;
      this.config = config;
   }

   @Override
   public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      switch(this.mode) {
      case 0:
         Toast.makeText((Activity)this.config, "Oh no! " + description, Toast.LENGTH_SHORT).show();
         break;
      default:
         super.onReceivedError(view, errorCode, description, failingUrl);
      }

   }

   @Override
   public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      switch(this.mode) {
      case 1: {
         AssetRegistry registry = (AssetRegistry)this.config;
         Uri url = request.getUrl();
         Iterator iterator = registry.rules.iterator();
         WebResourceResponse response;
         String prefix;
         AssetPathHandler handler;

         // find the first rule whose scheme, authority and path prefix match the request
         do {
            boolean hasNext = iterator.hasNext();
            response = null;
            if(!hasNext) {
               // When no rule matches, null is returned and the WebView loads the URL itself.
               return response;
            }

            AssetRule rule = (AssetRule)iterator.next();
            boolean isHttp = url.getScheme().equals("http");
            prefix = rule.path;
            if(isHttp && !rule.httpEnabled || !url.getScheme().equals("http") && !url.getScheme().equals("https")
                  || !url.getAuthority().equals(rule.authority) || !url.getPath().startsWith(prefix)) {
               handler = null;
            } else {
               handler = rule.handler;
            }
         } while(handler == null);

         // replaceFirst treats the prefix as a regular expression and removes its first match, so
         // /assets/img/a.png with prefix /assets/ leaves img/a.png.
         String assetPath = url.getPath().replaceFirst(prefix, "");
         try {
            AssetLoader loader = handler.assetLoader;
            String relativePath;
            // A single leading slash is stripped, but a lone "/" stays as it is because its length
            // is 1.
            if(assetPath.length() > 1 && assetPath.charAt(0) == '/') {
               relativePath = assetPath.substring(1);
            } else {
               relativePath = assetPath;
            }

            InputStream stream = loader.context.getAssets().open(relativePath, AssetManager.ACCESS_STREAMING);
            // Files ending in .svgz are decompressed while they are read, and the MIME type is
            // guessed from the path.
            InputStream input = relativePath.endsWith(".svgz") ? new GZIPInputStream(stream) : stream;
            String mimeType = AssetLoader.guessMimeType(assetPath);
            response = new WebResourceResponse(mimeType, null, input);
         } catch (IOException e) {
            Log.e("WebViewAssetLoader", "Error opening asset path: " + assetPath, e);
            // An unreadable asset returns a response with no type or body instead of null, so the
            // WebView does not load the URL itself.
            response = new WebResourceResponse(null, null, null);
         }

         return response;
      }
      default:
         return super.shouldInterceptRequest(view, request);
      }
   }

   @Override
   public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      switch(this.mode) {
      case 0:
         // Loading the URL here and returning true keeps every link inside this WebView.
         view.loadUrl(url);
         return true;
      default:
         return super.shouldOverrideUrlLoading(view, url);
      }
   }
}
