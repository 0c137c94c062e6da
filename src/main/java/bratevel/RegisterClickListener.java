/*
 * Handles the buttons of the GarveTor profile form, both for registering a new user and for
 * updating an existing one. The owning GarvetorProfileFragment supplies every field and list read
 * here. Code 2 registers and code 3 updates: each checks the form in a fixed order, shows a toast
 * and returns at the first failure, then shows the progress layout, hides its own submit button
 * and starts background tasks. Registration runs one RegisterUserTask, whose
 * RegistrationTaskCallback receives the email, the password and the e-mail permission. Update runs
 * a consent or revoke task, a user-data task and, when shared fields changed, one
 * AddFamilyMemberTask per family member, and counts all of them in fragment.pendingLoadCount.
 */
package bratevel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

import app.callback2.CallbackDispatcher;
import app.storage.FamilyDao;
import app.storage.FamilyMember;
import util.StringUtils;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import garvetor.AddFamilyMemberTask;
import garvetor.EmailConsentTask;
import garvetor.RegisterUserTask;
import garvetor.RevokeConsentTask;
import garvetor.UpdateUserDataTask;

public final class RegisterClickListener implements View.OnClickListener {
    /**
     * 0 and any code not listed close the form, 1 opens the consent page, 2 registers and 3
     * updates.
     */
    public final int action;
    public final GarvetorProfileFragment fragment;

