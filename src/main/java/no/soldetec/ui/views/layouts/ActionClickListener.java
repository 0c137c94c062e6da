package no.soldetec.ui.views.layouts;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import app.dialog.HelpFileDialog;
import app.selection.AlertDialogBuilder;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.registration.RegistrationFragment;
import registration.rows.FieldRow;
import registration.rows.MultiSelectRow;
import registration.rows.PlaceholderRow;
import registration.rows.RegistrationRow;
import registration.rows.SpinnerRow;

/**
 * Clicks on the parts of a registration row. kind 0 shows the help of the row's field, 4 opens
 * the choices of a multi-select row and 7 those of a spinner row (both through the overlay above
 * the spinner, after the input focus of the other rows is cleared).
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final FieldRow row;

    public ActionClickListener(FieldRow row) {
        this(row, 0);
    }

    public ActionClickListener(FieldRow row, int kind) {
        this.row = row;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 4: {
                MultiSelectRow multiSelectRow = (MultiSelectRow) row;
                multiSelectRow.fragment.updateFieldWidgets();
                multiSelectRow.spinner.performClick();
                break;
            }
            case 7: {
                SpinnerRow spinnerRow = (SpinnerRow) row;
                spinnerRow.fragment.updateFieldWidgets();
                spinnerRow.spinnerView.performClick();
                break;
            }
            default:
                showHelp(view.getContext());
        }
    }

    /**
     * A field with a help file opens it ("helpfiles:<list>" as a list of help files, else a file
     * under the app's external files directory); otherwise its description is shown in a dialog.
     */
    private void showHelp(Context context) {
        Field field = row.getField();
        RegistrationFragment fragment = row instanceof RegistrationRow ? ((RegistrationRow) row).fragment : ((PlaceholderRow) row).fragment;
        String helpFile = field.getHelpFile();
        if (helpFile == null) {
            AlertDialogBuilder builder = new AlertDialogBuilder(context);
            builder.title = field.getTitle();
            builder.content(field.getDescription());
            builder.positiveText(R.string.ok);
            builder.show();
        } else if (helpFile.contains("helpfiles:")) {
            HelpFileDialog.newInstance(MetadataModel.getHelpfilelist(helpFile.substring(helpFile.indexOf(':') + 1)))
                    .show(fragment.getActivity().getSupportFragmentManager(), "HelpListDialogFragment");
        } else {
            File file = new File(context.getExternalFilesDir(null), helpFile);
            if (!file.exists()) {
                Toast.makeText(context, context.getString(R.string.help_file_not_found, file.getAbsolutePath()), Toast.LENGTH_LONG).show();
                return;
            }
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, extension.equals("pdf") ? "application/pdf" : "image/" + extension);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
