package no.soldetec.norgeskart;

import android.content.Context;

import com.bumptech.glide.b_2;
import com.bumptech.glide.i_2;

import no.soldetec.data.source.adaptive.LoginUtility;

import rb.w_2;

import w2.a_2;

public class MyGlideModule extends a_2 {

  @Override
  public final void C(Context context, b_2 glide, i_2 registry) {
      w_2 client;
      // API 25 (Android 7.1) and below build a client with createClient(source, 10, true); later
      // versions use the one from getClient.
      if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N_MR1) {
          client = LoginUtility.createClient(no.soldetec.ApplicationController.instance.getServiceRegistry().adaptiveSource, 10, true);
      } else {
          client = LoginUtility.getClient(no.soldetec.ApplicationController.instance.getServiceRegistry().adaptiveSource);
      }
      h2.b_2 factory = new h2.b_2(client);

      registry.l(factory);
  }

  @Override
  public final void I() {
      throw null;
  }
}