    public RegisterClickListener(GarvetorProfileFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                int defaultTab = GarvetorProfileFragment.DEFAULT_TAB;
                fragment.cancelAllAndClose();
                return;
            }
            case 1: {
                // Opens the consent terms in whatever app handles ACTION_VIEW for this URL.
                Intent intent1 = new Intent("android.intent.action.VIEW");
                intent1.setData(Uri.parse("https://www.organisation.example/consent"));
                fragment.startActivity(intent1);
                return;
            }
            case 2:
                // Registration is refused outright until consent is ticked; no other field is
                // checked before that.
                if (fragment.concentCheckBox.isChecked()) {
                    String nickname = fragment.nickNameField.getText().toString();
                    // Blank or whitespace-only text fails, but the nickname is sent untrimmed.
                    if (nickname.trim().length() == 0) {
                        StringUtils.showToast(ApplicationController.instance, R.string.nickname_must_be_entered, Toast.LENGTH_SHORT);
                        return;
                    }
                    String password = fragment.passwordField.getText().toString();
                    String repeatedPassword = fragment.repeatPasswordField.getText().toString();
                    // The password only has to be non-blank and identical to the repeat, character
                    // for character, so "abc " and "abc" do not match.
                    if (password.trim().length() == 0) {
                        StringUtils.showToast(ApplicationController.instance, R.string.empty_login_password, Toast.LENGTH_LONG);
                        return;
                    }
                    if (!password.equals(repeatedPassword)) {
                        StringUtils.showToast(ApplicationController.instance, R.string.passwords_not_equal, Toast.LENGTH_LONG);
                        return;
                    }
                    String firstName = fragment.nameField.getText().toString();
                    if (firstName.trim().length() == 0) {
                        StringUtils.showToast(ApplicationController.instance, R.string.name_must_be_entered, Toast.LENGTH_SHORT);
                        return;
                    }
                    String surname = fragment.surnameField.getText().toString();
                    if (surname.trim().length() == 0) {
                        StringUtils.showToast(ApplicationController.instance, R.string.surname_must_be_entered, Toast.LENGTH_SHORT);
                        return;
                    }
                    // Dashes and dots are removed before the check, so "912-34.567" becomes
                    // "91234567"; spaces and other characters stay.
                    String mobile = fragment.phoneField.getText().toString().replace("-", "").replace(".", "");
                    if (mobile.trim().length() == 0) {
                        StringUtils.showToast(ApplicationController.instance, R.string.mobile_must_be_entered, Toast.LENGTH_SHORT);
                        return;
                    }
                    // Trimmed before it is checked and sent; the update path in case 3 checks the
                    // untrimmed text, so there surrounding spaces fail the pattern.
                    String email = fragment.emailField.getText().toString().trim();
                    if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        StringUtils.showToast(ApplicationController.instance, R.string.email_must_be_entered, Toast.LENGTH_SHORT);
                        return;
                    }
                    String yearOfBirth = fragment.birthYearField.getText().toString();
                    // Calendar field 1 is Calendar.YEAR.
                    int currentYear = Calendar.getInstance().get(1);
                    // users must be at least 15 years old
                    int latestYearOfBirth = currentYear - 15;
                    try {
                        // Accepted years run from 1920 to currentYear - 15. A year above that but
                        // not above currentYear gets the age message, and anything outside 1920 to
                        // currentYear gets the entry message. parseInt does not trim, so " 1990"
                        // throws and reaches the catch below with the same entry message.
                        if (yearOfBirth.trim().length() == 0 || Integer.parseInt(yearOfBirth) < 1920
                                || Integer.parseInt(yearOfBirth) > currentYear) {
                            Toast.makeText(ApplicationController.instance.getApplicationContext(), R.string.yearofbirth_must_be_entered, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (Integer.parseInt(yearOfBirth) > latestYearOfBirth) {
                            Toast.makeText(ApplicationController.instance.getApplicationContext(), R.string.at_least_15_year, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (NumberFormatException numberFormatException) {
                        StringUtils.showToast(ApplicationController.instance, R.string.yearofbirth_must_be_entered, Toast.LENGTH_SHORT);
                        return;
                    }
                    String municipalityName = fragment.municipalityField.getText().toString();
                    // The typed name must equal an entry in municipalityNames exactly.
                    // municipalityCodes is read at the same index, so the two lists must stay
                    // parallel.
                    int municipalityIndex = fragment.municipalityNames.indexOf(municipalityName);
                    if (municipalityIndex > -1) {
                        Long municipalityCode = fragment.municipalityCodes.get(municipalityIndex);
                        if (municipalityCode == null) {
                            StringUtils.showToast(ApplicationController.instance, R.string.municipality_must_be_selected, Toast.LENGTH_SHORT);
                            return;
                        }
                        String filterName = fragment.filterField.getText().toString();
                        // The filter text is matched the same way against filterNames and
                        // filterUuids, but the UUID sent is fragment.selectedFilterUuid, not the
                        // entry found here.
                        int filterIndex = fragment.filterNames.indexOf(filterName);
                        if (filterIndex > -1) {
                            if (fragment.filterUuids.get(filterIndex) == null) {
                                StringUtils.showToast(ApplicationController.instance, R.string.friluftsraad_must_be_selected, Toast.LENGTH_SHORT);
                                return;
                            }
                        } else {
                            StringUtils.showToast(ApplicationController.instance, R.string.friluftsraad_must_be_selected, Toast.LENGTH_SHORT);
                            return;
                        }
                        String companyName = fragment.companyField.getText().toString();
                        // Company is optional: text not in items leaves companyId null, and a
                        // found index reads the id from stagedItems, which must hold Integer
                        // values at matching positions.
                        int companyIndex = fragment.items.indexOf(companyName);
                        Integer companyId = null;
                        if (companyIndex > -1) {
                            companyId = (Integer) fragment.stagedItems.get(companyIndex);
                        }
                        // Hiding the button keeps a second
                        // registration from starting while this one runs.
                        fragment.progressLayout.setVisibility(View.VISIBLE);
                        fragment.registerButton.setVisibility(View.GONE);
                        fragment.progressInfo.setText(R.string.wait_while_user_data_is_registered);
                        ((InputMethodManager) fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(fragment.requireView().getWindowToken(), 0);
                        // Read now and handed to the callback, so toggling the switch while the
                        // request runs does not change this registration.
                        boolean allowEmail = fragment.allowEmailSwitch.isChecked();
                        String filterUuid = fragment.selectedFilterUuid;
                        // The callback gets the same email and password that were sent, so it can
                        // act on them once the task reports.
                        new RegisterUserTask(email, password, nickname, firstName, surname, mobile, municipalityCode, yearOfBirth, filterUuid, companyId, new RegistrationTaskCallback(fragment, email, password, allowEmail)).execute(new Void[0]);
                        return;
                    } else {
                        StringUtils.showToast(ApplicationController.instance, R.string.municipality_must_be_selected, Toast.LENGTH_SHORT);
                        return;
                    }
                } else {
                    StringUtils.showToast(ApplicationController.instance, R.string.consent_must_be_given, Toast.LENGTH_LONG);
                    return;
                }
            case 3: {
                // Update checks fields in a different order from registration: nickname, birth
                // year, municipality, filter, company, names, mobile, email. It has no consent or
                // password check.
                String nickname = fragment.nickNameField.getText().toString();
                if (nickname.trim().length() == 0) {
                    StringUtils.showToast(ApplicationController.instance, R.string.nickname_must_be_entered, Toast.LENGTH_SHORT);
                    return;
                }
                String yearOfBirth = fragment.birthYearField.getText().toString();
                int currentYear = Calendar.getInstance().get(1);
                int latestYearOfBirth = currentYear - 15;
                // The range and parse rules match registration, except that the age rule below is
                // relaxed for an unchanged year.
                try {
                    if (yearOfBirth.trim().length() == 0 || Integer.parseInt(yearOfBirth) < 1920
                            || Integer.parseInt(yearOfBirth) > currentYear) {
                        StringUtils.showToast(ApplicationController.instance, R.string.yearofbirth_must_be_entered, Toast.LENGTH_SHORT);
                        return;
                    }
                    // an unchanged year of birth is accepted even if it is too recent
                    if (!yearOfBirth.equals(fragment.userProfile.yearOfBirth) && Integer.parseInt(yearOfBirth) > latestYearOfBirth) {
                        StringUtils.showToast(ApplicationController.instance, R.string.at_least_15_year, Toast.LENGTH_SHORT);
                        return;
                    }
                } catch (NumberFormatException numberFormatException) {
                    StringUtils.showToast(ApplicationController.instance, R.string.yearofbirth_must_be_entered, Toast.LENGTH_SHORT);
                    return;
                }
                String municipalityName = fragment.municipalityField.getText().toString();
                int municipalityIndex = fragment.municipalityNames.indexOf(municipalityName);
                if (municipalityIndex <= -1) {
                    StringUtils.showToast(ApplicationController.instance, R.string.municipality_must_be_selected, Toast.LENGTH_SHORT);
                    return;
                }
                // Read at the same index as the matched name, as in registration.
                Long municipalityCode = fragment.municipalityCodes.get(municipalityIndex);
                if (municipalityCode == null) {
                    StringUtils.showToast(ApplicationController.instance, R.string.municipality_must_be_selected, Toast.LENGTH_SHORT);
                    return;
                }
                String filterName = fragment.filterField.getText().toString();
                int filterIndex = fragment.filterNames.indexOf(filterName);
                if (filterIndex > -1) {
                    if (fragment.filterUuids.get(filterIndex) == null) {
                        StringUtils.showToast(ApplicationController.instance, R.string.friluftsraad_must_be_selected, Toast.LENGTH_SHORT);
                        return;
                    }
                } else {
                    StringUtils.showToast(ApplicationController.instance, R.string.friluftsraad_must_be_selected, Toast.LENGTH_SHORT);
                    return;
                }
                String companyName = fragment.companyField.getText().toString();
                int companyIndex = fragment.items.indexOf(companyName);
                Integer companyId;
                if (companyIndex > -1) {
                    companyId = (Integer) fragment.stagedItems.get(companyIndex);
                } else {
                    companyId = null;
                }
                String firstName = fragment.nameField.getText().toString();
                if (firstName.trim().length() == 0) {
                    StringUtils.showToast(ApplicationController.instance, R.string.name_must_be_entered, Toast.LENGTH_SHORT);
                    return;
                }
                String surname = fragment.surnameField.getText().toString();
                if (surname.trim().length() == 0) {
                    StringUtils.showToast(ApplicationController.instance, R.string.surname_must_be_entered, Toast.LENGTH_SHORT);
                    return;
                }
                String mobile = fragment.phoneField.getText().toString().replace("-", "").replace(".", "");
                if (mobile.trim().length() == 0) {
                    StringUtils.showToast(ApplicationController.instance, R.string.mobile_must_be_entered, Toast.LENGTH_SHORT);
                    return;
                }
                String email = fragment.emailField.getText().toString();
                String filterUuid = fragment.selectedFilterUuid;
                if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    StringUtils.showToast(ApplicationController.instance, R.string.email_must_be_entered, Toast.LENGTH_SHORT);
                    return;
                }
                ((InputMethodManager) fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(fragment.requireView().getWindowToken(), 0);
                // one step for the consent task and one for the user data update
                fragment.pendingLoadCount = 2;
                // Family members are rewritten only when a field they share with the profile
                // changed: nickname, birth year, filter or company. A change to names, mobile or
                // email alone skips this loop.
                if (!nickname.equals(fragment.userProfile.nickname) || !yearOfBirth.equals(fragment.userProfile.yearOfBirth)
                        || !filterUuid.equals(fragment.userProfile.friluftsraadUuid)
                        || !Objects.equals(companyId, fragment.userProfile.bedriftId)) {
                    fragment.progressLayout.setVisibility(View.VISIBLE);
                    // Every returned member gets the new filter UUID; only the member whose userId
                    // equals the profile's userId also gets the nickname, birth year and company.
                    for (FamilyMember familyMember : FamilyDao.getInstance().findMembers(null)) {
                        familyMember.friluftsraadUuid = filterUuid;
                        if (familyMember.userId.equals(fragment.userProfile.userId)) {
                            familyMember.nickname = nickname;
                            familyMember.yearOfBirth = yearOfBirth;
                            familyMember.bedriftId = companyId;
                        }
                        // Counted before the task starts, so pendingLoadCount already includes
                        // this task when its callback reports; with two members the count becomes
                        // 4.
                        fragment.pendingLoadCount++;
                        CallbackDispatcher memberCallback = new CallbackDispatcher(7, this, familyMember);
                        AddFamilyMemberTask memberTask = new AddFamilyMemberTask();
                        memberTask.errorMessage = null;
                        memberTask.familyMember = familyMember;
                        memberTask.callback = memberCallback;
                        memberTask.execute(new Void[0]);
                    }
                }
                // The progress layout stays visible and the update button stays hidden, so a
                // second update cannot start while these tasks run.
                fragment.progressInfo.setText(R.string.wait_while_user_data_is_updated);
                fragment.progressLayout.setVisibility(View.VISIBLE);
                fragment.updateButton.setVisibility(View.GONE);
                boolean allowEmail = fragment.allowEmailSwitch.isChecked();
                // Exactly one of the consent and revoke tasks runs; both report through
                // TaskResultListener, and that report is the consent step in pendingLoadCount.
                if (allowEmail) {
                    new EmailConsentTask(new TaskResultListener(this, 0)).execute(new Void[0]);
                } else {
                    new RevokeConsentTask(new TaskResultListener(this, 1)).execute(new Void[0]);
                }
                // The user-data task carries the municipality code as addressCity and the birth
                // year as description; company and filter are not part of it.
                CallbackDispatcher updateCallback = new CallbackDispatcher(8, this, email);
                UpdateUserDataTask updateTask = new UpdateUserDataTask();
                updateTask.errorMessage = null;
                updateTask.displayName = nickname;
                updateTask.firstName = firstName;
                updateTask.lastName = surname;
                updateTask.mobile = mobile;
                updateTask.addressCity = municipalityCode;
                updateTask.email = email;
                updateTask.description = yearOfBirth;
                updateTask.listener = updateCallback;
                updateTask.execute(new Void[0]);
                return;
            }
            default: {
                // Any other code closes the form, as code 0 does.
                int defaultTab = GarvetorProfileFragment.DEFAULT_TAB;
                fragment.cancelAllAndClose();
                return;
            }
        }
    }
}
