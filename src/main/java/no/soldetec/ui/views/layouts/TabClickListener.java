/*
 * One click listener class serves several widgets and chooses its behavior by an integer type
 * fixed at construction. The typed constructors set 0 for tabs, 1 for map selection, 5 for
 * registration rows and 6 for placeholder rows. The general constructor takes the others: 2 for
 * the bottom sheet, 3 for the opacity view, 4 for the multi-select row, and any other value for a
 * spinner row. A help-file click either opens a dialog listing several help files or hands one
 * file in app storage to an external viewer.
 */
package no.soldetec.ui.views.layouts;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import app.dialog.DialogButtonListener;
import app.dialog.HelpFileDialog;
import app.dialog.SubscriptionDialog;

import registration.rows.MultiSelectRow;
import registration.rows.PlaceholderRow;
import registration.rows.RegistrationRow;
import registration.rows.SpinnerRow;

import util.StringUtils;

import java.io.File;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.views.map.MapSelectionView;
import no.soldetec.ui.views.map.MapSelectorBottomSheet;
import no.soldetec.ui.views.map.OpacityView;

public final class TabClickListener implements View.OnClickListener {
    public final ViewGroup target;
    public int type;

    public TabClickListener(SlidingTabLayout target) {
        this(target, 0);
    }

    public TabClickListener(MapSelectionView target) {
        this(target, 1);
    }

    /**
     * The type must match the target's class, because onClick casts target to the class tied to
     * that type.
     */
    public TabClickListener(ViewGroup target, int type) {
        this.type = type;
        this.target = target;
    }

    public TabClickListener(RegistrationRow target) {
        this(target, 5);
    }

    public TabClickListener(PlaceholderRow target) {
        this(target, 6);
    }

