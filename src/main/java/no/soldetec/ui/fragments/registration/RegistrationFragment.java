/*
 * Builds and runs a data-entry form as an Android fragment. onResume reads the form's table name
 * from the fragment arguments, or from the hosting RegistrationActivity's intent, looks up the
 * Form metadata and fills a TableLayout with one row view per GUI field. The row class and input
 * setup are chosen from each field's input type. Rows stay in step with the Field objects they
 * wrap: updateFieldVisibility hides rows whose dependencies are unmet, validateFields checks
 * required values, cross-field ordering and URLs and writes error states back into fields, and
 * updateButtonVisibility picks the visible buttons from edit mode, validity and user changes.
 * onPause unbinds rows and persists the shared clearContent flag for the next onResume, while
 * closeRegistration, confirmCancel and saveNewImageFields end a session or turn pending image
 * paths into Media records.
 */
package no.soldetec.ui.fragments.registration;

import util.ListUtils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.EditorDoneListener;
import androidx.fragment.app.Fragment;

import app.registration.CloseConfirmListener;
import app.registration.ParentFormTag;
import app.registration.RegistrationClickListener;
import app.registration.SaveAndFinishListener;
import app.registration.SaveRegistrationListener;
import app.selection.AlertDialogBuilder;
import app.storage2.RegistrationsDao;
import app.track.TrackManager;

import registration.RegistrationsModel;

import registration.rows.AutoCompleteRow;
import registration.rows.CheckBoxClickListener;
import registration.rows.CheckboxRow;
import registration.rows.DateRow;
import registration.rows.DateTimeRow;
import registration.rows.FieldRow;
import registration.rows.ImageRow;
import registration.rows.ImageRowClickListener;
import registration.rows.MultiSelectRow;
import registration.rows.NumericRow;
import registration.rows.NumericSpinnerListener;
import registration.rows.NumericSpinnerRow;
import registration.rows.NumericTextWatcher;
import registration.rows.NumericSpinnerTextWatcher;
import registration.rows.PlaceholderRow;
import registration.rows.RadioClickListener;
import registration.rows.RadioRow;
import registration.rows.RegistrationRow;
import registration.rows.SpinnerRow;
import registration.rows.TextRow;
import registration.rows.TextRowWatcher;
import registration.rows.UrlEditorActionListener;
import registration.rows.UrlRow;
import registration.rows.UrlTextWatcher;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Field.ErrorType;
import no.soldetec.data.model.metadata.Field.FieldType;
import no.soldetec.data.model.metadata.Field.InputType;
import no.soldetec.data.model.metadata.Field.Occurence;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.Form.Shape;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.activities.RegistrationActivity;
import no.soldetec.ui.views.MultiSpinner;
import no.soldetec.ui.views.layouts.ActionClickListener;

public class RegistrationFragment extends Fragment {
	/**
	 * Set in onResume whenever the rows are rebuilt and read by almost every other method;
	 * closeRegistration is the only method here that checks it for null.
	 */
	public Form form;
	public Button registerButton;
	public Button updateButton;
	public Button cancelButton;
	public Button closeButton;
	public Button nextButton;
	public Button prevButton;
	/**
	 * Holds the row views; the per-field methods walk its children and act only on those that are
	 * FieldRow or RegistrationRow instances.
	 */
	public TableLayout fieldTable;
	public ImageButton helpButton;
	public TextView titleTextView;
	/**
	 * Read from the editContent extra on each rebuild; true switches the buttons from register and
	 * cancel to update and cancel, or to close alone.
	 */
	public boolean editMode;
	/**
	 * When true, the next onResume keeps the existing rows and only revalidates; onResume clears
	 * it after every pass, so the skip lasts for one resume.
	 */
	public boolean needsReload = false;
	/**
	 * Result of the silent validateFields pass at the end of onResume; updateButtonVisibility uses
	 * it to decide whether an unchanged form in edit mode offers only close.
	 */
	public boolean formValid = false;
	/**
	 * Recomputed on every resume from the current host activity.
	 */
	public boolean openedFromMap = false;
	public static final int ZERO_CODE = 0;
	public boolean fixTrack = false;

	/**
	 * Both hints are final and null, so the tests on them in updateButtonVisibility are false and
	 * the next and previous buttons are set to GONE.
	 */
	public final Form nextFormHint = null;
	public final Form prevFormHint = null;


	/**
	 * Detaches each RegistrationRow child from its field, then does host-specific cleanup: a
	 * RegistrationActivity host clears the registry's pending state and a MapActivity host marks
	 * its map state as suspended. Children of other types are not touched.
	 */
	@Override
	public final void onPause() {
		super.onPause();

		for(int i = 0;i < fieldTable.getChildCount();i++) {
			final View row = fieldTable.getChildAt(i);

			if(row instanceof RegistrationRow) {
				final RegistrationRow fieldRow = (RegistrationRow) row;
				fieldRow.unbind();
			}
		}

		if(getActivity() instanceof RegistrationActivity) {
			ApplicationController.instance.getServiceRegistry().clearPendingState();
		} else if(getActivity() instanceof MapActivity) {
			((MapActivity) getActivity()).mapState.suspended = true;
		}

		// clearContent is written with commit(), which writes synchronously, so onResume reads the value
		// back even if the process is restarted in between.
		SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
		preferences.putBoolean("clearContent", ApplicationController.instance.getServiceRegistry().registrations.clearContent);
		preferences.commit();

		// Resets the intent's own clearContent extra to false, so the value saved in preferences
		// above is what onResume reads back.
		getActivity().getIntent().putExtra("clearContent", false);
	}

