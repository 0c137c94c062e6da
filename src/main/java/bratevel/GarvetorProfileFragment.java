/*
 * Coordinates several background loads with one counter: onResume starts them and sets
 * pendingTaskCount to how many it started, and onExportFinished lowers it as each finishes,
 * clearing allTasksSucceeded on a failure. When the counter reaches zero, the form is filled from
 * the stored main family member, the user info kept in the service registry and the imported
 * lookup tables. After any failure a toast is shown and cancelAllAndClose leaves the screen
 * instead. County and municipality choices come from index-aligned arrays and lists, and
 * filterMunicipalities narrows the municipalities to the chosen county.
 */
package bratevel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import callbacks.ActionCallback;
import util.ListUtils;
import app.gpx.ExportCallback;
import app.dravetra.AppUtil;
import app.storage.FamilyDao;
import app.storage.FamilyMember;
import app.storage.GarveTorCredentials;
import app.storage.GarveTorCredentialsDao;
import app.storage2.RegistrationsDao;
import app.bratevel.PasswordDialog;
import app.bratevel.ViewReadyListener;
import compat.ColorHelper;
import util.StringUtils;
import common.DispatchRunnable;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.model.metadata.Record;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import garvetor.ConsentsTask;
import garvetor.FetchUserDataTask;
import garvetor.ImportDigGarveTorTask;
import garvetor.ReadCompaniesTask;

/**
 * Profile screen for Garvetor. It loads base data and, when credentials are stored, the user's data
 * and e-mail consent in the background, then fills the form and shows either the register controls
 * or the update button.
 */
public class GarvetorProfileFragment extends Fragment implements ViewReadyListener, ExportCallback {
	public static final int DEFAULT_TAB = 0;

	/** The top toolbar. */
	public Toolbar toolbar;

	/**
	 * These view fields are set in onCreateView; onResume and onExportFinished use them, which the
	 * fragment lifecycle orders after view creation.
	 */
	public LinearLayout progressLayout;
	public TextView progressInfo;
	public LinearLayout privacyLayout;
	public CheckBox concentCheckBox;
	public TextInputLayout passwordLayout;
	public TextInputLayout repeatPasswordLayout;
	public Button registerButton;
	public Button updateButton;
	public SwitchMaterial allowEmailSwitch;
	
	public FamilyMember userProfile = null;
	public TextInputEditText nickNameField = null;
	public TextInputEditText nameField = null;
	public TextInputEditText surnameField = null;
	public TextInputEditText phoneField = null;
	public TextInputEditText emailField = null;
	public TextInputEditText birthYearField = null;
	public TextInputEditText passwordField = null;
	public TextInputEditText repeatPasswordField = null;
	public AutoCompleteTextView municipalityField = null;
	public AutoCompleteTextView countyField = null;
	public AutoCompleteTextView filterField = null;
	public AutoCompleteTextView companyField = null;

	/**
	 * filterNames, filterUuids and filterRoleIds are parallel: index i of each describes the same
	 * garvetor_friluftsraad row, rebuilt in onExportFinished sorted by name.
	 */
	public final ArrayList<String> filterNames = new ArrayList<>();
	public final ArrayList<String> filterUuids = new ArrayList<>();
	public final ArrayList<Long> filterRoleIds = new ArrayList<>();
	/**
	 * Index-aligned with countyCodes: countyNames[i] is the county whose number is countyCodes[i],
	 * for example Oslo at index 4 with 3.
	 */
	public final String[] countyNames = new String[] { "Agder", "Innlandet", "Møre og Romsdal", "Nordland", "Oslo",
			"Rogaland", "Vestfold og Telemark", "Troms og Finnmark", "Trøndelag", "Vestland", "Viken" };

	/**
	 * Declared as Integer[] rather than int[] so that Arrays.asList gives a list of the numbers
	 * and indexOf can find a boxed county number.
	 */
	public final Integer[] countyCodes = new Integer[] { 42, 34, 15, 18, 3, 11, 38, 54, 50, 46, 30 };

	/**
	 * Parallel lists rebuilt by filterMunicipalities: municipalityNames.get(i) names the
	 * municipality whose number is municipalityCodes.get(i).
	 */
	public final ArrayList<String> municipalityNames = new ArrayList<>();
	public final ArrayList<Long> municipalityCodes = new ArrayList<Long>();

	public ArrayList items = new ArrayList<>();

	public ArrayList stagedItems = new ArrayList<>();
	
	/** UUID of the currently selected filter. */
	public String selectedFilterUuid = null;


