/*
 * Performs one of four click actions on a registration screen, chosen by kind: asking to cancel,
 * opening the form's help, or moving from the current registration to a related one described by
 * nextFormHint or prevFormHint. For the related-registration actions, the other record is found
 * through the hint's DAO. The current registration is closed and the other is opened by id through
 * RegistrationsModel. whereEquals builds the SQL equality used for those lookups.
 */
package app.registration;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.internal.OwnerDialogCallback;
import com.google.android.material.navigation.j_2;

import java.io.File;

import app.dialog.HelpFileDialog;
import app.selection.AlertDialogBuilder;
import app.storage2.RegistrationsDao;
import util.ListUtils;
import registration.RegistrationsModel;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.registration.RegistrationFragment;

public final class RegistrationClickListener implements View.OnClickListener {
    /**
     * 0 asks to cancel, 1 opens help, 2 uses the next hint, and any other value uses the previous
     * hint. The constructors set it, and it is not final, so it can change after construction.
     */
    public int kind;
    public final RegistrationFragment fragment;

    /**
     * With no marker, the listener asks to cancel the registration.
     */
    public RegistrationClickListener(RegistrationFragment fragment) {
        this(fragment, 0);
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        RegistrationFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                fragment.confirmCancel();
                return;
            case 1: {
                // show the form's help file, either as a list of help files or as a document
                String helpFile = fragment.form.getHelpFile();
                // A value such as "helpfiles:list" passes the text after the first colon, here
                // "list", to getHelpfilelist and shows the result as a list dialog. Any other
                // value is a file name under the app's external files directory.
                if (helpFile.contains("helpfiles:")) {
                    HelpFileDialog.newInstance(MetadataModel.getHelpfilelist(helpFile.substring(helpFile.indexOf(':') + 1)))
                            .show(fragment.getActivity().getSupportFragmentManager(), "HelpListDialogFragment");
                } else {
                    File file = new File(ApplicationController.instance.getApplicationContext().getExternalFilesDir(null),
                            helpFile);
                    if (file.exists()) {
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= 24) {
                            uri = FileProvider.getUriForFile(ApplicationController.instance.getApplicationContext(),
                                    ApplicationController.instance.getApplicationContext().getPackageName() + ".provider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The type comes from the text after the last dot, lower-cased:
                        // "Guide.PDF" opens as application/pdf and "map.PNG" as image/png. A name
                        // without a dot yields the whole name as the image subtype.
                        String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
                        if (extension.equals("pdf")) {
                            intent.setDataAndType(uri, "application/pdf");
                        } else {
                            intent.setDataAndType(uri, "image/".concat(extension));
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The read grant lets the viewing app open the content URI, and NO_HISTORY
                        // keeps the viewer out of the back stack once the user leaves it.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        try {
                            fragment.getActivity().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(fragment.getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // A missing file is reported with its full absolute path.
                        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.help_file_not_found, file.getAbsolutePath()),
                                Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            case 2: {
                // open the parent registration held in nextFormHint
                FragmentActivity activity = fragment.getActivity();
                RegistrationsModel registrationsModel = ApplicationController.instance.getServiceRegistry().registrationsModel;
                // Without a next hint, the click does nothing.
                if (fragment.nextFormHint != null) {
                    RegistrationsDao registrationsDao = (RegistrationsDao) ApplicationController.instance
                            .getServiceRegistry().getProvider(fragment.nextFormHint.getTableName());
                    Field field = null;
                    // The first strategy needs the current form's fklocal field and a field of the
                    // same name in the hint form. The hint record is then the one whose field
                    // equals that value.
                    Field fklocalField = fragment.form.getFklocalField();
                    if (fklocalField != null) {
                        field = fragment.nextFormHint.getField(fragment.form.getFklocalField().getName());
                    }
                    if (field != null) {
                        Form parentForm = fragment.nextFormHint;
                        // parentForm is the same object as nextFormHint, so the id passed to
                        // editFormById is read from it after the load. The current registration is
                        // closed before the other one opens.
                        if (registrationsDao.loadRegistration(whereEquals(field.getName(), fklocalField.getValueText()), parentForm)) {
                            fragment.closeRegistration();
                            registrationsModel.editFormById(activity, fragment.nextFormHint.getTableName(),
                                    fragment.nextFormHint.getId(), false);
                        } else {
                            // When no record matches, a dialog reports the hint's title and waits
                            // for OK. It cannot be cancelled or dismissed by touching outside.
                            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.getActivity());
                            builder.content("Kunne ikke finne registrert " + fragment.nextFormHint.getTitle());
                            builder.cancelable = false;
                            builder.canceledOnTouchOutside = false;
                            builder.positiveText(R.string.ok);
                            builder.onPositive = new OwnerDialogCallback(this, 24);
                            builder.show();
                        }
                    } else {
                        // Second strategy: the hint form has an fklocal field for the current
                        // table, so the hint record is the one whose field equals the current
                        // form's id, e.g. "<field>=12" for id 12.
                        Field fklocalFieldForParentTable = fragment.nextFormHint
                                .getFklocalFieldForParentTable(fragment.form.getTableName());
                        if (fklocalFieldForParentTable != null) {
                            Form parentForm = fragment.nextFormHint;
                            if (registrationsDao.loadRegistration(
                                    fklocalFieldForParentTable.getName() + "=" + fragment.form.getId(), parentForm)) {
                                fragment.closeRegistration();
                                registrationsModel.editFormById(activity, fragment.nextFormHint.getTableName(),
                                        fragment.nextFormHint.getId(), false);
                            } else {
                                AlertDialogBuilder builder = new AlertDialogBuilder(fragment.getActivity());
                                builder.content("Kunne ikke finne registrert " + fragment.nextFormHint.getTitle());
                                builder.cancelable = false;
                                builder.canceledOnTouchOutside = false;
                                builder.positiveText(R.string.ok);
                                builder.onPositive = new j_2(this, 25);
                                builder.show();
                            }
                        } else {
                            // If neither link is found, an error is logged and nothing opens.
                            Log.e("RegistrationActivity",
                                    "Could not decide on parent schema for " + fragment.nextFormHint.getTableName());
                        }
                    }
                }
                return;
            }
            default: {
                // open the parent registration held in prevFormHint
                FragmentActivity activity = fragment.getActivity();
                RegistrationsModel registrationsModel = ApplicationController.instance.getServiceRegistry().registrationsModel;
                // Without a previous hint, the click does nothing.
                if (fragment.prevFormHint != null) {
                    RegistrationsDao registrationsDao = (RegistrationsDao) ApplicationController.instance
                            .getServiceRegistry().getProvider(fragment.prevFormHint.getTableName());
                    // When the form has an fklocal field, the parent is matched through the
                    // prevFormHint field of the same name.
                    Field fklocalField = fragment.form.getFklocalField();
                    // parentField stays null when the form has no fklocal field, which sends
                    // control to the fallback below.
                    Field parentField = fklocalField != null ? fragment.prevFormHint.getField(fklocalField.getName()) : null;
                    if (parentField != null) {
                        Form parentForm = fragment.prevFormHint;
                        // The load result is not checked here. The current registration is closed
                        // and the hint's id is opened whether or not a record matched.
                        registrationsDao.loadRegistration(whereEquals(parentField.getName(), fklocalField.getValueText()), parentForm);
                        fragment.closeRegistration();
                        registrationsModel.editFormById(activity, fragment.prevFormHint.getTableName(),
                                fragment.prevFormHint.getId(), false);
                    } else {
                        // Fallback: the current form's fklocal field for the hint's table already
                        // holds the parent id, so no lookup is made. Its value must parse as a
                        // long: "57" opens record 57, and anything else makes parseLong throw
                        // NumberFormatException.
                        Field fklocalFieldForParentTable = fragment.form
                                .getFklocalFieldForParentTable(fragment.prevFormHint.getTableName());
                        if (fklocalFieldForParentTable != null) {
                            fragment.closeRegistration();
                            registrationsModel.editFormById(activity, fragment.prevFormHint.getTableName(),
                                    Long.parseLong(fklocalFieldForParentTable.getValueText()), false);
                        } else {
                            Log.e("RegistrationActivity",
                                    "Could not decide on parent schema for " + fragment.prevFormHint.getTableName());
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * The main constructor; the other constructors pass a fixed kind.
     */
    public RegistrationClickListener(RegistrationFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    /**
     * Builds column=value for loadRegistration. A value of an optional minus, digits and an
     * optional decimal part goes in bare: ("id","-3") gives id=-3. Other values are quoted and
     * escaped by sqlEscapeString: ("name","O'Hara") gives name='O''Hara', and "1e5" is quoted too.
     * A null value gives id=null.
     */
    private static String whereEquals(String column, String value) {
        if (value == null || value.matches("-?\\d+(\\.\\d+)?")) {
            return column + "=" + value;
        }
        return column + "=" + DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * The marker is never read and only selects this overload; a ListUtils marker gives kind 2,
     * the next hint.
     */
    public RegistrationClickListener(RegistrationFragment fragment, ListUtils marker) {
        this(fragment, 2);
    }

    /**
     * An Object marker gives kind 1, help. Being the most general overload, it is chosen when the
     * marker's static type matches no other overload.
     */
    public RegistrationClickListener(RegistrationFragment fragment, Object marker) {
        this(fragment, 1);
    }

    /**
     * A ParentFormTag marker gives kind 3, which the default branch handles using the previous
     * hint.
     */
    public RegistrationClickListener(RegistrationFragment fragment, ParentFormTag marker) {
        this(fragment, 3);
    }
}
