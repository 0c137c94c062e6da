/*
 * Makes Glide fetch URL images through OkHttp, using a client that LoginUtility builds from the
 * service registry's syncState. Glide calls registerComponents when it initialises, and syncState
 * is read at that moment.
 */
package no.soldetec.norgeskart;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;

import no.soldetec.data.source.adaptive.LoginUtility;

import okhttp3.OkHttpClient;

import com.bumptech.glide.module.AppGlideModule;

public class MyGlideModule extends AppGlideModule {

  @Override
  public final void registerComponents(Context context, Glide glide, Registry registry) {
      OkHttpClient client;

      // Devices up to API 25 get their client from createClient with the extra arguments 10 and
      // true; newer devices use getClient.
      if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N_MR1) {
          client = LoginUtility.createClient(no.soldetec.ApplicationController.instance.getServiceRegistry().syncState, 10, true);
      } else {
          client = LoginUtility.getClient(no.soldetec.ApplicationController.instance.getServiceRegistry().syncState);
      }
      OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(client);

      // replace removes Glide's default GlideUrl-to-InputStream loaders and uses only the OkHttp
      // factory for that pair.
      registry.replace(GlideUrl.class, InputStream.class, factory);
  }

  @Override
  public final boolean isManifestParsingEnabled() {
      // Components are registered in code above; no manifest modules are read.
      return false;
  }
}
