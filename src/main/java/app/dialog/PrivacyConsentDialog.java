/*
 * Shows a privacy consent dialog that only its buttons can close. It holds a short consent text,
 * the full privacy policy parsed from a raw HTML resource, a consent checkbox, and accept and
 * cancel buttons. The accept listener is given this dialog and the checkbox; the cancel button
 * gets a ClickAction bound to this dialog.
 */
package app.dialog;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import compat.GnssCompat;
import app.dravetra.GeoFileUtils;
import app.map2.ClickAction;
import no.soldetec.norgeskart.R;
import consent.ConsentStore;

public class PrivacyConsentDialog extends BaseDialogFragment {
    public ConsentStore consentStore = null;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NO_TITLE, 0);
        // setRetainInstance keeps this fragment instance across configuration changes such as
        // rotation.
        setRetainInstance(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_privacy_consent, container);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.concentGivenCHB);
        ((Button) view.findViewById(R.id.acceptButton)).setOnClickListener(new androidx.appcompat.widget.c_2(22, this, checkBox));
        ((Button) view.findViewById(R.id.cancelButton)).setOnClickListener(new ClickAction(this));
        TextView textView = (TextView)view.findViewById(R.id.consentTextTV);
        String shortText = getResources().getString(R.string.privacy_policy_consent_text_short_existing_users);
        // On API 24 and later the text goes through GnssCompat.fromHtml, otherwise through
        // Html.fromHtml; the policy text below does the same.
        textView.setText(Build.VERSION.SDK_INT >= 24 ? GnssCompat.fromHtml(shortText):Html.fromHtml(shortText));

        TextView policyTV = (TextView) view.findViewById(R.id.privacyPolicyTV);
        // The movement method makes the links in the policy text clickable.
        policyTV.setMovementMethod(LinkMovementMethod.getInstance());
        String text = GeoFileUtils.readRawResource(this.getContext(), R.raw.privacy_policy);
        policyTV.setText(Build.VERSION.SDK_INT >= 24 ? GnssCompat.fromHtml(text):Html.fromHtml(text));

        // Back-press and outside touches no longer dismiss the dialog, so only the accept and
        // cancel buttons act.
        setCancelable(false);
        return view;
    }

}
