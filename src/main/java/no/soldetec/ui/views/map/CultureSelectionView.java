/*
 * A card that reacts to census callbacks for a tapped point of interest. applyFormSelection keeps
 * a Poi as currentForm only when its description is "culture_history_form". A different Poi
 * replacing the current one first hides the card. The CensusListener callbacks either show a
 * load-error toast or open apartment and occupant lists in the activity's right panel, after
 * placing the chosen item in the shared settings store. Both list callbacks cast the view's
 * context to MapActivity, so the view must live in one.
 */
package no.soldetec.ui.views.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.callback2.CultureHistoryItem;

import app.category.ApartmentListFragment;
import app.category.CultureDetailFragment;
import app.category.OccupantListFragment;

import census.CensusListener;

import compat.reflect.DisplayRotationCompat;

import app.markers.Poi;

import util.StringUtils;

import app.dravetra.AppUtil;

import screen.ScreenKeeper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.CencusApartmentsListActivity;
import no.soldetec.ui.activities.CencusPersonsListActivity;
import no.soldetec.ui.activities.MapActivity;

public class CultureSelectionView
        extends CardView implements CensusListener {

    public static final int DEFAULT_FLAG = 0;
    public boolean visible = false;
    public final float[] pointBuffer;
    public Poi currentForm=null;

    public int distanceUnit = 0;
    public final DecimalFormat wholeFormat;
    public final DecimalFormat decimalFormat;
    public final ScreenKeeper screenKeeper;

    public CultureSelectionView(Context c, AttributeSet a) {
        super(c, a);
        new Paint();
        this.pointBuffer = new float[2];
        this.wholeFormat = new DecimalFormat();
        DecimalFormat preciseFormat = new DecimalFormat("#.##");
        // Formats up to four decimals and drops trailing zeros: 1.5000 → "1.5".
        this.decimalFormat = new DecimalFormat("#.####");
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        ApplicationController.instance.getResources().getString(R.string.occupantMales);
        ApplicationController.instance.getResources().getString(R.string.occupantFemales);
        ApplicationController.instance.getResources().getString(R.string.numberOfOccupants);
        ApplicationController.instance.getResources().getString(R.string.by);
        this.screenKeeper = new ScreenKeeper(this);
        setClickable(true);
        // With both limits set to 1, wholeFormat always shows exactly one decimal: 12 → "12.0",
        // 3.46 → "3.5".
        this.wholeFormat.setMaximumFractionDigits(1);
        this.wholeFormat.setMinimumFractionDigits(1);
        preciseFormat.setGroupingSize(3);
        new StringBuilder(" ").append(c.getResources().getString(R.string.nautical_mile_unit));
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        DisplayRotationCompat.getScreenOrientation(null);
        throw null;
    }


    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }



    public static void applyFormSelection(CultureSelectionView view, Poi form){
        // The card is hidden only when both forms exist and their ids differ; a repeat of the same
        // id keeps it as it is.
        if(form !=null && view.currentForm!=null && view.currentForm.id !=form.id){
            view.setVisible(false);
        }
        if(form !=null) {
            // description must be non-null, because equals is called on it. Any other description
            // clears currentForm.
            if (!form.description.equals("culture_history_form")) {
                view.currentForm = null;
            }else{
                view.currentForm = form;
            }
        }else{
            // A null form also clears currentForm.
            view.currentForm=form;
        }
        if(view.currentForm !=null){
            String domicileId = form.description;
            throw null;
        }
        view.currentForm = null;
        view.setForm(null);
        if(view.currentForm !=null){
            view.setDialogPosition(false);
            view.setVisible(true);
        }else{
            view.setVisible(false);
        }
    }


    private int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimension, so the method then
        // returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void setDialogPosition(boolean afterLayout) {
        throw null;
    }


    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            if (visible) {
                throw null;
            }
            this.screenKeeper.release();
            throw null;
        }
    }

    public void setDistanceUnit(int unit) {
        // Only stores the unit; nothing is redrawn here.
        this.distanceUnit = unit;
    }



    @Override
    public final void showLoadError() {
        // Uses the application context and a long duration, so the toast does not depend on this
        // view being attached.
        StringUtils.showToast(ApplicationController.instance, R.string.domicileInfoCouldNotBeLoaded,
                Toast.LENGTH_LONG);
    }

    public void setForm(Form formData) {
        throw null;
    }

    @Override
    public final void openApartmentsList(CultureHistoryItem item) {
        // addToBackStack is true when the right panel already holds an ApartmentListFragment,
        // OccupantListFragment or CultureDetailFragment and isVisible() is true.
        boolean addToBackStack = false;
        // Looks at whatever fragment currently occupies rightPanelContent to decide whether the
        // new list should stack on top of it.
        Fragment existingFragment = ((MapActivity)this.getContext()).getSupportFragmentManager().findFragmentById(R.id.rightPanelContent);
        if (existingFragment != null && existingFragment.isVisible() && (existingFragment instanceof ApartmentListFragment || existingFragment instanceof OccupantListFragment || existingFragment instanceof CultureDetailFragment)) {
            addToBackStack = true;
        }

        // The intent carries only the target activity class. The chosen item is passed through
        // settingsStore, which is set before the panel opens.
        ApplicationController.instance.getServiceRegistry().settingsStore.setCurrentItem(item);
        Intent intent = new Intent(this.getContext(), CencusApartmentsListActivity.class);
        AppUtil.openFragmentInPanel((MapActivity)this.getContext(), ApartmentListFragment.class, intent,
                0, addToBackStack);
    }

    @Override
    public final void openPersonsList(CultureHistoryItem item) {
        // Uses the same back-stack rule as openApartmentsList: stack only over a visible
        // apartment, occupant or detail fragment.
        boolean addToBackStack = false;
        Fragment existingFragment = ((MapActivity)this.getContext()).getSupportFragmentManager().findFragmentById(R.id.rightPanelContent);
        if (existingFragment != null && existingFragment.isVisible() && (existingFragment instanceof ApartmentListFragment || existingFragment instanceof OccupantListFragment || existingFragment instanceof CultureDetailFragment)) {
            addToBackStack = true;
        }

        ApplicationController.instance.getServiceRegistry().settingsStore.setCurrentItem(item);
        // Opens OccupantListFragment, in the same panel and with the same flags as the apartment
        // list.
        Intent intent = new Intent(this.getContext(), CencusPersonsListActivity.class);
        AppUtil.openFragmentInPanel((MapActivity)this.getContext(), OccupantListFragment.class, intent,
                0, addToBackStack);
    }
}
