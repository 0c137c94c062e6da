/*
 * Asks for the name of a file to store under, prefilled with the current date in yyyy-MM-dd form
 * plus ".gpx". The store and cancel buttons use FileActionListener instances kept as fields. Those
 * listeners read fileNameEdit and callingFragment from this dialog and post a FileActionRequest
 * targeted at callingFragment. The dialog must be created through newInstance, because onCreate
 * reads its arguments.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import util.StringUtils;
import no.soldetec.norgeskart.R;

public class StoreGpxDialog extends BaseDialogFragment {

    @SuppressWarnings("FieldCanBeLocal")
    public EditText fileNameEdit;
    @SuppressWarnings("FieldCanBeLocal")
    public Button storeButton;
    @SuppressWarnings("FieldCanBeLocal")
    public Button cancelButton;

    /**
     * Name passed to newInstance, used as the target of every request this dialog's listeners
     * post.
     */
    public String callingFragment;

    /**
     * The Object overload gives mode 1 (store), and the one-argument constructor below gives mode
     * 0 (cancel).
     */
    public final FileActionListener storeClickListener = new FileActionListener(StoreGpxDialog.this, null);
    public final FileActionListener cancelClickListener = new FileActionListener(StoreGpxDialog.this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setStyle(STYLE_NO_TITLE, 0);

        getArguments().getString("preferenceKeyDir");
        callingFragment = getArguments().getString("callingFragmentName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_store_gpx, container);

        TextView descriptionTV = view.findViewById(R.id.descriptionTV);
        descriptionTV.setText(getResources().getText(R.string.store_gpx_file_description));

        // The store listener reads this field, so it must be assigned before onResume attaches the
        // listeners.
        fileNameEdit = view.findViewById(R.id.fileNameTV);

        // SimpleDateFormat uses the default locale and time zone, so the prefilled name carries
        // the device's local date.
        String fileName = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        fileName = StringUtils.concat(fileName, ".gpx");

        fileNameEdit.setText(fileName);

        storeButton = view.findViewById(R.id.storeButton);
        cancelButton = view.findViewById(R.id.cancelButton);
        
        getDialog().setTitle(R.string.store_gpx_dialog_title);
        
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Attached here and cleared in onPause, so clicks reach the listeners only between the two
        // calls.
        storeButton.setOnClickListener(storeClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        storeButton.setOnClickListener(null);
        cancelButton.setOnClickListener(null);
    }

    /**
     * Puts both values into the arguments, where onCreate reads them back.
     */
    public static StoreGpxDialog newInstance(String preferenceKeyDir, String callingFragment) {
        StoreGpxDialog fragment = new StoreGpxDialog();
        Bundle args = new Bundle();
        args.putString("preferenceKeyDir", preferenceKeyDir);
        args.putString("callingFragmentName", callingFragment);
        fragment.setArguments(args);
        return fragment;
    }
}