	/** Number of unfinished tasks. */
	public int pendingTaskCount = 0;

	/** Is set to false, if some tasks failed. */
	public boolean allTasksSucceeded = true;

	/**
	 * A second counter, separate from pendingTaskCount, lowered by loadTaskFinished; loadError
	 * holds the message shown once it reaches zero.
	 */
	public int pendingLoadCount = 0;
	public String loadError = null;
	
	/**
	 * Kept so that cancelAllAndClose can cancel them; each is set to null once its result has been
	 * handled.
	 */
	public FetchUserDataTask loginTask = null;
	public ConsentsTask emailPreferenceTask = null;

	/** Base data import tasks. */
	public final ArrayList<ImportDigGarveTorTask> runningTasks = new ArrayList<>();

	/** Called when one of the pending load tasks has finished. Shows the error, if any, once all are done. */
	public static void loadTaskFinished(GarvetorProfileFragment fragment) {
		// Pre-decrement: with two loads pending, the first call leaves 1 and does nothing, and the
		// second reaches 0 and acts.
		if (--fragment.pendingLoadCount == 0) {
			if (fragment.loadError != null) {
				Toast.makeText(ApplicationController.instance.getApplicationContext(), fragment.loadError,
						Toast.LENGTH_LONG).show();
				fragment.progressLayout.setVisibility(View.GONE);
				fragment.updateButton.setVisibility(View.VISIBLE);
			} else {
				// Without an error, a DispatchRunnable built with this fragment and code 22 runs
				// after three seconds on the calling thread's looper.
				new Handler().postDelayed(new DispatchRunnable(fragment, 22), 3000L);
			}
		}
	}

	@Override
	public void onViewReady(View view) {
	}

	@Override
	public void onPause() {
		super.onPause();
	};

	@Override
	public void onResume() {
		super.onResume();
		// Loads started earlier are still running; let them finish instead of starting new ones.
		if (pendingTaskCount > 0) {
			return;
		}
		// Both action buttons stay hidden until onExportFinished decides which one fits.
		registerButton.setVisibility(View.GONE);
		updateButton.setVisibility(View.GONE);

		GarveTorCredentials credentials = GarveTorCredentialsDao.getInstance().loadCredentials();

		if (credentials != null) {
			// Fetch user data
			pendingTaskCount = 5;
			progressInfo.setText(R.string.wait_while_user_data_is_loaded);
			loginTask = new FetchUserDataTask(this);
			loginTask.execute();
			
			// get the e-mail notification consent
			emailPreferenceTask = new ConsentsTask(this);
			emailPreferenceTask.execute();
		} else {
			pendingTaskCount = 3;
			progressInfo.setText(R.string.wait_while_data_is_loaded);
		}

		// Each import is given empty tables and the form of one lookup table;
		// garvetor_friluftsraad and Municipalities are read back later by onExportFinished and
		// filterMunicipalities.
		Form form = MetadataModel.getInstance().getFormFromTableName("garvetor_friluftsraad");

		ImportDigGarveTorTask task = new ImportDigGarveTorTask(new Hashtable<>(), new Hashtable<>(), new Hashtable<>(),
				null, null, form, this);
		// Registered in runningTasks before it starts, so cancelAllAndClose can reach it while it
		// runs.
		runningTasks.add(task);
		task.execute();

		form = MetadataModel.getInstance().getFormFromTableName("garvetor_municip");

		task = new ImportDigGarveTorTask(new Hashtable<>(), new Hashtable<>(), new Hashtable<>(), null, null, form,
				this);
		runningTasks.add(task);
		task.execute();

		form = MetadataModel.getInstance().getFormFromTableName("Municipalities");

		task = new ImportDigGarveTorTask(new Hashtable<>(), new Hashtable<>(), new Hashtable<>(), null, null, form,
				this);
		runningTasks.add(task);
		task.execute();

		progressLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.garvetor_profile, container, false);

		toolbar = view.findViewById(R.id.toolbarActionbar);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		toolbar.setNavigationOnClickListener(new RegisterClickListener(this, 0));
		toolbar.setTitle(R.string.menu_title_garvetor);
		toolbar.setLogo(R.drawable.icon_garvetor_color_small);
		toolbar.setBackgroundColor(ColorHelper.getColor(requireActivity(), R.color.garvetor_background));

		concentCheckBox = view.findViewById(R.id.concentGivenCHB);

		privacyLayout = view.findViewById(R.id.privacyLayout);
		progressLayout = view.findViewById(R.id.progressLayout);
		progressInfo = view.findViewById(R.id.progressInfoTV);
		
