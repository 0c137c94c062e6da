/*
 * Shows an untitled dialog that cannot be cancelled, with its title and body text taken from the
 * fragment arguments "title" and "text". Its OK button is handled by a ClickAction bound to this
 * dialog.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.map2.ClickAction;
import no.soldetec.norgeskart.R;

public class AlertInfoDialog extends BaseDialogFragment {

    public String alertId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setStyle(STYLE_NO_TITLE, 0);
        // Kept across configuration changes, so alertId and the arguments stay on the same
        // instance.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        alertId = getArguments().getString("alertId");
        View view = inflater.inflate(R.layout.dialog_info_text, container);

        Button headerButton = view.findViewById(R.id.okButton);
        headerButton.setOnClickListener(new ClickAction(AlertInfoDialog.this));

        TextView titleTV = view.findViewById(R.id.titleTV);
        TextView infoTV = view.findViewById(R.id.infoTV);

        // The arguments must hold "alertId", "title" and "text". The two text values are cast to
        // String, so a value of another type fails here.
        titleTV.setText((String) getArguments().get("title"));
        infoTV.setText((String) getArguments().get("text"));

        this.setCancelable(false);

        return view;
    }
}
