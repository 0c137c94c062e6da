/*
 * Click handler for both buttons of StoreGpxDialog. In mode 0 it posts a cancel request. In any
 * other mode it checks the file name, adds ".gpx" when no known extension is present, and posts a
 * store request. Each request is a FileActionRequest sent on the application event bus, with the
 * owner's callingFragment as target. On a successful post the owner dialog is dismissed.
 */
package app.dialog;

import android.view.View;
import android.widget.Toast;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

public final class FileActionListener implements View.OnClickListener {
    public final StoreGpxDialog owner;
    public int mode;
    
    public FileActionListener(StoreGpxDialog owner) {
        this(owner, 0);
    }
    
    public FileActionListener(StoreGpxDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    /**
     * The Object argument is ignored. It only selects mode 1, the store behaviour, and
     * StoreGpxDialog passes null here for its store button.
     */
    public FileActionListener(StoreGpxDialog owner, Object unused) {
        this(owner, 1);
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
            
                String source = this.owner.callingFragment;
                FileActionRequest request = new FileActionRequest();
                request.actionType = 2;
                request.target = source;
                ApplicationController.eventBus.post(request);
                this.owner.dismiss();
    
                break;
            default:
                String fileName = this.owner.fileNameEdit.getText().toString();
                
                // An empty name shows a toast and posts nothing, so the dialog stays open for
                // another try.
                if (fileName.length() == 0) {
                    Toast.makeText(this.owner.getActivity(), R.string.enter_file_name, Toast.LENGTH_LONG).show();
                }
                else {
                    // The check is a case-insensitive substring test. "trip" becomes "trip.gpx",
                    // while "a.csv.txt" passes unchanged. An appended name is also written back
                    // into the edit field.
                    if (!(fileName.toLowerCase().contains(".csv") || fileName.toLowerCase().contains(".gpx"))) {
                        fileName += ".gpx";
                        this.owner.fileNameEdit.setText(fileName);
                    }
                    
                    String target = this.owner.callingFragment;
                    FileActionRequest req = new FileActionRequest();
                    req.actionType = 1;
                    req.fileName = fileName;
                    req.target = target;
                    ApplicationController.eventBus.post(req);
                    this.owner.dismiss();
                }
    
                break;
        }
    }
}