		passwordLayout = view.findViewById(R.id.passwordTextInputLayout);
		repeatPasswordLayout = view.findViewById(R.id.repeatPasswordTextInputLayout);

		passwordField = view.findViewById(R.id.passwordEditText);
		repeatPasswordField = view.findViewById(R.id.repeatPasswordEditText);
		
		allowEmailSwitch = view.findViewById(R.id.allowEmailSwitch);
		
		Button privacyButton = view.findViewById(R.id.privacyButton);
		privacyButton.setOnClickListener(new RegisterClickListener(this, 1));

		updateButton = view.findViewById(R.id.UpdateButton);
		registerButton = view.findViewById(R.id.RegisterButton);
		registerButton.setOnClickListener(new RegisterClickListener(this, 2));
		updateButton.setOnClickListener(new RegisterClickListener(this, 3));

		Button cancelButton = view.findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(new RegisterClickListener(this, 4));

		nickNameField = view.findViewById(R.id.nickNameTextField);
		nameField = view.findViewById(R.id.nameTextField);
		surnameField = view.findViewById(R.id.surnameTextField);
		phoneField = view.findViewById(R.id.phoneTextField);
		emailField = view.findViewById(R.id.emailTextField);
		birthYearField = view.findViewById(R.id.birthYearTextField);
		filterField = view.findViewById(R.id.filterTextField);
		filterField.setOnItemClickListener(new SelectionItemClickListener(this, 0));
		countyField = view.findViewById(R.id.countyTextField);
		countyField.setOnItemClickListener(new SelectionItemClickListener(this, 1));
		municipalityField = view.findViewById(R.id.municipalityTextField);
		municipalityField.setOnItemClickListener(new SelectionItemClickListener(this, 2));
		companyField = view.findViewById(R.id.companyTextField);


