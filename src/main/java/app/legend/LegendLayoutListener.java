package app.legend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.io.InputStream;

import app.map3.LegendFragment;

/**
 * Fills the legend images of a LegendFragment once the first image has its width: each legend
 * (an asset path such as "legends/legend_avalanche.png", or a downloaded file's absolute path) is
 * cut into an upper and a lower half, shown in the legend's first and second row, each half
 * scaled to the width its image view got.
 */
public final class LegendLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final LegendFragment fragment;
    public boolean loaded = false;

    public LegendLayoutListener(LegendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalLayout() {
        if (loaded || fragment.getActivity() == null || fragment.legendImagePaths == null)
            return;
        if (((ImageView) fragment.firstImages.get(0)).getWidth() <= 0)
            return;
        loaded = true;
        for (int index = 0; index < fragment.firstImages.size() && index < fragment.legendImagePaths.size(); index++) {
            showHalves(fragment.getActivity(), (String) fragment.legendImagePaths.get(index),
                    (ImageView) fragment.firstImages.get(index), (ImageView) fragment.secondImages.get(index));
        }
    }

    /**
     * Shows the upper half of the legend image at path in first and the lower half in second.
     * Returns false when the image cannot be read.
     */
    public static boolean showHalves(Context context, String path, ImageView first, ImageView second) {
        Bitmap legend = load(context, path);
        if (legend == null)
            return false;
        int half = legend.getHeight() / 2;
        show(first, Bitmap.createBitmap(legend, 0, 0, legend.getWidth(), Math.max(half, 1)));
        if (half > 0)
            show(second, Bitmap.createBitmap(legend, 0, half, legend.getWidth(), legend.getHeight() - half));
        return true;
    }

    /** The image scaled to the width the view was laid out with, keeping its aspect ratio. */
    private static void show(ImageView view, Bitmap part) {
        int width = view.getWidth();
        if (width > 0 && width != part.getWidth()) {
            int height = Math.max(1, Math.round(part.getHeight() * (width / (float) part.getWidth())));
            part = Bitmap.createScaledBitmap(part, width, height, true);
        }
        view.setImageBitmap(part);
    }

    private static Bitmap load(Context context, String path) {
        if (path == null)
            return null;
        if (path.startsWith("/"))
            return BitmapFactory.decodeFile(path);
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("LegendLayoutListener", "No legend image " + path, e);
            return null;
        }
    }
}
