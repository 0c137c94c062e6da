package app.map3;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.HandlerThread;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Click listener for the copy and share buttons shown next to each coordinate row.
 *
 * | Mode  | Action |
 * |-------|--------|
 * | 0     | Copies the TextView content to the system clipboard. Shows a "Copied" Toast on API ≤ 32. |
 * | other | Starts an `ACTION_SEND` chooser with the coordinate text and a footer naming the app. |
 */
public final class ActionClickListener implements View.OnClickListener {

    /**
     * 0 copies the text. Every other value shares it.
     */
    public final int mode;
    public final TextView textView;
    public final LocationInfoFragment owner;

    public ActionClickListener(LocationInfoFragment object, TextView textView, int i) {
        this.mode = i;
        this.owner = object;
        this.textView = textView;
    }

    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        Fragment object = owner;
        TextView textView = this.textView;
        switch (mode) {
            case 0:
                String txt = textView.getText().toString();
                HandlerThread thread = LocationInfoFragment.heightThread;
                ClipboardManager manager = (ClipboardManager) object.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                String label = "";
                ClipData cData = ClipData.newPlainText(label, txt);
                manager.setPrimaryClip(cData);
                // From API 33 the system shows its own confirmation when the clipboard changes.
                // The toast is kept only for older versions.
                if (Build.VERSION.SDK_INT <= 32) {
                    Context context = object.getContext();
                    CharSequence msg = "Copied";
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
                break;
            // Mode 1 and any unrecognised mode both fall through to sharing.
            case 1:
            default:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                // The shared text is the coordinate, a blank line, then a fixed footer line.
                intent.putExtra("android.intent.extra.TEXT", textView.getText().toString() + "\n\nPosisjon delt fra appen Norgeskart friluftsliv");
                intent.setType("text/plain");
                // A null title leaves the chooser with the system's default title.
                object.startActivity(Intent.createChooser(intent, (CharSequence) null));
        }
    }
}