		return view;
	}

	/** Called when one of the background tasks has finished. */
	@Override
	public void onExportFinished(AsyncTask task, boolean result, String info) {

		if (task instanceof FetchUserDataTask) {
			loginTask = null;
			FetchUserDataTask fud = (FetchUserDataTask) task;

			// A server denial asks for a new password through a PasswordDialog; only when the
			// activity is gone or finishing does it fall back to a toast, count the task as failed
			// and lower the counter. While the dialog is shown, the counter stays as it is.
			if (fud.loginResult.status == LoginUtility.LoginResponse.LoginStatus.SERVER_DENIAL) {
				com.google.android.material.navigation.j_2 updateAuthenticationCallback =
						new com.google.android.material.navigation.j_2(this, 8);
				PasswordDialog dialog = new PasswordDialog();
				dialog.callback = updateAuthenticationCallback;
				FragmentActivity activity = getActivity();
				if (activity != null && !activity.isFinishing()) {
					dialog.show(activity.getSupportFragmentManager(), "GarvetorNewPasswordDlg");
				} else {
					StringUtils.showToast(ApplicationController.instance,
							R.string.garvetor_change_password_description, Toast.LENGTH_LONG);
					allTasksSucceeded = false;
					pendingTaskCount--;
				}
			} else if (fud.loginResult.status == LoginUtility.LoginResponse.LoginStatus.NO_CREDENTIALS) {
				StringUtils.showToast(ApplicationController.instance, R.string.garvetor_no_credentials,
						Toast.LENGTH_SHORT);
				allTasksSucceeded = false;
				pendingTaskCount--;
			} else {
				pendingTaskCount--;
				// The user info is kept in the service registry, where the form filling below and
				// filterMunicipalities read it back.
				ApplicationController.instance.getServiceRegistry().userInfo = fud.userInfo;
			}
		} else if (task instanceof ImportDigGarveTorTask) {
			if (result == false) {
				allTasksSucceeded = false;
			}
			// Dropped from runningTasks so that cancelAllAndClose does not cancel a task that has
			// already finished.
			runningTasks.remove(task);
			pendingTaskCount--;
		} else if (task instanceof ConsentsTask) {
			if (result == false) {
				allTasksSucceeded = false;
			} else {
				// The switch is set only on success; after a failure it keeps its current state.
				allowEmailSwitch.setChecked(((ConsentsTask) task).hasEmailConsent);
			}
			emailPreferenceTask = null;
			pendingTaskCount--;		
		}

		// Runs once the last pending task has reported; for example, with credentials, the fifth
		// report brings the counter from 1 to 0.
		if (pendingTaskCount == 0) {
			if (allTasksSucceeded) {
				progressLayout.setVisibility(View.GONE);

				// Nickname and birth year come from the main family member, name and phone from
				// the registry's user info, and the e-mail field from the stored credentials'
				// username.
				userProfile = FamilyDao.getInstance().getMainMember();

				if (userProfile != null && userProfile.nickname != null) {
					nickNameField.setText(userProfile.nickname);
				}

				android.support.v4.media.GarveTorUserProfile userInfo = ApplicationController.instance.getServiceRegistry().userInfo;
				if (userInfo != null && userInfo.firstName != null) {
					nameField.setText(userInfo.firstName);
				}
				if (userInfo != null && userInfo.lastName != null) {
					surnameField.setText(userInfo.lastName);
				}
				if (userInfo != null && userInfo.mobile != null) {
					phoneField.setText(userInfo.mobile);
				}

				GarveTorCredentials credentials = GarveTorCredentialsDao.getInstance().loadCredentials();
				if (credentials != null) {
					emailField.setText(credentials.username);
				}
				if (userProfile != null && userProfile.yearOfBirth != null) {
					birthYearField.setText(userProfile.yearOfBirth);
				}

				RegistrationsDao dao = RegistrationsDao.getDao("garvetor_friluftsraad");
				List<Record> records = dao.findRecords(null, "navn");
				filterNames.clear();
				filterUuids.clear();
				filterRoleIds.clear();
				for (Record record : records) {
					filterNames.add(record.getString("navn"));
					filterUuids.add(record.getString("uuid"));
					filterRoleIds.add(record.getLong("rolle_id"));
				}
				ArrayAdapter<String> filterNamesAdapter = new ArrayAdapter<String>(requireContext(),
						R.layout.list_item, filterNames);
				filterField.setAdapter(filterNamesAdapter);
				// The filter is preselected by the profile's stored uuid; an unknown or missing
				// uuid shows the no-selection text and leaves selectedFilterUuid as it was.
				if (userProfile != null && userProfile.friluftsraadUuid != null) {
					int pos = filterUuids.indexOf(userProfile.friluftsraadUuid);
					if (pos >= 0 && pos < filterNames.size()) {
						selectedFilterUuid = filterUuids.get(pos);
						Long filterRoleId = filterRoleIds.get(pos);
						filterField.setText(filterNames.get(pos), false);
					} else {
						filterField.setText(ApplicationController.instance.getText(R.string.no_selection), false);
					}
				} else {
					filterField.setText(ApplicationController.instance.getText(R.string.no_selection), false);
				}

				countyField.setText(ApplicationController.instance.getText(R.string.no_selection), false);
				ArrayAdapter<String> adapter =
						new ArrayAdapter<>(requireContext(), R.layout.list_item, countyNames);
				countyField.setAdapter(adapter);

				// The county number is the municipality number divided by 100: "4601" parses to
				// 4601, gives 46 and selects Vestland, while "0301" gives 3 and selects Oslo. A
				// number with no county match leaves the no-selection text.
				if (userInfo != null && userInfo.municipalityCode != null) {
					try {
						// First two digits in municipality should be the fylke number
						int countyCode = Integer.parseInt(userInfo.municipalityCode) / 100;
						int pos = Arrays.asList(countyCodes).indexOf(countyCode);
						if (pos > -1) {
							countyField.setText(countyNames[pos], false);
						}
					} catch (NumberFormatException e) {
						Log.e("w9.g0", "Exception while parsing municipality from user data", e);
					}
				}

				municipalityField.setText(ApplicationController.instance.getText(R.string.no_selection), false);
				// The county must be set before this call, because filterMunicipalities reads the
				// county field's text to narrow the list.
				filterMunicipalities();
				companyField.setText(ApplicationController.instance.getText(R.string.no_selection), false);
				// Companies are loaded for the selected filter uuid, which may be null.
				loadCompanies(selectedFilterUuid);

				// The update button is shown only when user info exists and credentials are
				// stored; otherwise the password fields, the register button and the privacy panel
				// appear.
				if (userInfo != null && GarveTorCredentialsDao.getInstance().loadCredentials() != null) {
					registerButton.setVisibility(View.GONE);
					privacyLayout.setVisibility(View.GONE);
					updateButton.setVisibility(View.VISIBLE);
				} else {
					passwordLayout.setVisibility(View.VISIBLE);
					repeatPasswordLayout.setVisibility(View.VISIBLE);
					registerButton.setVisibility(View.VISIBLE);
					privacyLayout.setVisibility(View.VISIBLE);
					updateButton.setVisibility(View.GONE);
				}
			} else {
				// After any failure, the message depends only on whether the device is online;
				// then every task is cancelled and the screen is left.
				if (!AppUtil.isOnline()) {
					StringUtils.showToast(ApplicationController.instance,
							R.string.no_internet, Toast.LENGTH_SHORT);
				} else {
					StringUtils.showToast(ApplicationController.instance,
							R.string.user_data_download_failed, Toast.LENGTH_SHORT);
				}
				cancelAllAndClose();
			}
		}
	}

	public void cancelAllAndClose() {
		// Each task is cancelled with interruption allowed; an exception while cancelling is
		// logged and shown as a toast, but the screen still closes.
		try {
			if (loginTask != null) {
				loginTask.cancel(true);
				loginTask = null;
			}
			if (emailPreferenceTask != null) {
				emailPreferenceTask.cancel(true);
				emailPreferenceTask = null;
			}
			for (ImportDigGarveTorTask task: runningTasks) {
				task.cancel(true);
			}
			runningTasks.clear();
		} catch (Exception e) {
			Log.e("w9.g0", "Failed to cancel running tasks", e);
			ListUtils.showToast(ApplicationController.instance,
					"Failed to cancel running tasks", Toast.LENGTH_SHORT);
		}			
		// Inside MapActivity the fragment back stack is popped instead of finishing the
		// activity. Any other host activity is finished.
		if (getActivity() instanceof MapActivity) {
			requireActivity().getSupportFragmentManager().popBackStack();
		} else {
			requireActivity().finish();
		}
	}

	public void loadCompanies(String aclUuid) {
		ActionCallback task = new ActionCallback(this, 5);
		ReadCompaniesTask rct = new ReadCompaniesTask();
		rct.names = new ArrayList<String>();
		rct.ids = new ArrayList<Integer>();
		rct.uuids = new ArrayList<String>();
		rct.listener = task;
		rct.aclUuid = aclUuid;

		// The first entry is a placeholder with a null id and uuid and the no-company text, so
		// index 0 stands for no company and the three lists stay index-aligned.
		rct.ids.add(null);
		rct.names.add(ApplicationController.instance.getResources().getString(R.string.no_company));
		rct.uuids.add(null);

		rct.execute();
	}

	public void filterMunicipalities() {
		String selectedCountyName = countyField.getText().toString();
		// The county's number becomes a two-digit prefix: Oslo's 3 becomes "03" and Vestland's 46
		// stays "46". When the field holds text that is no county name, such as the no-selection
		// text, the prefix stays null and every municipality is kept.
		int pos = Arrays.asList(countyNames).indexOf(selectedCountyName);
		String countyPrefix = null;
		if (pos > -1) {
			Integer fylkenummer = countyCodes[pos];
			if (fylkenummer < 10) {
				countyPrefix = "0" + fylkenummer;
			} else {
				countyPrefix = "" + fylkenummer;
			}
		}

		android.support.v4.media.GarveTorUserProfile userInfo = ApplicationController.instance.getServiceRegistry().userInfo;
		RegistrationsDao dao = RegistrationsDao.getDao("Municipalities");
		List<Record> records = dao.findRecords(null, "navn");
		municipalityNames.clear();
		municipalityCodes.clear();
		for (Record record : records) {
			Long code = record.getLong("komm");
			String check = null;
			// Numbers below 1000 are padded to four digits so they can be compared with the
			// prefix: 301 becomes "0301", which starts with "03".
			if (code < 1000) {
				check = "0" + code;
			} else {
				check = "" + code;
			}
			if (countyPrefix == null || check.startsWith(countyPrefix)) {
				municipalityNames.add(record.getString("navn"));
				municipalityCodes.add(code);
			}
		}
		ArrayAdapter<String> municipalityNamesAdapter =
				new ArrayAdapter<>(requireContext(), R.layout.list_item, municipalityNames);
		municipalityField.setAdapter(municipalityNamesAdapter);
		// The user's municipality is selected only if it is in the filtered list; Long.parseLong
		// gives a Long that indexOf matches by value. Without user info or a code, the field keeps
		// the text it had.
		if (userInfo != null && userInfo.municipalityCode != null) {
			int code = -1;
			try {
				code = municipalityCodes.indexOf(Long.parseLong(userInfo.municipalityCode));
			} catch (NumberFormatException e) {
				// Not a municipality number, leave the selection empty
			}
			if (code >= 0) {
				municipalityField.setText(municipalityNames.get(code), false);
			} else {
				municipalityField.setText(ApplicationController.instance.getText(R.string.no_selection), false);
			}
		}
	}

}
