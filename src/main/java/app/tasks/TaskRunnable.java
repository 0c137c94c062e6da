package app.tasks;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posted by LegendConfigTask on its loader thread (mode 2): fetches a GetLegendGraphic image,
 * the legend url with the layer names appended, into the legend file. A failed download leaves
 * no file, so the legend is asked for again the next time the configuration loads.
 */
public final class TaskRunnable implements Runnable {
    public final Object task;
    public final File file;
    public final String url;
    public final String layers;
    public final int mode;

    public TaskRunnable(Object task, File file, String url, String layers, int mode) {
        this.task = task;
        this.file = file;
        this.url = url;
        this.layers = layers;
        this.mode = mode;
    }

    @Override
    public final void run() {
        File partial = new File(file.getAbsolutePath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url + layers).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != 200) {
                Log.e("TaskRunnable", "Legend download failed with " + connection.getResponseCode() + " for " + url + layers);
                return;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
            }
            if (!partial.renameTo(file))
                partial.delete();
        } catch (Exception e) {
            Log.e("TaskRunnable", "Legend download failed for " + url + layers, e);
            partial.delete();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
