package app.ui.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.SparseArray;
import android.widget.ListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Stack;

import app.filefilter.FileExtensionFilter;
import app.filelist.FileListAdapter;
import app.filelist.ParentDirectoryFile;
import no.soldetec.norgeskart.R;

/**
 * An in-app chooser for a folder (directory mode) or a file on the device's storage. A tap on a
 * folder opens it, ".." goes up; in directory mode the positive button chooses the folder shown,
 * otherwise a tap on a file chooses it. The choice goes to {@link #callback}.
 */
public final class FileChooserBuilder {
    public final Activity activity;
    public int titleResId;
    public int positiveResId;
    public int negativeResId;
    public FileChooserCallback callback;
    public boolean directoryMode;
    public File currentDirectory;
    public final FileExtensionFilter filter = new FileExtensionFilter();
    public AlertDialog dialog;
    public FileListAdapter adapter;

    public FileChooserBuilder(Activity activity) {
        this.activity = activity;
        this.currentDirectory = Environment.getExternalStorageDirectory();
    }

    /** Only folders are listed, and the folder shown is what is chosen. */
    public void setDirectoryMode() {
        directoryMode = true;
        filter.directoriesOnly = true;
    }

    /** The folder the chooser opens in; a file's own folder when the path is a file. */
    public void setInitialPath(String path) {
        File file = new File(path);
        currentDirectory = file.isDirectory() ? file : (file.getParentFile() != null ? file.getParentFile() : file);
    }

    public AlertDialog build() {
        adapter = new FileListAdapter(activity, R.layout.list_item_file_tracks, R.id.text, new ArrayList());
        adapter.fileIcon = activity.getResources().getDrawable(android.R.drawable.ic_menu_agenda, null);
        adapter.folderIcon = activity.getResources().getDrawable(android.R.drawable.ic_menu_more, null);
        adapter.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        adapter.selectionMap = new SparseArray();
        adapter.history = new Stack();
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File file = (File) adapter.getItem(position);
            if (file.isDirectory()) {
                showDirectory(file instanceof ParentDirectoryFile ? currentDirectory.getParentFile() : file);
            } else if (!directoryMode) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onFileChosen(this, file);
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (titleResId != 0) {
            builder.setTitle(titleResId);
        }
        builder.setView(list);
        if (directoryMode && positiveResId != 0) {
            builder.setPositiveButton(positiveResId, (DialogInterface d, int which) -> {
                if (callback != null) {
                    callback.onFileChosen(this, currentDirectory);
                }
            });
        }
        if (negativeResId != 0) {
            builder.setNegativeButton(negativeResId, null);
        }
        dialog = builder.create();
        showDirectory(currentDirectory);
        return dialog;
    }

    public void show() {
        if (dialog == null) {
            build();
        }
        dialog.show();
    }

    /** Lists the folder: ".." first (unless at the top), then folders and files by name. */
    public void showDirectory(File directory) {
        if (directory == null) {
            return;
        }
        currentDirectory = directory;
        adapter.clear();
        if (directory.getParentFile() != null) {
            adapter.add(new ParentDirectoryFile(directory.getParent(), ".."));
        }
        File[] files = directory.listFiles(filter);
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            adapter.addAll((Object[]) files);
        }
        adapter.notifyDataSetChanged();
        if (dialog != null) {
            dialog.setTitle(titleResId != 0 ? activity.getString(titleResId) + "\n" + directory.getPath() : directory.getPath());
        }
    }
}
