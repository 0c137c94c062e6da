/*
 * Dialog that loads a point by the id in its arguments and fills a spinner with the choices of the
 * "eier" field of the selection form tied to that point. onCreate must run before onCreateView,
 * because the form lookup reads the point stored there.
 */
package app.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Arrays;

import app.dialog.BaseDialogFragment;
import app.markers.Poi;
import app.storage2.PointDao;
import util.ListUtils;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;

public class OwnerSelectionDialog extends BaseDialogFragment {
    public Form form = null;
    public String[] ownerNames;
    public Spinner ownerSpinner;
    public Poi point;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NO_TITLE, 0);
        // The caller must put a long under "poiId" in the arguments; Bundle.getLong gives 0 when
        // the key is absent.
        long poiId = getArguments().getLong("poiId");
        PointDao pointDao = (PointDao) ApplicationController.instance.getServiceRegistry().getDao("points");
        this.point = pointDao.findById(poiId);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListUtils.checkNotNull(ApplicationController.instance.getServiceRegistry().trackService);
        View view = inflater.inflate(R.layout.dialog_set_owner_only, container);
        // The point's description serves as the table name for the form lookup, so this depends on
        // the point loaded in onCreate.
        this.form = ApplicationController.instance.getServiceRegistry().metadataManager.getSelectionFormFromTableName(this.point.description);
        this.ownerSpinner = (Spinner) view.findViewById(R.id.ownerBelysningspunktSpinner);
        // The first list element is skipped
        this.ownerNames = Arrays.copyOfRange(this.form.getField("eier").getListElements(), 1, this.form.getField("eier").getListElements().length);
        this.ownerSpinner.setAdapter(new ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, this.ownerNames));
        // The stored index still counts the skipped first element, so subtracting one lines it up
        // with ownerNames; for example, a value-list index of 3 selects ownerNames[2], which is
        // list element 3.
        int ownerParamIndex = this.form.getField("eier").getValueListIndex() - 1;
        this.ownerSpinner.setSelection(ownerParamIndex);
        Spinner spinner = (Spinner) view.findViewById(R.id.ownerArmaturSpinner);
        ApplicationController.instance.getServiceRegistry();
        throw null;
    }
}
