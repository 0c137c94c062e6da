package androidx.appcompat.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.bratevel.GarveTorFilterDialog;
import app.brivimex.BrivimexDetailsFragment;
import app.drawer.DrawerToggle;
import app.dravetra.AppUtil;
import app.garvetor.BriviMexViewHolder;
import app.list.CultureHistoryHolder;
import app.list.CultureItemViewHolder;
import app.list.MapLayerViewHolder;
import app.list.SizeInfoItem;
import app.sync.SyncRecord;
import bratevel.GarveTorDetailsFragment;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.BriviMexDetailsActivity;
import no.soldetec.norgeskart.ui.activities.GarveTorDetailsActivity;
import no.soldetec.norgeskart.ui.views.BriviMexSelectionView;
import no.soldetec.norgeskart.ui.views.GarveTorSelectionView;
import no.soldetec.ui.activities.MapActivity;

/**
 * The app's click listeners that hold one owner (not an AppCompat class); kind tells which
 * button was pressed. owner is the owner; CallbackDispatcher reads it back.
 */
public final class OwnerClickListener implements View.OnClickListener {
    /** The BriviMex trips' table. */
    public static final String BRIVIMEX_TABLE = "DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79";

    public final int kind;
    public final Object owner;

    public OwnerClickListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /**
     * The registration, tool and layer map buttons, which are always kept hidden
     * (updateVisibility); kind -1 in onClick.
     */
    public OwnerClickListener(Object button) {
        this(button, -1);
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                // The toolbar's navigation button opens or closes the drawer.
                ((DrawerToggle) owner).toggleDrawer();
                break;
            case 9: {
                // The header checkbox of the BriviMex trip list shows or hides the trips on the map.
                ArrayList<String> tables = new ArrayList<>();
                tables.add(BRIVIMEX_TABLE);
                if (((CheckBox) view).isChecked()) {
                    ApplicationController.instance.getServiceRegistry().updatePoiCategories(tables, null);
                } else {
                    ApplicationController.instance.getServiceRegistry().updatePoiCategories(null, tables);
                }
                ApplicationController.instance.getServiceRegistry().refresh();
                break;
            }
            case 10: {
                // A trip row's menu; the holder handles the chosen item. Trips have no check-in and
                // cannot be deleted here.
                PopupMenu popup = showMenu(view, (BriviMexViewHolder) owner);
                popup.getMenu().findItem(R.id.action_check_in).setVisible(false);
                popup.getMenu().findItem(R.id.action_delete).setVisible(false);
                popup.show();
                break;
            }
            case 12:
            case 13:
                // The toolbar's back arrow of the BriviMex details and trip list screens.
                closeScreen((Fragment) owner);
                break;
            case 14: {
                // The filter button of the GarveTor destination list.
                Fragment fragment = (Fragment) owner;
                GarveTorFilterDialog dialog = new GarveTorFilterDialog();
                dialog.setArguments(new Bundle());
                dialog.show(fragment.getActivity().getSupportFragmentManager(), "GarveTorFilterDialog");
                break;
            }
            case 16: {
                // A tap on the selected BriviMex trip's card opens its details.
                MapActivity activity = ((BriviMexSelectionView) owner).activity;
                Intent intent = new Intent(activity, BriviMexDetailsActivity.class);
                intent.putExtras(selectionSchema(activity));
                AppUtil.openFragmentInPanel(activity, BrivimexDetailsFragment.class, intent, 0, true);
                break;
            }
            case 17: {
                // A tap on the selected GarveTor destination's card opens its details.
                MapActivity activity = ((GarveTorSelectionView) owner).activity;
                Intent intent = new Intent(activity, GarveTorDetailsActivity.class);
                intent.putExtras(selectionSchema(activity));
                AppUtil.openFragmentInPanel(activity, GarveTorDetailsFragment.class, intent, 0, true);
                break;
            }
            case 18:
                // The selection menu's link button opens the link (owner) in a browser.
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) owner)));
                break;
            case 29: {
                // The checkbox of a map card (maps that can be shown together) picks that map.
                MapLayerViewHolder holder = (MapLayerViewHolder) owner;
                androidx.appcompat.widget.c_2.selectLayer(holder.layerListener, ((SizeInfoItem) holder.item).cache);
                break;
            }
            case 26:
            case 27: {
                // A culture-history row's menu; the holder handles the chosen item.
                PopupMenu popup = showMenu(view, kind == 26 ? (CultureItemViewHolder) owner : (CultureHistoryHolder) owner);
                popup.getMenu().findItem(R.id.action_zoom_to_route).setVisible(false);
                popup.getMenu().findItem(R.id.action_check_in).setVisible(false);
                popup.show();
                break;
            }
            case 11: {
                // OK on the friluftsråd choice: the chosen one becomes the profile's friluftsråd,
                // as a pick in the profile's own list does (SelectionItemClickListener kind 0), and
                // the dialog closes.
                app.bratevel.FriluftsraadSelectDialog dialog = (app.bratevel.FriluftsraadSelectDialog) owner;
                // The profile shows the dialog with itself as the dialog's target fragment.
                if (dialog.friluftsraadNames.size() > 0 && dialog.getTargetFragment() instanceof bratevel.GarvetorProfileFragment) {
                    bratevel.GarvetorProfileFragment profile = (bratevel.GarvetorProfileFragment) dialog.getTargetFragment();
                    int position = profile.filterNames.indexOf((String) dialog.friluftsraadSpinner.getSelectedItem());
                    if (position >= 0) {
                        profile.filterField.setText(profile.filterNames.get(position), false);
                        profile.selectedFilterUuid = profile.filterUuids.get(position);
                        profile.loadCompanies(profile.selectedFilterUuid);
                    }
                }
                dialog.dismiss();
                break;
            }
            case 24:
                // The link button of a census apartment row opens the apartment's page at the
                // census source (attribution; url holds the rent, as the row shows).
                openLink(view, ((app.list.ApartmentViewHolder) owner).apartment.attribution);
                break;
            case 25:
                // The link button of a census person row opens the person's link.
                openLink(view, ((app.list.PlaceViewHolder) owner).place.url);
                break;
            case 28: {
                // The load-area button of a checked map that can be downloaded: as the map screen's
                // "download map" item, an area of the map is downloaded (with the same checks).
                if (view.getContext() instanceof no.soldetec.norgeskart.MapActivity) {
                    ((no.soldetec.norgeskart.MapActivity) view.getContext()).showDownloadMapDialog();
                } else {
                    android.widget.Toast.makeText(view.getContext(), R.string.load_area_not_available, android.widget.Toast.LENGTH_LONG).show();
                }
                break;
            }
            case -1:
                // The always hidden map buttons: registration opens the new registration choice,
                // the layer button the map list, the tool button the choice of a registration
                // under the selected point (or a new one when none is selected).
                if (owner instanceof app.map.buttons.RegistrationButton) {
                    app.map.buttons.RegistrationButton button = (app.map.buttons.RegistrationButton) owner;
                    registration.RegistrationsModel.getInstance().newRegistrationDialog(button.mapActivity, false);
                } else if (owner instanceof app.map.buttons.ToolButton) {
                    app.map.buttons.ToolButton button = (app.map.buttons.ToolButton) owner;
                    registration.RegistrationsModel.getInstance().newRegistrationDialog(button.mapActivity, button.locationEvent != null);
                } else {
                    MapActivity activity = ((app.map.buttons.LayerButton) owner).mapActivity;
                    AppUtil.openFragmentInPanel(activity, app.map3.MapTabsFragment.class, new Intent(activity, no.soldetec.ui.activities.MapListActivity.class), 4, true);
                }
                break;
            default:
                throw new IllegalStateException("Click action " + kind + " is not implemented");
        }
    }

    /** Opens a link in a browser; an empty link does nothing. */
    private static void openLink(View view, String url) {
        if (url != null && url.trim().length() > 0) {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
        }
    }

    private static PopupMenu showMenu(View anchor, PopupMenu.OnMenuItemClickListener listener) {
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        popup.inflate(R.menu.menu_digitheme_details);
        popup.setOnMenuItemClickListener(listener);
        return popup;
    }

    /** Inside the map screen the panel goes back; a screen of its own is closed. */
    private static void closeScreen(Fragment fragment) {
        if (fragment.getActivity() instanceof MapActivity) {
            fragment.getActivity().getSupportFragmentManager().popBackStack();
        } else {
            fragment.getActivity().finish();
        }
    }

    /** The schema id of the selected map object's form, as the details screens read it. */
    private static Bundle selectionSchema(MapActivity activity) {
        SyncRecord selected = activity.mapFragment.registrationsModel.getSelectedGeometry();
        Form schemaForm = ApplicationController.instance.getServiceRegistry().formManager.getSelectionFormFromTableName(selected.getTitle());
        Bundle bundle = new Bundle();
        bundle.putLong("schemaId", schemaForm.getId());
        return bundle;
    }
}
