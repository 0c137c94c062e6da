/*
 * Lets the user pick a help topic from a list. newInstance splits a Helpfilelist into parallel
 * title and file-name arrays and stores them in the arguments. onCreateDialog reads them back into
 * the fields and builds the list with a cancel button. Item picks go to a b_2 created with this
 * dialog and 22.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import app.selection.AlertDialogBuilder;
import app.selection.AlertDialogWrapper;
import com.google.android.material.bottomappbar.b_2;
import no.soldetec.data.model.metadata.helpfiles.HelpfileEntry;
import no.soldetec.data.model.metadata.helpfiles.Helpfilelist;
import no.soldetec.norgeskart.R;

public class HelpFileDialog extends DialogFragment {

    public String[] files;
    public String[] titles;

    public static HelpFileDialog newInstance(Helpfilelist hfl) {
        // Extract list of titles and list of file-names
        ArrayList<HelpfileEntry> helpfiles = hfl.getEntries();
        String[] titles = new String[helpfiles.size()];
        // Both arrays share indexes, so files[i] is the file for titles[i]. An empty list gives
        // empty arrays and a dialog without items.
        String[] files = new String[helpfiles.size()];

        for (int i = 0; i < titles.length; i++) {
            HelpfileEntry entry = helpfiles.get(i);
            titles[i] = entry.getText();
            files[i] = entry.getFile();
        }

        Bundle args = new Bundle();
        args.putStringArray("titles", titles);
        args.putStringArray("files", files);

        HelpFileDialog dialog = new HelpFileDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The arrays are read from the arguments rather than from newInstance's locals. This way
        // they come back when the framework recreates the fragment from its saved arguments.
        titles = getArguments().getStringArray("titles");
        files = getArguments().getStringArray("files");

        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.titleText = "Velg hjelp";
        builder.items(titles);
        builder.negativeText(R.string.cancel);
        builder.itemsCallback(new b_2(this, 22));

        return new AlertDialogWrapper(builder);
    }
}