	/**
	 * Restores the shared clearContent flag and binds the service registry to the host. Unless
	 * needsReload is set, it then rebuilds every row from the form metadata. In both cases it ends
	 * by validating silently, updating the buttons and, for a new registration on a map, resuming
	 * the map.
	 */
	@Override
	public final void onResume() {
		super.onResume();

		openedFromMap = getActivity() instanceof MapActivity;

		final RegistrationsModel registrations = ApplicationController.instance.getServiceRegistry().registrations;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// Restores the flag that onPause saved before the fragment was left.
		registrations.clearContent = preferences.getBoolean("clearContent", false);

		// Called on every resume, including the passes where needsReload skips the rebuild.
		ApplicationController.instance.getServiceRegistry().initForActivity(getActivity());

		if(!needsReload) {

			Bundle extras = this.getArguments();

			// Fragment arguments take precedence. Intent extras are a fallback only when getActivity() is a
			// RegistrationActivity, and extras must be non-null by the time it is read.
			if(extras == null && getActivity() instanceof RegistrationActivity) {
				extras = getActivity().getIntent().getExtras();
			}

			// Missing keys default to false, so an extras bundle without editContent opens a new
			// registration rather than an edit.
			editMode = extras.getBoolean("editContent", false);

			fixTrack = extras.getBoolean("fixTrack", false);

			final String tableName = extras.getString("formTableName");

			// A table name that matches no form yields null; the fragment then closes at once, and
			// the return also skips the validation and button updates that use form.
			form = registrations.metadata.getFormFromTableName(tableName);
			if(form == null) {
				closeRegistration();
				return;
			}

			// The help button is shown only when the form names a help file.
			if(form.getHelpFile() == null) {
				helpButton.setVisibility(View.GONE);
			} else {
				helpButton.setVisibility(View.VISIBLE);
			}

			titleTextView.setText(form.getDialogTitle());
			getActivity().setTitle(form.getDialogTitle());

			// Old rows are removed first, so a rebuild does not stack a second set of rows under
			// the first.
			fieldTable.removeAllViews();

			// getGuiFields returns a LinkedHashMap, so rows are added in the metadata's field
			// order; the same map is used below to find a list's selector field by name.
			final LinkedHashMap<String, Field> fields = form.getGuiFields();

			for(final Field field : fields.values()) {
				if(field.getFieldType() == FieldType.gui && (field.getOccurence() != Occurence.dialog_full_only || field.getOccurence() != Occurence.dialog_short_only)) {
					// One row is built per gui field according to its input type; an input type
					// with no case here adds no row.
					switch(field.getInputType()) {
						case text : {
							final TextRow row = new TextRow(RegistrationFragment.this, field, form);
							// The EditText comes from the row's own inflated layout and is stored
							// on the row before the listeners that take the row are attached.
							final EditText editText = (EditText) row.findViewById(R.id.valueTV);
							row.textField = editText;
							editText.setOnEditorActionListener(new EditorDoneListener(row));
							// Input is enabled only when the field, the form and the current row
							// are all editable; the same three-way test recurs in most row types
							// below.
							editText.setEnabled(field.isEditable() && form.isEditable() && form.isRowEditable());
							editText.setHorizontallyScrolling(false);
							editText.setMaxLines(10);
							// A stored value wins over the default, and the default is trimmed and
							// used only when non-empty. Example: value null and default " abc "
							// shows "abc". The default is only displayed here, not written into
							// the field.
							final String valueText = field.getValueText();
							if(valueText != null) {
								editText.setText(valueText);
							} else if(field.getDefaultValue() != null && field.getDefaultValue().length() > 0) {
								editText.setText(field.getDefaultValue().trim());
							}
							// The watcher is added after the initial setText, so filling in the
							// stored value or default does not fire it.
							editText.addTextChangedListener(new TextRowWatcher(row));
							// The required marker follows the stored value only, so a row filled
							// from the default still shows the marker. Example: value null,
							// default "x" shows "x" with the marker visible.
							if(field.isRequired()) {
								if(valueText != null && !valueText.trim().equals("")) {
									row.requiredView.setVisibility(View.GONE);
								} else {
									row.requiredView.setVisibility(View.VISIBLE);
								}
							}
							fieldTable.addView(row);
							break;
						}
						case url : {
							// Built like the text row, with an extra button that opens the entered
							// address.
							final UrlRow row = new UrlRow(RegistrationFragment.this, field, form);
							final EditText editText = (EditText) row.findViewById(R.id.valueTV);
							row.urlField = editText;
							editText.setOnEditorActionListener(new UrlEditorActionListener(row));
							editText.setEnabled(field.isEditable() && form.isEditable() && form.isRowEditable());
							((ImageButton) row.findViewById(R.id.openUrlButton)).setOnClickListener(new androidx.appcompat.widget.c_2(28, row, field));
							editText.setHorizontallyScrolling(false);
							editText.setMaxLines(10);
							final String valueText = field.getValueText();
							if(valueText != null) {
								editText.setText(valueText);
							} else if(field.getDefaultValue() != null && field.getDefaultValue().length() > 0) {
								editText.setText(field.getDefaultValue().trim());
							}
							editText.addTextChangedListener(new UrlTextWatcher(row));
							if(field.isRequired()) {
								if(valueText != null && !valueText.trim().equals("")) {
									row.requiredView.setVisibility(View.GONE);
								} else {
									row.requiredView.setVisibility(View.VISIBLE);
								}
							}
							fieldTable.addView(row);
							break;
						}
						case image : {
							// Images go in an images folder under the app's external files
							// directory, created if absent; if that directory is unavailable,
							// mediaDir stays null.
							final ImageRow row = new ImageRow(RegistrationFragment.this, field, form);
							row.mediaDir = null;
							final File externalFilesDir = getActivity().getExternalFilesDir(null);
							if(externalFilesDir != null) {
								final File imageDirectory = new File(externalFilesDir.getAbsolutePath() + "/images");
								row.mediaDir = imageDirectory;
								if(!imageDirectory.exists()) {
									imageDirectory.mkdir();
								}
							}
							final ImageButton takePictureButton = (ImageButton) row.findViewById(R.id.takePictureButton);
							row.imageButton = (ImageButton) row.findViewById(R.id.imageButton);
							// The preview button always gets a listener, even on read-only forms.
							row.imageButton.setOnClickListener(new ImageRowClickListener(row));
							// The camera button is wired only on an editable form and row; field
							// editability is not consulted here, unlike the text rows.
							if(form.isEditable() && form.isRowEditable()) {
								takePictureButton.setOnClickListener(new ImageRowClickListener(row, null));
							} else {
								takePictureButton.setVisibility(View.GONE);
							}
							// Runs after mediaDir and imageButton are set on the row.
							row.loadImagePreview();
							fieldTable.addView(row);
							break;
						}
						case date_edit :
						case date :
							// Editable date fields get a picker row whose Calendar starts at the
							// current time, or at the stored value read as epoch milliseconds; for
							// example a stored "0" puts the calendar at the Unix epoch.
							// Long.parseLong throws NumberFormatException for non-numeric stored
							// text.
							if(field.isEditable()) {
								final DateTimeRow row = new DateTimeRow(RegistrationFragment.this, field, form);
								row.dateFormat = new SimpleDateFormat("EEE,dd MMM,yyy", Locale.US);
								row.timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
								row.calendar = null;
								final Calendar calendar = Calendar.getInstance();
								row.calendar = calendar;
								if(field.getValueText() != null && field.getValueText().length() > 0) {
									calendar.setTimeInMillis(Long.parseLong(field.getValueText()));
								}
								row.refreshValue();
								fieldTable.addView(row);
							} else {
								// Read-only dates are shown as plain text in the default time
								// zone: date fields as yyyy-MM-dd, date_edit fields with the time
								// added; an empty value leaves the text view as inflated.
								final DateRow row = new DateRow(RegistrationFragment.this, field, form);
								final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
								final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
								final String valueText = field.getValueText();
								if(valueText != null && valueText.length() > 0) {
									final TextView dateTextView = (TextView) row.findViewById(R.id.dateTV);
									final Date date = new Date(Long.valueOf(valueText));
									if(field.getInputType() == InputType.date) {
										dateTextView.setText(dateFormat.format(date));
									} else {
										dateTextView.setText(dateTimeFormat.format(date));
									}
								}
								fieldTable.addView(row);
							}
							break;
						case numeric :
						case phone : {
							final NumericRow row = new NumericRow(RegistrationFragment.this, field, form);
							final EditText editText = (EditText) row.findViewById(R.id.valueTV);
							row.editText = editText;
							editText.setOnEditorActionListener(new EditorDoneListener(row));
							editText.setEnabled(field.isEditable() && form.isEditable() && form.isRowEditable());
							// The keyboard follows the field: numeric fields allow a decimal point
							// when decimalDigits is above zero and a sign when minValue is
							// negative, and phone fields get the phone keypad. Example:
							// decimalDigits 2 and minValue -10 give a signed decimal keyboard.
							if(field.getInputType() == InputType.numeric) {
								if(field.getDecimalDigits() > 0) {
									if(field.getMinValue() < 0.0) {
										// Signed decimal number
										editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL | android.text.InputType.TYPE_NUMBER_FLAG_SIGNED);
									} else {
										// Decimal number
										editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
									}
								} else if(field.getMinValue() < 0.0) {
									// Signed number
									editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_SIGNED);
								} else {
									// Number
									editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
								}
							} else if(field.getInputType() == InputType.phone) {
								editText.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
							} else {
								editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
							}
							// Unlike text rows, the trimmed default is written into the field
							// itself when the value is null or empty, so it counts for the
							// required marker here and for validateFields.
							if((field.getValueText() == null || field.getValueText().length() == 0) && field.getDefaultValue() != null) {
								field.setValueText(field.getDefaultValue().trim());
							}
							// formatValue shapes the stored text for display before it goes into
							// the EditText.
							editText.setText(row.formatValue(field.getValueText()));
							if(field.isRequired()) {
								if(field.getValueText() != null && !field.getValueText().trim().equals("")) {
									row.requiredView.setVisibility(View.GONE);
								} else {
									row.requiredView.setVisibility(View.VISIBLE);
								}
							}
							// The watcher and the input filters are attached after the initial
							// text is set, so neither acts on that text, only on later edits.
							editText.addTextChangedListener(new NumericTextWatcher(row));
							editText.setFilters(field.getInputFilters());
							row.refreshValue();
							// The required marker is decided again from what the EditText shows
							// after formatting and refreshValue, which overrides the decision made
							// from the field value above.
							if(field.isRequired()) {
								final String text = editText.getText().toString();
								if(text != null && !text.trim().equals("")) {
									row.requiredView.setVisibility(View.GONE);
								} else {
									row.requiredView.setVisibility(View.VISIBLE);
								}
							}
							fieldTable.addView(row);
							break;
						}
						case check : {
							final CheckboxRow row = new CheckboxRow(RegistrationFragment.this, field, form);
							final CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkbox);
							// A checkbox with no stored value is shown unchecked and false is
							// written into the field, so the value is non-null once the row is
							// built.
							if(field.getValueBoolean() != null) {
								checkBox.setChecked(field.getValueBoolean());
							} else {
								field.setValueBoolean(Boolean.FALSE);
							}
							if(form.isEditable() && field.isEditable() && form.isRowEditable()) {
								checkBox.setOnClickListener(new CheckBoxClickListener(row));
							} else {
								checkBox.setEnabled(false);
							}
							fieldTable.addView(row);
							break;
						}
						case check_required : {
							// Yes/no radio buttons leave neither button checked when the value is
							// null, which keeps unanswered apart from false; the required marker
							// shows while the value is null.
							final RadioRow row = new RadioRow(RegistrationFragment.this, field, form);
							final RadioGroup radioGroup = (RadioGroup) row.findViewById(R.id.radioGroup);
							if(field.getValueBoolean() != null) {
								if(field.getValueBoolean()) {
									radioGroup.check(R.id.yesButton);
								} else {
									radioGroup.check(R.id.noButton);
								}
							}
							if(form.isEditable() && field.isEditable() && form.isRowEditable()) {
								final RadioClickListener listener = new RadioClickListener(row, radioGroup);
								// Children 0 and 1 of the radio group share one listener, so the
								// layout must keep the two buttons at those positions.
								radioGroup.getChildAt(0).setOnClickListener(listener);
								radioGroup.getChildAt(1).setOnClickListener(listener);
							} else {
								radioGroup.getChildAt(0).setEnabled(false);
								radioGroup.getChildAt(1).setEnabled(false);
							}
							if(field.isRequired()) {
								if(field.getValueBoolean() != null) {
									row.requiredView.setVisibility(View.GONE);
								} else {
									row.requiredView.setVisibility(View.VISIBLE);
								}
							}
							fieldTable.addView(row);
							break;
						}
						case list :
							// A list with a selector field gets a spinner tied to that other
							// field, looked up by name in the same GUI field map and null if
							// absent. Lists of more than 40 entries get an autocomplete row unless
							// autocomplete is turned off, and the rest get a plain spinner.
							// Example: 41 entries and no selector give AutoCompleteRow; exactly 40
							// give SpinnerRow.
							if(field.getListSelectorField() != null) {
								Field valueField = fields.get(field.getListSelectorField());
								fieldTable.addView(new SpinnerRow(RegistrationFragment.this, field, form, valueField));
							} else if(field.getListElements().length > 40 && !field.noAutocomplete()) {
								fieldTable.addView(new AutoCompleteRow(RegistrationFragment.this, field, form));
							} else {
								fieldTable.addView(new SpinnerRow(RegistrationFragment.this, field, form, null));
							}
							break;
						case list_text :
							// Same threshold as list, but with no selector field and no
							// autocomplete opt-out.
							if(field.getListElements().length > 40) {
								fieldTable.addView(new AutoCompleteRow(RegistrationFragment.this, field, form));
							} else {
								fieldTable.addView(new SpinnerRow(RegistrationFragment.this, field, form, null));
							}
							break;
						case multiselect_list_text :
						case multiselect_list : {
							// The multi-spinner's state is set up here: items from the list
							// elements, every checked flag false, then each stored title matched
							// against the items to check it and build the comma-joined label.
							final MultiSelectRow row = new MultiSelectRow(RegistrationFragment.this, field, form);
							final ArrayList<String> items = new ArrayList<>();
							final MultiSpinner spinner = (MultiSpinner) row.findViewById(R.id.multi_spinner);
							row.spinner = spinner;
							row.container = row.findViewById(R.id.spinner_overlay);
							Collections.addAll(items, field.getListElements());
							final String selectedTitles = field.listIndexesToTitles(field.getValueListIndexes());
							String spinnerText = row.getResources().getString(R.string.no_selection);
							spinner.items = items;
							spinner.emptyText = spinnerText;
							spinner.selectionListener = row;
							spinner.checkedItems = new boolean[items.size()];
							for(int j = 0;j < items.size();j++) {
								spinner.checkedItems[j] = false;
							}
							if(selectedTitles != null && selectedTitles.length() > 0) {
								// Stored titles are split on commas and trimmed before comparison,
								// the first matching item per title is checked, and titles with no
								// matching item are ignored. Example: stored "A, C" with items [A,
								// B, C] checks indexes 0 and 2 and shows "A, C".
								final String[] titles = selectedTitles.trim().split(",");
								spinnerText = "";
								for(int t = 0;t < titles.length;t++) {
									for(int j = 0;j < items.size();j++) {
										if(titles[t].trim().equals(items.get(j))) {
											spinner.checkedItems[j] = true;
											spinnerText = spinnerText + (spinnerText.equals("") ? "" : ", ") + items.get(j);
											break;
										}
									}
								}
							}
							// The adapter holds a single entry, the summary label, so the closed
							// spinner shows the selection text, or the no-selection string,
							// instead of the item list.
							spinner.setAdapter(new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item, new String[]{spinnerText}));
							// On an editable field, form and row, taps go to the overlay container
							// rather than the spinner; otherwise the spinner is disabled.
							if(field.isEditable() && form.isEditable() && form.isRowEditable()) {
								row.container.setOnClickListener(new ActionClickListener(row, 4));
							} else {
								row.spinner.setEnabled(false);
							}
							// Any error message already stored on the field is shown on the row.
							row.setError(field.getErrorMessage());
							if(field.isRequired()) {
								// The marker is visible while no index is selected.
								if(field.getValueListIndexes().length == 0) {
									row.requiredView.setVisibility(View.VISIBLE);
								} else {
									row.requiredView.setVisibility(View.GONE);
								}
							}
							fieldTable.addView(row);
							break;
						}
						case editable_list :
							fieldTable.addView(new SpinnerRow(RegistrationFragment.this, field, form, null));
							break;
						case list_numeric : {
							// Combines a spinner of preset values with an EditText for a typed
							// value.
							final NumericSpinnerRow row = new NumericSpinnerRow(RegistrationFragment.this, field, form);
							final EditText editText = (EditText) row.findViewById(R.id.valueET);
							row.editText = editText;
							editText.setOnEditorActionListener(new EditorDoneListener(row));
							editText.addTextChangedListener(new NumericSpinnerTextWatcher(row));
							editText.setEnabled(field.isEditable() && form.isEditable() && form.isRowEditable());
							final Spinner spinner = (Spinner) row.findViewById(R.id.spinner);
							row.spinner = spinner;
							// The item-selected listener and the adapter are in place before the
							// stored index is selected.
							spinner.setOnItemSelectedListener(new NumericSpinnerListener(row));
							spinner.setEnabled(field.isEditable() && form.isEditable() && form.isRowEditable());
							final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, field.getListElements());
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinner.setAdapter(adapter);
							spinner.setSelection(field.getValueListIndex(), true);
							final Field rowField = row.field;
							// A colour hint of -1 means none. Otherwise the field's colour hint,
							// and its line style hint when non-null, are written onto the form, so
							// building this row changes the form's line colour and style.
							final int colorHint = rowField.getColorHint();
							final Form rowForm = row.form;
							if(colorHint != -1) {
								rowForm.setLineColor(colorHint);
							}
							final Field.LineStyle lineHint = rowField.getLineHint();
							if(lineHint != null) {
								rowForm.setLineStyle(lineHint);
							}
							if(field.getInputType() == InputType.list_numeric) {
								// Only a decimal flag is set for this keyboard; unlike numeric
								// rows, no sign is allowed.
								if(field.getDecimalDigits() > 0) {
									editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
								} else {
									editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
								}
								// The last list entry lets the user type a value
								if(field.getValueListIndex() == adapter.getCount() - 1) {
									editText.setVisibility(View.VISIBLE);
									// When typing is active, the current text is range-checked and
									// the field's range string is shown as the row's error text.
									NumericSpinnerRow.checkRange(editText, field);
									row.setError(field.getRangeString());
								} else {
									editText.setVisibility(View.GONE);
								}
							} else {
								editText.setVisibility(View.GONE);
							}
							// Filters are set after the initial text, as in the numeric row, so
							// they act on later edits only.
							editText.setFilters(field.getInputFilters());
							row.refreshValue();
							fieldTable.addView(row);
							break;
						}
					}
				} else if(field.getFieldType() == FieldType.separator) {
					// Separator fields become a PlaceholderRow showing the title, an optional help
					// button and an optional description.
					final PlaceholderRow row = new PlaceholderRow(getActivity());
					row.fragment = this;
					row.field = field;
					LayoutInflater.from(getActivity()).inflate(R.layout.register_separator_row, row, true);
					((TextView) row.findViewById(R.id.titleTV)).setText(field.getTitle());
					final ImageButton rowHelpButton = (ImageButton) row.findViewById(R.id.helpButton);
					if(rowHelpButton != null) {
						// The help button shows when the field has a help file, or when the
						// description is to be shown as a button and is non-empty; in that second
						// case the description text below is hidden.
						if(field.getHelpFile() == null && (!field.helpAsButton() || field.getDescription().length() <= 0)) {
							rowHelpButton.setVisibility(View.GONE);
						} else {
							rowHelpButton.setVisibility(View.VISIBLE);
							rowHelpButton.setOnClickListener(new ActionClickListener(row));
						}
					}
					final TextView descriptionTextView = (TextView) row.findViewById(R.id.descriptionTV);
					if(field.getDescription().length() > 0 && !field.helpAsButton()) {
						descriptionTextView.setText(field.getDescription());
					} else {
						descriptionTextView.setVisibility(View.GONE);
					}
					fieldTable.addView(row);
				}
			}

			// Runs after all rows exist, because a field's visibility depends on the values and
			// visibility of other fields.
			updateFieldVisibility();
		}

		needsReload = false;

		// Runs without feedback, so no toasts appear; it can still clear errors, set the
		// invalid-URL error and refresh every visible row.
		formValid = validateFields(false);
		updateButtonVisibility();

		// The map is resumed only for a new registration; in edit mode its suspended flag is left
		// as it is.
		if(!editMode && getActivity() instanceof MapActivity) {
			((MapActivity) getActivity()).mapState.suspended = false;
		}
	}

	/**
	 * Clears focus from the input fields of the visible rows.
	 */
	public final void updateFieldWidgets() {
		for(int i = 0;i < fieldTable.getChildCount();i++) {
			final View view = fieldTable.getChildAt(i);
			// Rows that are hidden or not FieldRow instances are skipped.
			if(view.getVisibility() == View.VISIBLE) {
				if(view instanceof FieldRow) {
					FieldRow row = (FieldRow) view;
					row.clearInputFocus();
				}
			}
		}
	}

	/**
	 * Marks the shared registration state as cleared and not editing, drops the current track for
	 * line and area forms, then leaves: a RegistrationActivity host is finished, and any other
	 * host pops the top entry of its fragment back stack immediately.
	 */
	public final void closeRegistration() {
		RegistrationsModel registrations = ApplicationController.instance.getServiceRegistry().registrations;

		registrations.clearContent = true;

		registrations.isEditing = false;

		// Close registration of track
		if(form != null && (form.getShape() == Shape.polyline || form.getShape() == Shape.polygon)) {
			// Only polyline and polygon forms are tied to a track; form is null when onResume
			// closes for an unknown table, and then this step is skipped.
			final TrackManager trackManager = TrackManager.getInstance();
			trackManager.currentTrack = null;
			trackManager.reset();
		}

		if(getActivity() instanceof RegistrationActivity) {
			getActivity().finish();
		} else {
			getActivity().getSupportFragmentManager().popBackStackImmediate();
		}
	}

	/**
	 * Changes count only on an editable form and row, when the user changed something or the
	 * register button is showing. Since updateButtonVisibility shows register for every editable
	 * new registration, an untouched new form returns true.
	 */
	public final boolean hasUnsavedChanges() {
		return form.isEditable() && form.isRowEditable() && (form.isChangedByUser() || registerButton.getVisibility() == View.VISIBLE);
	}

	/**
	 * Returns false if one or more fields are missing required values or has other validation errors, and sets error feedback in the fields.
	 *
	 * @return true if all fields have valid values
	 */
	public final boolean validateFields(boolean showFeedback) {
		// In the required checks, only the first failing field raises a toast, while later
		// failures still mark their own fields when showFeedback is true; the ordering and URL
		// checks toast for every field they reject.
		boolean error = false;

		for(int i = 0;i < fieldTable.getChildCount();i++) {
			final View view = fieldTable.getChildAt(i);

			// Hidden rows are skipped, so a field hidden by its dependencies never fails
			// validation.
			if(view.getVisibility() == View.VISIBLE && view instanceof FieldRow) {
				FieldRow fieldRow = (FieldRow) view;
				Field field = fieldRow.getField();

				boolean invalid = false;

				// A field that is not required is checked like a required one when its required-dependency is satisfied
				boolean checkRequired = field.isRequired();

				if(!checkRequired) {
					final String requiredDependency = field.getRequiredDependency();
					if(requiredDependency != null && requiredDependency.length() > 0) {
						final Field dependency = form.getGuiField(requiredDependency);
						if(dependency == null) {
							Log.e("RegistrationActivity", "Dependent field " + requiredDependency + " is null for form " + form.getName());
						} else if((dependency.getInputType() == InputType.check || dependency.getInputType() == InputType.check_required)) {
							// A checkbox or radio dependency makes the field required only when
							// its value is true.
							checkRequired = dependency.getValueBoolean() != null && dependency.getValueBoolean();
						} else if(dependency.getInputType() == InputType.list) {
							// Dependent on a selected list-item value
							final String[] requiredOptions = field.getRequiredAttributes();

							// A list dependency makes the field required when its selected list
							// value equals one of this field's required attributes; for example
							// attributes [Other] with Other selected. Other dependency types leave
							// the field optional.
							if(requiredOptions != null) {
								for(String option : requiredOptions) {
									if(option.equals(dependency.getSelectedListValue())) {
										checkRequired = true;
										break;
									}
								}
							}
						}
					}
				}

				if(!checkRequired) {
					// Editable list with last index (other) selected must have a text value entered
					if(field.getInputType() == InputType.editable_list) {
						if(field.getValueListIndex() == field.getListElements().length - 1 && (field.getValueText() == null || (field.getValueText().trim().length() == 0))) {
							if(showFeedback) {
								field.setError(ErrorType.BLANK, null);
							}
							if(!error) {
								if(showFeedback) {
									Toast.makeText(getActivity(), getString(R.string.registration_list_selection_in_1_required, field.getTitle()), Toast.LENGTH_LONG).show();
								}
								error = true;
							}
							invalid = true;
						} else {
							// Otherwise any error on this editable list is cleared, even when
							// showFeedback is false.
							field.setError(ErrorType.NONE, null);
						}
					}
				} else if(((field.getInputType() == InputType.text || field.getInputType() == InputType.url || field.getInputType() == InputType.numeric || field.getInputType() == InputType.phone || field.getInputType() == InputType.date_edit) && (field.getValueText() == null || field.getValueText().equals("")))) {
					if(showFeedback) {
						field.setError(ErrorType.BLANK, null);
					}
					if(!error) {
						if(showFeedback) {
							Toast.makeText(getActivity(), getString(R.string.registration_value_in_1_required, field.getTitle()), Toast.LENGTH_LONG).show();
						}
						error = true;
					}
					invalid = true;
				} else if(field.getInputType() == InputType.image && field.getFilePath() == null) {
					if(!error) {
						if(showFeedback) {
							Toast.makeText(getActivity(), getString(R.string.registration_image_in_1_required, field.getTitle()), Toast.LENGTH_LONG).show();
						}
						error = true;
					}
					invalid = true;
				} else if(field.getInputType() == InputType.list) {
					// A list selection is valid when its index maps to a code; list_text and
					// list_numeric below need a title instead, and multiselect needs the joined
					// titles to be non-null.
					if(field.listIndexToCode(field.getValueListIndex()) != null) {
						field.setError(ErrorType.NONE, null);
					} else {
						if(showFeedback) {
							field.setError(ErrorType.NO_SELECTION, null);
						}
						if(!error) {
							if(showFeedback) {
								Toast.makeText(getActivity(), getString(R.string.registration_list_selection_in_1_required, field.getTitle()), Toast.LENGTH_LONG).show();
							}
							error = true;
						}
						invalid = true;
					}
				} else if(field.getInputType() == InputType.editable_list) {
					// A required editable list needs non-blank text when the last entry is chosen
					// and a title for any other index; one toast covers both failures.
					final int valueIndex = field.getValueListIndex();
					final String value = field.listIndexToTitle(valueIndex);

					if(valueIndex == field.getListElements().length - 1 && (field.getValueText() == null || (field.getValueText().trim().length() == 0))) {
						if(showFeedback) {
							field.setError(ErrorType.BLANK, null);
						}
						invalid = true;
					} else if(value != null) {
						field.setError(ErrorType.NONE, null);
					} else {
						if(showFeedback) {
							field.setError(ErrorType.NO_SELECTION, null);
						}
						invalid = true;
					}

					if(invalid && !error) {
						if(showFeedback) {
							Toast.makeText(getActivity(), getString(R.string.registration_list_selection_in_1_required, field.getTitle()), Toast.LENGTH_LONG).show();
						}
						error = true;
					}
				} else if(field.getInputType() == InputType.multiselect_list_text || field.getInputType() == InputType.multiselect_list) {
					if(field.listIndexesToTitles(field.getValueListIndexes()) != null) {
						field.setError(ErrorType.NONE, null);
					} else {
						if(showFeedback) {
							field.setError(ErrorType.NO_SELECTION, null);
						}
						if(!error) {
							if(showFeedback) {
								Toast.makeText(getActivity(), getString(R.string.registration_list_selection_in_1_required, field.getTitle()), Toast.LENGTH_LONG).show();
							}
							error = true;
						}
						invalid = true;
					}
				} else if(field.getInputType() == InputType.list_text || field.getInputType() == InputType.list_numeric) {
					if(field.listIndexToTitle(field.getValueListIndex()) != null) {
						field.setError(ErrorType.NONE, null);
					} else {
						if(showFeedback) {
							field.setError(ErrorType.NO_SELECTION, null);
						}
						if(!error) {
							if(showFeedback) {
								Toast.makeText(getActivity(), getString(R.string.registration_list_selection_in_1_required, field.getTitle()), Toast.LENGTH_LONG).show();
							}
							error = true;
						}
						invalid = true;
					}
				} else if(field.getInputType() == InputType.check || field.getInputType() == InputType.check_required) {
					// Only null fails, so false counts as an answer; check rows write false when
					// built, so this mainly rejects unanswered check_required rows.
					if(field.getValueBoolean() != null) {
						field.setError(ErrorType.NONE, null);
					} else {
						if(showFeedback) {
							field.setError(ErrorType.NO_SELECTION, null);
						}
						if(!error) {
							if(showFeedback) {
								Toast.makeText(getActivity(), getString(R.string.registration_check_in_1_required, field.getTitle()), Toast.LENGTH_LONG).show();
							}
							error = true;
						}
						invalid = true;
					}
				} else {
					// For other required types, such as date, a leftover BLANK error is cleared
					// while other error kinds are kept.
					if(field.getError() == ErrorType.BLANK) {
						field.setError(ErrorType.NONE, null);
					}
				}

				// The field must be at or after the named field, and the check runs only if the
				// field passed the checks above and both values are non-empty. Dates compare as
				// epoch milliseconds. Example: this 1000 and the other 2000 give an error.
				if(!invalid && field.getGreaterThan() != null) {
					Field greaterThanField = form.getField(field.getGreaterThan());
					if(greaterThanField.getValueText() != null && greaterThanField.getValueText().length() > 0 && field.getValueText() != null && field.getValueText().length() > 0) {
						if(field.getInputType() == InputType.date || field.getInputType() == InputType.date_edit) {
							Long thisTime = Long.parseLong(field.getValueText());
							Long greaterTime = Long.parseLong(greaterThanField.getValueText());
							if(thisTime < greaterTime) {
								if(showFeedback) {
									Toast.makeText(getActivity(), getString(R.string.registration_1_later_or_equal_2, field.getTitle(), greaterThanField.getTitle()), Toast.LENGTH_LONG).show();
									field.setError(ErrorType.LESS_OR_EQUAL, getString(R.string.registration_date_later_or_equal_1, greaterThanField.getTitle()));
								}
								if(!error) {
									error = true;
								}
								invalid = true;
							} else {
								field.setError(ErrorType.NONE, null);
							}
						} else if(field.getInputType() == InputType.numeric) {
							// Both branches of the conditional are promoted to double, so integer
							// and decimal fields compare numerically; for example "3" against
							// "2.5" gives 3.0 >= 2.5 and no error. Integer.parseInt throws
							// NumberFormatException on text with a decimal point.
							final Double thisValue = (field.getDecimalDigits() > 0) ? Double.parseDouble(field.getValueText()) : Integer.parseInt(field.getValueText());
							final Double greaterThanValue = (greaterThanField.getDecimalDigits() > 0) ? Double.parseDouble(greaterThanField.getValueText()) : Integer.parseInt(greaterThanField.getValueText());

							if(thisValue < greaterThanValue) {
								if(showFeedback) {
									Toast.makeText(getActivity(), getString(R.string.registration_1_greater_or_equal_2, field.getTitle(), greaterThanField.getTitle()), Toast.LENGTH_LONG).show();
									field.setError(ErrorType.LESS_OR_EQUAL, getString(R.string.registration_value_greater_or_equal_1, greaterThanField.getTitle()));
								}
								if(!error) {
									error = true;
								}
								invalid = true;
							} else {
								field.setError(ErrorType.NONE, null);
							}
						}
					}
				}

				// Mirror of the rule above: the field must be at or before the named field. Both
				// rules record ErrorType.LESS_OR_EQUAL, with different messages.
				if(!invalid && field.getLessOrEqual() != null) {
					Field lessThanField = form.getField(field.getLessOrEqual());
					if(lessThanField.getValueText() != null && lessThanField.getValueText().length() > 0 && field.getValueText() != null && field.getValueText().length() > 0) {
						if(field.getInputType() == InputType.date || field.getInputType() == InputType.date_edit) {
							Long thisTime = Long.parseLong(field.getValueText());
							Long lessThanTime = Long.parseLong(lessThanField.getValueText());
							if(thisTime > lessThanTime) {
								if(showFeedback) {
									Toast.makeText(getActivity(), getString(R.string.registration_1_earlier_or_equal_2, field.getTitle(), lessThanField.getTitle()), Toast.LENGTH_LONG).show();
									field.setError(ErrorType.LESS_OR_EQUAL, getString(R.string.registration_date_earlier_or_equal_1, lessThanField.getTitle()));
								}
								if(!error) {
									error = true;
								}
								invalid = true;
							} else {
								field.setError(ErrorType.NONE, null);
							}
						} else if(field.getInputType() == InputType.numeric) {
							final Double thisValue = (field.getDecimalDigits() > 0) ? Double.parseDouble(field.getValueText()) : Integer.parseInt(field.getValueText());
							final Double lessThanValue = (lessThanField.getDecimalDigits() > 0) ? Double.parseDouble(lessThanField.getValueText()) : Integer.parseInt(lessThanField.getValueText());

							if(thisValue > lessThanValue) {
								if(showFeedback) {
									Toast.makeText(getActivity(), getString(R.string.registration_1_less_or_equal_2, field.getTitle(), lessThanField.getTitle()), Toast.LENGTH_LONG).show();
									field.setError(ErrorType.LESS_OR_EQUAL, getString(R.string.registration_value_less_or_equal_1, lessThanField.getTitle()));
								}
								if(!error) {
									error = true;
								}
								invalid = true;
							} else {
								field.setError(ErrorType.NONE, null);
							}
						}
					}
				}

				// An OUT_OF_RANGE error already on the field fails the form without setting
				// invalid; it adds no toast when an earlier field has already failed.
				if(field.getError() == ErrorType.OUT_OF_RANGE && !error) {
					if(showFeedback) {
						Toast.makeText(getActivity(), R.string.registration_field_range_error, Toast.LENGTH_LONG).show();
					}
					error = true;
				}

				// Validate link
				if(!invalid && field.getInputType() == InputType.url) {
					final String value = field.getValueText();
					if(value != null && value.length() > 0 && !Patterns.WEB_URL.matcher(value).matches()) {
						field.setError(ErrorType.INVALID_URL, getString(R.string.registration_invalid_url_in_1, field.getTitle()));
						if(showFeedback) {
							Toast.makeText(getActivity(), getString(R.string.registration_invalid_url_in_1, field.getTitle()), Toast.LENGTH_LONG).show();
						}
						error = true;
					}
				}

				// Each visible row is refreshed so it shows the error state set above.
				fieldRow.refreshValue();
			}
		}

		// True only when no visible field failed any check.
		return !error;
	}

	/**
	 * With unsaved changes, shows a dialog that cannot be dismissed by back or outside taps, whose
	 * OK goes to CloseConfirmListener and whose cancel sets no listener. Otherwise marks the form
	 * unchanged and closes at once.
	 */
	public final void confirmCancel() {
		if(hasUnsavedChanges()) {
			final AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
			builder.content(R.string.cancel_registration_warning);
			builder.cancelable = false;
			builder.canceledOnTouchOutside = false;
			builder.positiveText(R.string.ok);
			builder.onPositive = new CloseConfirmListener(this);
			builder.negativeText(R.string.cancel);
			builder.show();
		} else {
			ApplicationController.instance.getServiceRegistry().registrations.markUnchanged(form);
			closeRegistration();
		}
	}

	public final void notifyFieldChanged(Field field) {
		for(int i = 0;i < fieldTable.getChildCount();i++) {
			final View view = fieldTable.getChildAt(i);
			if(view instanceof FieldRow) {
				FieldRow row = (FieldRow) view;

				// Rows are matched by field name, not by object identity, so every row whose field
				// has that name is refreshed.
				if(row.getField().getName().equals(field.getName())) {
					row.refreshValue();
				}
			}
		}
	}

	/**
	 * Fields that occur only in the short or full dialog are always hidden here, and the rest
	 * follow isFieldVisible. The result is also stored on each Field, and isFieldVisible reads
	 * that flag for dependencies, so a field whose dependency comes later in the table sees that
	 * dependency's previous visibility.
	 */
	public final void updateFieldVisibility() {
		for(int i = 0;i < fieldTable.getChildCount();i++) {
			final View row = fieldTable.getChildAt(i);
			if(row instanceof FieldRow) {
				FieldRow fieldRow = (FieldRow) row;
				Field field = fieldRow.getField();

				if(field.getOccurence() == Occurence.dialog_short_only || field.getOccurence() == Occurence.dialog_full_only || !isFieldVisible(form, field)) {
					row.setVisibility(View.GONE);
					fieldRow.getField().setVisible(false);
				} else {
					row.setVisibility(View.VISIBLE);
					fieldRow.getField().setVisible(true);
				}
			}
		}
	}

	/**
	 * A field with no dependencies is visible. Otherwise it is visible as soon as any visible
	 * dependency accepts its value. Missing dependencies are logged and hidden ones skipped, so a
	 * field whose dependencies are all hidden or missing is hidden.
	 */
	public static boolean isFieldVisible(Form form, Field field) {
		final HashMap<String, ArrayList<String>> dependent = field.getDependencies();
		if(dependent == null || dependent.size() == 0) {
			return true;
		} else {
			for(String key : dependent.keySet()) {
				final Field checkField = form.getField(key);
				if(checkField == null) {
					Log.e("RegistrationActivity", "Dependent field " + key + " is null for form " + form.getName());
				} else if(!checkField.isVisible()) {
					// Hidden dependencies are ignored
				} else {
					final ArrayList<String> acceptValues = dependent.get(checkField.getName());
					// Checkbox dependency: with no accepted values, true shows the field;
					// otherwise the first accepted value is parsed as a boolean and compared. A
					// null value never matches.
					if(checkField.getInputType() == InputType.check || checkField.getInputType() == InputType.check_required) {
						if(checkField.getValueBoolean() != null) {
							if(acceptValues == null || acceptValues.size() == 0) {
								if(checkField.getValueBoolean()) {
									return true;
								}
							} else if(Boolean.parseBoolean(acceptValues.get(0)) == checkField.getValueBoolean()) {
								return true;
							}
						}
					} else if(checkField.getInputType() == InputType.list
							|| checkField.getInputType() == InputType.list_text
							|| checkField.getInputType() == InputType.editable_list
							|| checkField.getInputType() == InputType.list_numeric) {
						if(acceptValues != null) {
							for(String value : acceptValues) {
								// A leading "#" marks a list code: "#5" is turned into a list
								// index with codeToListIndex and compared with the selected index,
								// while plain strings are compared with the selected list value.
								if(value.startsWith("#")) {
									final int code = Integer.parseInt(value.substring(1));
									final Integer index = checkField.codeToListIndex(code);
									if(index == checkField.getValueListIndex()) {
										return true;
									}
								} else {
									if(value.equals(checkField.getSelectedListValue())) {
										return true;
									}
								}
							}
						}
					} else {
						// A visible dependency of any other input type shows the field whatever
						// its accepted values are.
						return true;
					}
				}
			}
			// No matches found in any of the dependencies, hide field
			return false;
		}
	}

	/**
	 * Moves newly taken images into place and creates a Media entry for each of them.
	 */
	public static void saveNewImageFields(RegistrationFragment fragment, Form form) {
		// Does nothing for a form with no theme uuid.
		if(form.getThemeUuid() == null || form.getThemeUuid().length() <= 0) {
			return;
		}

		final ArrayList<Field> imageFields = form.getImageFields();

		final RegistrationsDao mediaDao = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getDao("Media");

		for(Field imgField : imageFields) {
			final String path = imgField.getFilePath();
			// A pending path is either "<old>#new:<new>" or "#new:<new>". Example:
			// "a.jpg#new:b.jpg" deletes the Media rows and the file for a.jpg and sets the field
			// to b.jpg; "#new:b.jpg" deletes nothing.
			if(path != null && path.contains("#new:")) {
				int separatorIndex = path.indexOf("#new:");
				int imagePathOffset = separatorIndex + "#new:".length();

				if(separatorIndex != 0) {
					// Delete original image
					final String originalPath = path.substring(0, separatorIndex);
					// Single quotes in the path are doubled so it stays a single SQL string
					// literal in the where clause.
					mediaDao.deleteWhere("file_path = '" + originalPath.replace("'", "''") + "'");
					new File(originalPath).delete();
				}

				final String finalPath = path.substring(imagePathOffset);

				imgField.setFilePath(finalPath);

				// The owning registration is saved once per new image, after that field's path has
				// been replaced.
				RegistrationsDao formDao = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getDao(form.getTableName());
				formDao.updateRegistration(form);

				final File file = new File(finalPath);

				// The Media id is the file name up to its first dot, so "abc.def.jpg" gives "abc";
				// a name without a dot makes indexOf return -1 and substring throw.
				final String id = file.getName().substring(0, file.getName().indexOf('.'));

				final Form imageMetaForm = ApplicationController.instance.getServiceRegistry().metadata.getFormFromTableName("Media");

				// The shared Media form is cleared and refilled for each image, so after the loop
				// it holds the last image's values.
				imageMetaForm.clearContent();

				imageMetaForm.getField("comment").setValueText(imgField.getTitle());
				imageMetaForm.getField("app_uuid").setValueText(id.toString());
				imageMetaForm.getField("file_path").setFilePath(file.getAbsolutePath());
				imageMetaForm.getField("file_size").setValueText("" + file.length());
				imageMetaForm.getField("file_complete").setValueBoolean(Boolean.FALSE);
				imageMetaForm.getField("direction").setValueText("0");
				imageMetaForm.getField("mime").setValueText("image/jpeg");
				imageMetaForm.getField("owner_type").setValueText(form.getTableName());
				imageMetaForm.getField("owner_name").setValueText(form.getName());
				imageMetaForm.getField("owner_local_id").setValueText("" + form.getId());
				imageMetaForm.getField("name").setValueText(file.getName());

				mediaDao.insertRegistration(imageMetaForm, null, false, null);
			}
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 101 changes state here.
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 100) {
			// Nothing to handle
		} else if(requestCode == 101) {
			// This makes the next onResume keep the existing rows instead of rebuilding them.
			needsReload = true;
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_registration, container, false);

		titleTextView = (TextView) view.findViewById(R.id.titleTV);

		helpButton = (ImageButton) view.findViewById(R.id.helpButton);
		// The RegistrationClickListener constructor is chosen by the static type of the null
		// second argument, so these casts select which overload each button gets.
		helpButton.setOnClickListener(new RegistrationClickListener(RegistrationFragment.this, (Object) null));

		fieldTable = (TableLayout) view.findViewById(R.id.table);

		registerButton = (Button) view.findViewById(R.id.RegisterButton);
		registerButton.setOnClickListener(new SaveRegistrationListener(this));

		updateButton = (Button) view.findViewById(R.id.UpdateButton);
		updateButton.setOnClickListener(new SaveAndFinishListener(this));

		cancelButton = (Button) view.findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(new RegistrationClickListener(RegistrationFragment.this));

		closeButton = (Button) view.findViewById(R.id.CloseButton);
		closeButton.setOnClickListener(new RegistrationClickListener(RegistrationFragment.this));

		nextButton = (Button) view.findViewById(R.id.nextButton);
		nextButton.setOnClickListener(new RegistrationClickListener(RegistrationFragment.this, (ListUtils) null));
		prevButton = (Button) view.findViewById(R.id.prevButton);
		prevButton.setOnClickListener(new RegistrationClickListener(RegistrationFragment.this, (ParentFormTag) null));

		// Button visibility is left as inflated until onResume calls updateButtonVisibility.
		return view;
	}

	/**
	 * Reads form.isChangedByUser and formValid, so it belongs after validateFields. Exactly one of
	 * register, update and close ends up visible, with cancel shown alongside register or update.
	 */
	public final void updateButtonVisibility() {
		final boolean changed = form.isChangedByUser();

		if(nextFormHint != null && editMode && !changed && formValid) {
			nextButton.setVisibility(View.VISIBLE);
		} else {
			nextButton.setVisibility(View.GONE);
		}

		if(prevFormHint != null && editMode && !changed && formValid) {
			prevButton.setVisibility(View.VISIBLE);
		} else {
			prevButton.setVisibility(View.GONE);
		}

		// Only show close button if form is not editable, or an unchanged valid form is opened for editing
		if(!form.isEditable() || !form.isRowEditable() || (editMode && !changed && formValid)) {
			registerButton.setVisibility(View.GONE);
			updateButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			closeButton.setVisibility(View.VISIBLE);
		} else if(editMode) {
			// Edit mode
			registerButton.setVisibility(View.GONE);
			updateButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.GONE);
		} else {
			// Open mode
			registerButton.setVisibility(View.VISIBLE);
			updateButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.GONE);
		}
	}
}
