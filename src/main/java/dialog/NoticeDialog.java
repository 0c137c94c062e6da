package dialog;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog that shows a notice and is closed by its button through ClickAction kind 16, which
 * dismisses it.
 */
public class NoticeDialog extends DialogFragment {
}
