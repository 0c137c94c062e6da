package app.dravetra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Objects;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import app.track.BaseTrack;
import geo.utm.Ellipsoid;
import h9.KmlHandler;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

/**
 * App-wide helpers: opening screens (in the map's side panel or as an activity), network state,
 * media files and bitmaps, KML parsing, purchase signatures and a few numeric helpers.
 */
public final class AppUtil {

    /** The app's licence key for purchase signatures (Base64 X.509); not filled in. */
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    private AppUtil() {
    }

    // ---- screens -------------------------------------------------------------------------

    /**
     * Opens {@code fragmentClass} in the host's side panel (R.id.rightPanelContent) when asked to
     * and the host has that panel, with the intent's extras as arguments; otherwise starts the
     * intent's activity for result {@code requestCode}.
     */
    public static void openFragmentInPanel(Activity activity, Class<?> fragmentClass, Intent intent, int requestCode, boolean inPanel) {
        if (inPanel && activity instanceof FragmentActivity && activity.findViewById(R.id.rightPanelContent) != null) {
            try {
                Fragment fragment = (Fragment) fragmentClass.getDeclaredConstructor().newInstance();
                Bundle args = intent.getExtras();
                fragment.setArguments(args != null ? args : new Bundle());
                ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.rightPanelContent, fragment, fragmentClass.getSimpleName())
                        .addToBackStack(fragmentClass.getSimpleName())
                        .commit();
                activity.findViewById(R.id.rightPanel).setVisibility(View.VISIBLE);
                return;
            } catch (ReflectiveOperationException e) {
                Log.e("AppUtil", "Could not open " + fragmentClass.getName() + " in the panel", e);
            }
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** The FragmentActivity that {@code view} is shown in, or null. */
    public static FragmentActivity findFragmentActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Whether the screen is a tablet's (large or bigger). */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Dismisses a dialog that is showing; a window that is already gone is ignored. */
    public static void dismissSafely(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.w("AppUtil", "Dialog window already gone", e);
            }
        }
    }

    /** Same as {@link #dismissSafely(Dialog)}. */
    public static void dismissDialog(Dialog dialog) {
        dismissSafely(dialog);
    }

    // ---- app state -------------------------------------------------------------------------

    public static boolean isDebuggable() {
        return (ApplicationController.instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Same as {@link #isDebuggable()}. */
    public static boolean isDebug() {
        return isDebuggable();
    }

    /** Extended (developer) mode, with extra tools such as clearing a drawn track: debuggable builds. */
    public static boolean isExtendedModeEnabled() {
        return isDebuggable();
    }

    // ---- network -------------------------------------------------------------------------

    private static NetworkCapabilities activeCapabilities() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationController.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        Network network = cm.getActiveNetwork();
        return network == null ? null : cm.getNetworkCapabilities(network);
    }

    /** Whether the active network is connected. */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationController.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Same as {@link #isNetworkConnected()}. */
    public static boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    /** Same as {@link #isNetworkConnected()}. */
    public static boolean isOnline() {
        return isNetworkConnected();
    }

    /** Same as {@link #isNetworkConnected()}. */
    public static boolean hasNetworkConnection() {
        return isNetworkConnected();
    }

    /** Whether the active network is connected or about to be. */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnectingOrConnected() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationController.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /** Whether the active connection is Wi-Fi (or Ethernet). */
    public static boolean isWifiConnected() {
        NetworkCapabilities caps = activeCapabilities();
        return caps != null && isNetworkConnected()
                && (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }

    /**
     * The speed of the active connection: 0 none, 1 slow (below 150 kbit/s down), 2 medium
     * (below 2 Mbit/s), 3 fast.
     */
    public static int getConnectionSpeedTier() {
        NetworkCapabilities caps = activeCapabilities();
        if (caps == null || !isNetworkConnected()) {
            return 0;
        }
        int kbps = caps.getLinkDownstreamBandwidthKbps();
        if (kbps <= 0) {
            // No estimate: a connection that reaches the internet counts as fast
            return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ? 3 : 1;
        }
        return kbps < 150 ? 1 : (kbps < 2000 ? 2 : 3);
    }

    /**
     * The callers read this as "the connection is good enough to use": true for a connected
     * network above the slow tier. Download loops wait while it is false.
     */
    public static boolean isSlowConnection() {
        return getConnectionSpeedTier() >= 2;
    }

    // ---- media files and bitmaps ----------------------------------------------------------

    /**
     * The file name (with extension) of the media file stored under the bare name {@code name}
     * in the app's images folder; the name itself when there is no such file, null without
     * external storage.
     */
    public static String findMediaPath(String name) {
        File filesDir = ApplicationController.instance.getApplicationContext().getExternalFilesDir(null);
        if (filesDir == null) {
            return null;
        }
        File[] files = new File(filesDir, "images").listFiles();
        if (files != null) {
            String prefix = name + ".";
            for (File file : files) {
                if (file.getName().startsWith(prefix)) {
                    return file.getName();
                }
            }
        }
        return name;
    }

    /** Decodes the image file at {@code path}, subsampled to about {@code width} x {@code height}. */
    public static Bitmap decodeScaledBitmap(int width, int height, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes the image at {@code path}: an asset of the app when {@code fromAssets}, else a file. */
    public static Bitmap loadBitmap(Context context, String path, boolean fromAssets) {
        try (InputStream in = fromAssets ? context.getAssets().open(path) : new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e("AppUtil", "Could not load image " + path, e);
            return null;
        }
    }

    /**
     * Downloads the image at {@code url} in the background, stores it as PNG in
     * {@code destFile} and shows it in {@code imageView}; then runs {@code observer} when it is a
     * Runnable. {@code options}, when BitmapFactory.Options, are used for decoding.
     */
    public static void loadThumbnail(final Object observer, final Context context, final String url, final ImageView imageView, final File destFile, final Object options) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in, null, options instanceof BitmapFactory.Options ? (BitmapFactory.Options) options : null);
                if (bitmap != null && destFile != null) {
                    File dir = destFile.getParentFile();
                    if (dir != null) {
                        dir.mkdirs();
                    }
                    try (FileOutputStream out = new FileOutputStream(destFile)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                }
            } catch (IOException e) {
                Log.e("AppUtil", "Could not load image from " + url, e);
            }
            final Bitmap result = bitmap;
            main.post(() -> {
                if (result != null && imageView != null) {
                    imageView.setImageBitmap(result);
                }
                if (observer instanceof Runnable) {
                    ((Runnable) observer).run();
                }
            });
        }, "thumbnail").start();
    }

    /** The drawable as a bitmap, or null when it has no size. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    // ---- KML -------------------------------------------------------------------------------

    private static boolean parse(InputStream in, DefaultHandler handler) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            try {
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // The parser has no such features
            }
            reader.setContentHandler(handler);
            reader.parse(new InputSource(new InputStreamReader(in)));
            return true;
        } catch (org.xml.sax.SAXParseException e) {
            Log.e("AppUtil", "Error during parsing of KML", e);
            return false;
        } catch (org.xml.sax.SAXException e) {
            // A handler that has read what it needs stops the parse so (KmlNameHandler, after the name).
            return true;
        } catch (Exception e) {
            Log.e("AppUtil", "Error during parsing of KML", e);
            return false;
        }
    }

    /** Parses the KML file with {@code handler}; returns the handler, or null when it failed. */
    public static DefaultHandler parseKmlFile(File file, DefaultHandler handler) {
        try (InputStream in = new FileInputStream(file)) {
            return parse(in, handler) ? handler : null;
        } catch (IOException e) {
            Log.e("AppUtil", "Could not read " + file, e);
            return null;
        }
    }

    /** The track of a directions KML, its points in category {@code category}; null on failure. */
    public static BaseTrack parseDirectionsKml(InputStream in, String category) {
        KmlHandler handler = new KmlHandler(category);
        return parse(in, handler) ? handler.result : null;
    }

    // ---- purchase signatures --------------------------------------------------------------

    /** The app's public key for purchase signatures. */
    public static PublicKey createPublicKey() throws IOException {
        try {
            byte[] decoded = Base64.decode(BASE64_PUBLIC_KEY, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));
        } catch (Exception e) {
            throw new IOException("Invalid public key", e);
        }
    }

    /** Whether {@code signature} (Base64) is a valid SHA1withRSA signature of {@code data}. */
    public static boolean verifySignature(PublicKey key, String data, String signature) {
        try {
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(data.getBytes());
            return verifier.verify(signatureBytes);
        } catch (Exception e) {
            Log.e("AppUtil", "Signature verification failed", e);
            return false;
        }
    }

    // ---- numbers ---------------------------------------------------------------------------

    /** -1, 0 or 1 by the sign of {@code value}. */
    public static int signum(double value) {
        return value > 0.0D ? 1 : (value < 0.0D ? -1 : 0);
    }

    /** Whether both are null or equal. */
    public static boolean equalsNullSafe(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** Fails: this point is never reached. */
    public static void failUnreachable(Object value) {
        throw new AssertionError(value);
    }

    /**
     * Exact sum of two doubles: the rounded sum in {@code result.semiMajorAxis} and its rounding
     * error in {@code result.eccentricitySq}.
     */
    public static void setTwoSum(Ellipsoid result, double u, double v) {
        double s = u + v;
        double up = s - v;
        double vpp = s - up;
        up -= u;
        vpp -= v;
        result.semiMajorAxis = s;
        result.eccentricitySq = -(up + vpp);
    }

    /** A longitude in degrees reduced to [-180, 180]. */
    public static double normalizeLongitude(double x) {
        double y = Math.IEEEremainder(x, 360.0D);
        return Math.abs(y) == 180.0D ? Math.copySign(180.0D, x) : y;
    }

    /**
     * The exact difference {@code y - x} of two longitudes, reduced to [-180, 180]: the value in
     * {@code result.semiMajorAxis}, its rounding error in {@code result.eccentricitySq}.
     */
    public static void normalizePoint(Ellipsoid result, double x, double y) {
        setTwoSum(result, Math.IEEEremainder(-x, 360.0D), Math.IEEEremainder(y, 360.0D));
        setTwoSum(result, Math.IEEEremainder(result.semiMajorAxis, 360.0D), result.eccentricitySq);
        double d = result.semiMajorAxis;
        if (d == 0.0D || Math.abs(d) == 180.0D) {
            result.semiMajorAxis = Math.copySign(d, result.eccentricitySq == 0.0D ? y - x : -result.eccentricitySq);
        }
    }
}