    @Override
    public final void onClick(View v) {
        int i;
        switch (this.type) {
            case 0: {
                // Select the page of the clicked tab
                for (i = 0; ; i++) {
                    SlidingTabLayout tabLayout = (SlidingTabLayout) target;
                    if (i >= tabLayout.tabStrip.getChildCount()) {
                        return;
                    }
                    if (v == tabLayout.tabStrip.getChildAt(i)) {
                        tabLayout.viewPager.setCurrentItem(i);
                        return;
                    }
                }
            }
            case 1: {
                MapSelectionView mapSelectionView = (MapSelectionView) target;
                // Flips between compact and full display and redraws the current form with its
                // current record.
                mapSelectionView.compact = !mapSelectionView.compact;
                mapSelectionView.showForm(mapSelectionView.currentForm, mapSelectionView.currentRecord);
                return;
            }
            case 2: {
                SubscriptionDialog dialog = SubscriptionDialog.newInstance();
                // Needs the bottom sheet's context to be a FragmentActivity, whose fragment
                // manager hosts the dialog.
                dialog.show(((FragmentActivity) ((MapSelectorBottomSheet) target).getContext()).getSupportFragmentManager(), "SubscriptionDialog");
                return;
            }
            // Hides the opacity view through the activity it holds.
            case 3: {
                ((OpacityView) target).activity.showOpacityView(false);
                return;
            }
            // Opens the row's spinner as if the user had tapped it.
            case 4: {
                ((MultiSelectRow) target).spinner.performClick();
                return;
            }
            case 5: {
                RegistrationRow row = (RegistrationRow) target;
                String helpText = row.field.getHelpFile();
                // The list text is everything after the first colon in the string, so
                // "helpfiles:abc" yields "abc".
                if (helpText.contains("helpfiles:")) {
                    // Show a dialog with the helpfiles instead of directly opening a file-previewer
                    String helpList = helpText.substring(helpText.indexOf(':') + 1);
                    HelpFileDialog dialog = HelpFileDialog.newInstance(MetadataModel.getHelpfilelist(helpList));
                    dialog.show(row.fragment.getActivity().getSupportFragmentManager(), "HelpListDialogFragment");
                } else {
                    // Open the help file directly
                    File externalFilesDir = ApplicationController.instance.getApplicationContext().getExternalFilesDir(null);
                    // A null directory means external storage is not available, which is reported
                    // by a toast.
                    if (externalFilesDir != null) {
                        // Any other help text is a file name relative to the app's external files
                        // directory.
                        final File helpFile = new File(externalFilesDir, helpText);
                        if (helpFile.exists()) {
                            // From API 24 a content URI from the app's FileProvider is used, with
                            // the package name plus ".provider" as its authority, because apps
                            // targeting that level may not pass file URIs to other apps; older
                            // versions use a plain file URI.
                            Uri helpFileUri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(ApplicationController.instance.getApplicationContext(), ApplicationController.instance.getApplicationContext().getPackageName() + ".provider", helpFile) : Uri.fromFile(helpFile);
                            Intent intent = new Intent("android.intent.action.VIEW");
                            // Takes everything after the last dot, lowercased. For example,
                            // "Guide.PDF" gives "pdf" and "chart.png" gives image/png.
                            String extension = helpFile.getName().substring(helpFile.getName().lastIndexOf('.') + 1, helpFile.getName().length()).toLowerCase();
                            // PDFs get their own MIME type; every other extension is treated as an
                            // image type.
                            if (extension.equals("pdf")) {
                                intent.setDataAndType(helpFileUri, "application/pdf");
                            } else {
                                intent.setDataAndType(helpFileUri, "image/" + extension);
                            }
                            // setFlags replaces any earlier flags, so it has to come before the
                            // addFlags calls.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Read permission lets the viewer open the content URI, and NO_HISTORY
                            // keeps the viewer out of the back stack.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            try {
                                row.fragment.getActivity().startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(row.fragment.getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(row.fragment.getActivity(), "Could not find help file: " + helpFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        StringUtils.showToast(ApplicationController.instance, "Could not access filesystem.", Toast.LENGTH_LONG);
                    }
                }
                return;
            }
            case 6: {
                PlaceholderRow row = (PlaceholderRow) target;
                // The branches after the first one need a non-null help text and handle it the
                // same way as the registration-row case.
                String helpText = row.field.getHelpFile();
                // With no help text and the field set to show help as a button, the field's
                // description appears in a plain alert whose OK listener is built with code 2.
                if (helpText == null && row.field.helpAsButton()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(row.getContext());
                    builder.setMessage(row.field.getDescription());
                    builder.setPositiveButton(R.string.ok, new DialogButtonListener(this, 2));
                    AlertDialog alert = builder.create();
                    alert.show();
                } else if (helpText.contains("helpfiles:")) {
                    // Show a dialog with the helpfiles instead of directly opening a file-previewer
                    String helpList = helpText.substring(helpText.indexOf(':') + 1);
                    HelpFileDialog dialog = HelpFileDialog.newInstance(MetadataModel.getHelpfilelist(helpList));
                    dialog.show(row.fragment.getActivity().getSupportFragmentManager(), "HelpListDialogFragment");
                } else {
                    // Open the help file directly
                    File externalFilesDir = ApplicationController.instance.getApplicationContext().getExternalFilesDir(null);
                    if (externalFilesDir != null) {
                        final File helpFile = new File(externalFilesDir, helpText);
                        if (helpFile.exists()) {
                            Uri helpFileUri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(ApplicationController.instance.getApplicationContext(), ApplicationController.instance.getApplicationContext().getPackageName() + ".provider", helpFile) : Uri.fromFile(helpFile);
                            Intent intent = new Intent("android.intent.action.VIEW");
                            String extension = helpFile.getName().substring(helpFile.getName().lastIndexOf('.') + 1, helpFile.getName().length()).toLowerCase();
                            if (extension.equals("pdf")) {
                                intent.setDataAndType(helpFileUri, "application/pdf");
                            } else {
                                intent.setDataAndType(helpFileUri, "image/" + extension);
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            try {
                                row.fragment.getActivity().startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(row.fragment.getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(row.fragment.getActivity(), "Could not find help file: " + helpFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        StringUtils.showToast(ApplicationController.instance, "Could not access filesystem.", Toast.LENGTH_LONG);
                    }
                }
                return;
            }
            // Any type not listed above treats the target as a spinner row and opens its spinner.
            default: {
                ((SpinnerRow) target).spinnerView.performClick();
            }
        }
    }
}
