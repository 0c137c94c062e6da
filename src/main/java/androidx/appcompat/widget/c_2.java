package androidx.appcompat.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;

import app.drawer.DrawerController;
import app.dravetra.AppUtil;
import app.list.MapLayerListener;
import app.list.MapLayerViewHolder;
import app.list.MapListAdapter;
import app.map.MapLayer;
import app.map.gesture.MapSelectionMenu;
import app.mapbuttons.MapActionButton;
import bratevel.GarveTorTabFragment;
import map.orientation.CompassController;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.GarveTorTabActivity;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.activities.MyDataActivity;
import no.soldetec.ui.activities.settings.SettingsListActivity;
import no.soldetec.ui.fragments.MyDataFragment;
import no.soldetec.ui.views.map.MapSelectionView;

/**
 * The app's click listeners holding a view or screen (g) and one more object (f) (not an AppCompat
 * class); kind tells which button was pressed. com.google.android.material.bottomappbar.b_2 reads
 * f back.
 */
public final class c_2 implements View.OnClickListener {
    public final int e;
    public final Object f;
    public final Object g;

    public c_2(int kind, Object owner, Object value) {
        this.e = kind;
        this.g = owner;
        this.f = value;
    }

    public c_2(Object owner, Object value, int kind) {
        this(kind, owner, value);
    }

    /** The move button of the map selection menu (kind -1). */
    public c_2(Object activity) {
        this(-1, null, activity);
    }

    /**
     * Picks a map from the map list, unless the map needs a subscription the user lacks (the same
     * rules as the card's status line): Pro Plus for maps that need a login, a paid subscription
     * for the other restricted maps. A signed-in profile passes both.
     */
    public static void selectLayer(MapLayerListener listener, MapLayer layer) {
        if (layer.requiresLogin && !MapListAdapter.hasLimitedAccess && !ApplicationController.hasActiveProfile()) {
            listener.showSignInPrompt();
        } else if (!layer.requiresLogin && layer.transparent && !MapListAdapter.hasPaidAccess && !ApplicationController.hasActiveProfile()) {
            listener.showLoginRequired();
        } else {
            listener.selectLayer(layer);
        }
    }

    @Override
    public void onClick(View view) {
        switch (e) {
            case 4: {
                // The "my registrations" map button opens My data.
                MapActivity activity = (MapActivity) f;
                AppUtil.openFragmentInPanel(activity, MyDataFragment.class, new Intent(activity, MyDataActivity.class), 6, true);
                break;
            }
            case 5: {
                // The settings map button opens the settings list, as the drawer item does.
                MapActivity activity = (MapActivity) f;
                activity.startActivity(new Intent(activity, SettingsListActivity.class));
                break;
            }
            case 6: {
                // The GarveTor map button opens GarveTor on its first tab.
                MapActivity activity = (MapActivity) f;
                Intent intent = new Intent(activity, GarveTorTabActivity.class);
                intent.putExtra("Tab", 0);
                AppUtil.openFragmentInPanel(activity, GarveTorTabFragment.class, intent, 6, true);
                break;
            }
            case 15: {
                // The footer of a map card shows the map's information.
                ((MapListAdapter) g).listener.showLayerInfo((MapLayer) f);
                break;
            }
            case 16: {
                // The radio button of a map card picks that map.
                MapLayerViewHolder holder = (MapLayerViewHolder) g;
                selectLayer(holder.layerListener, (MapLayer) f);
                break;
            }
            case 17:
                // "Turn off all" on the map list: with no map picked, the map's layers are
                // cleared.
                ((MapListAdapter) f).listener.selectLayer(null);
                break;
            case 18:
                // The main tool ("+") button opens or closes its menu.
                ((MapActionButton) g).menu.toggle();
                break;
            case 19: {
                // The drawer map button opens or closes the side drawer.
                DrawerController drawer = ((MapActivity) f).drawerController;
                DrawerLayout drawerLayout = drawer.drawerLayout;
                if (!drawerLayout.isDrawerOpen(drawer.drawerView)) {
                    drawerLayout.openDrawer(drawer.drawerView);
                } else {
                    drawerLayout.closeDrawer(drawer.drawerView, true);
                }
                break;
            }
            case 20: {
                // The map and layers button opens or closes the map selector sheet (the drawer's
                // Map item opens the map list).
                View sheet = ((MapActivity) f).findViewById(no.soldetec.norgeskart.R.id.mapSelectorBottomSheet);
                sheet.setVisibility(sheet.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            }
            case 21:
                // The compass button turns the map back to north up.
                ((CompassController) f).setMode(CompassController.MODE_NORTH_UP);
                break;
            case 25:
                // A button of a map selection menu: the menu closes, then the button's action runs.
                ((MapSelectionMenu) g).closeMenu();
                ((View.OnClickListener) f).onClick(view);
                break;
            case 26: {
                // A photo or video of the selected object opens in a viewer app.
                MapSelectionView selectionView = (MapSelectionView) g;
                File file = new File((String) f);
                Context context = selectionView.getContext();
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, type);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
                break;
            }
            case 27: {
                // A click on an autocomplete registration row opens its whole list at once.
                registration.rows.AutoCompleteRow row = (registration.rows.AutoCompleteRow) g;
                row.fragment.updateFieldWidgets();
                row.autoCompleteView.showDropDown();
                break;
            }
            case 28: {
                // The open button of a url registration row shows the field's url in a browser.
                String url = ((no.soldetec.data.model.metadata.Field) f).getValueText();
                if (url != null && url.trim().length() > 0) {
                    if (!url.contains("://")) url = "http://" + url.trim();
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
                }
                break;
            }
            case 3: {
                // The star of a culture-history row marks the item as a favourite or unmarks it;
                // a favourite is a file named by the item in favorites/<dataset> (the folder
                // CultureItemAdapter makes).
                app.callback2.CultureHistoryItem item = (app.callback2.CultureHistoryItem) f;
                item.favorite = !item.favorite;
                ((android.widget.ImageView) g).setImageResource(item.favorite ? R.drawable.ic_favorite : R.drawable.ic_favorite_border);
                File externalDir = ApplicationController.instance.getApplicationContext().getExternalFilesDir((String) null);
                if (externalDir != null) {
                    File favorite = new File(externalDir.getAbsolutePath() + "/favorites/" + item.datasetName, String.valueOf(item.shapeId));
                    try {
                        if (item.favorite) {
                            favorite.getParentFile().mkdirs();
                            favorite.createNewFile();
                        } else {
                            favorite.delete();
                        }
                    } catch (java.io.IOException ex) {
                        android.util.Log.e("c_2", "Could not store the favourite " + favorite, ex);
                    }
                }
                break;
            }
            case 8: {
                // A visited check-in's menu; the row handles the chosen item. A visit is already
                // checked in, and the directions entry is for destinations.
                app.garvetor.VisitedViewHolder holder = (app.garvetor.VisitedViewHolder) g;
                android.widget.PopupMenu popup = new android.widget.PopupMenu(view.getContext(), view);
                popup.inflate(no.soldetec.norgeskart.R.menu.menu_digitheme_details);
                popup.getMenu().findItem(no.soldetec.norgeskart.R.id.action_check_in).setVisible(false);
                popup.getMenu().findItem(no.soldetec.norgeskart.R.id.action_directions).setVisible(false);
                popup.setOnMenuItemClickListener(holder);
                popup.show();
                break;
            }
            case 9: {
                // "Continue" on the consent panel of the sign-in choices: with the box ticked the
                // consent is stored and the Google sign-in goes on (as the Google button does once
                // consent is given); without it the user is told that consent is needed.
                app.bratevel.MultipleLoginDialog dialog = (app.bratevel.MultipleLoginDialog) g;
                if (((android.widget.CheckBox) f).isChecked()) {
                    ApplicationController.instance.preferences.edit().putBoolean("privacyPolicyConsentGiven", true).apply();
                    dialog.consentLayout.setVisibility(View.GONE);
                    dialog.logInLayout.setVisibility(View.VISIBLE);
                    dialog.getView().findViewById(no.soldetec.norgeskart.R.id.loading).setVisibility(View.VISIBLE);
                    ApplicationController.instance.getSignInHelper().signInGoogle(dialog.getActivity());
                } else {
                    android.widget.Toast.makeText(view.getContext(), no.soldetec.norgeskart.R.string.consent_must_be_given, android.widget.Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 11: {
                // A category row's menu: only the category actions; RowMenuItemListener (kind 0)
                // hands the chosen one to the adapter's handler.
                app.list.DataRowAdapter adapter = (app.list.DataRowAdapter) g;
                android.widget.PopupMenu popup = new android.widget.PopupMenu(view.getContext(), view);
                popup.inflate(no.soldetec.norgeskart.R.menu.registration_row_menu);
                for (int i = 0; i < popup.getMenu().size(); i++) {
                    android.view.MenuItem item = popup.getMenu().getItem(i);
                    int id = item.getItemId();
                    item.setVisible(id == no.soldetec.norgeskart.R.id.action_open_list || id == no.soldetec.norgeskart.R.id.action_edit_category
                            || id == no.soldetec.norgeskart.R.id.action_delete_category || id == no.soldetec.norgeskart.R.id.action_convert_category);
                }
                popup.setOnMenuItemClickListener(new app.list.RowMenuItemListener(0, adapter, f));
                popup.show();
                break;
            }
            case 12: {
                // The cloud icon of a registration row tells what its sync state means.
                app.sync.SyncState state = (app.sync.SyncState) f;
                int messageId;
                if (state == app.sync.SyncState.ON_SERVER) {
                    messageId = no.soldetec.norgeskart.R.string.sync_state_on_server;
                } else if (state == app.sync.SyncState.DELETED_ON_SERVER) {
                    messageId = no.soldetec.norgeskart.R.string.sync_state_deleted_on_server;
                } else {
                    messageId = no.soldetec.norgeskart.R.string.sync_state_edited_local;
                }
                android.widget.Toast.makeText(view.getContext(), messageId, android.widget.Toast.LENGTH_LONG).show();
                break;
            }
            case 13: {
                // The radio button of an own-map layer: this layer becomes the only one chosen.
                app.list.RadioViewHolder holder = (app.list.RadioViewHolder) g;
                app.config.Layer layer = (app.config.Layer) f;
                app.list.OwnMapAdapter adapter = holder.adapter;
                for (Object other : adapter.items) {
                    ((app.config.Layer) other).isRoot = other == layer;
                }
                adapter.notifyDataSetChanged();
                if (adapter.listener != null) {
                    adapter.listener.updateLayerChecked(adapter.items.indexOf(layer));
                }
                break;
            }
            case 14: {
                // A live-point service row's menu: edit the service (LivePointServiceDialog with
                // its uri) or delete it; the list is then read again.
                final app.list.LivePointServicesScreen screen = (app.list.LivePointServicesScreen) ((app.garvetor.ResultsAdapter) g).source;
                final app.storage2.LivePointService service = (app.storage2.LivePointService) f;
                android.widget.PopupMenu popup = new android.widget.PopupMenu(view.getContext(), view);
                final android.view.MenuItem editItem = popup.getMenu().add(no.soldetec.norgeskart.R.string.menu_action_edit);
                popup.getMenu().add(no.soldetec.norgeskart.R.string.menu_action_delete);
                popup.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(android.view.MenuItem item) {
                        androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) screen;
                        if (item == editItem) {
                            app.dialog.LivePointServiceDialog dialog = new app.dialog.LivePointServiceDialog();
                            android.os.Bundle args = new android.os.Bundle();
                            args.putString("serviceURI", service.uri);
                            dialog.setArguments(args);
                            dialog.show(fragment.getActivity().getSupportFragmentManager(), "WaypointDialog");
                        } else {
                            app.storage2.LivePointServiceDao dao = (app.storage2.LivePointServiceDao) ApplicationController.instance.getServiceRegistry().getService("live_point_services");
                            dao.database.delete(dao.getTableName(), "_id = ?", new String[]{String.valueOf(service.id)});
                            screen.reloadServices();
                        }
                        return true;
                    }
                });
                popup.show();
                break;
            }
            case 22: {
                // "Accept" on the privacy consent: with the box ticked the consent is stored, the
                // dialog closes and what waited for it (consentStore) goes on; without it the
                // user is told that consent is needed.
                app.dialog.PrivacyConsentDialog dialog = (app.dialog.PrivacyConsentDialog) g;
                if (((android.widget.CheckBox) f).isChecked()) {
                    ApplicationController.instance.preferences.edit().putBoolean("privacyPolicyConsentGiven", true).apply();
                    dialog.dismiss();
                    if (dialog.consentStore != null) {
                        dialog.consentStore.run();
                    }
                } else {
                    android.widget.Toast.makeText(view.getContext(), no.soldetec.norgeskart.R.string.consent_must_be_given, android.widget.Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 23: {
                // "Share" on the GPX file dialog: the file goes to the app the user picks.
                app.dialog.ShareGpxFragment fragment = (app.dialog.ShareGpxFragment) g;
                Context context = fragment.requireContext();
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", fragment.sharedFile);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/gpx+xml");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_SUBJECT, ((android.widget.TextView) f).getText().toString());
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(intent, ((android.widget.TextView) f).getText()));
                fragment.dismiss();
                break;
            }
            case 24: {
                // A map of the map picker sheet: a layer is shown or taken off over the base map,
                // another map becomes the base map; the sheet then shows the new choice.
                no.soldetec.ui.views.map.BottomSheetMapView tile = (no.soldetec.ui.views.map.BottomSheetMapView) g;
                MapLayer layer = (MapLayer) f;
                MapActivity activity = (MapActivity) tile.getContext();
                if (layer.hasCredentials) {
                    MapLayer shown = null;
                    for (Object active : app.map.LayerManager.getCurrent().activeLayers) {
                        if (((MapLayer) active).key.equals(layer.key)) {
                            shown = (MapLayer) active;
                        }
                    }
                    if (shown != null) {
                        app.map.LayerManager.getCurrent().removeLayer(shown);
                        activity.onLayersChanged();
                    } else {
                        // Several overlays at once need feature 9 (Pro3/Pro+), as in the map list.
                        if (!app.support.MultiPurposeHelper.getSharedInstance().isSupported(9)) {
                            app.map.LayerManager.getCurrent().clearLayers();
                        }
                        activity.addMapLayer(layer);
                    }
                } else {
                    activity.selectMapLayer(layer);
                }
                android.view.ViewParent parent = tile.getParent();
                while (parent != null && !(parent instanceof no.soldetec.ui.views.map.MapSelectorBottomSheet)) {
                    parent = parent.getParent();
                }
                if (parent != null) {
                    ((View) parent).setVisibility(View.VISIBLE);
                }
                break;
            }
            case -1: {
                // The move button of the map selection menu: the selected object's geometry is
                // opened for editing (RegistrationsModel.editGeometry).
                MapActivity activity = (MapActivity) f;
                registration.RegistrationsModel registrations = activity.mapFragment.registrationsModel;
                app.sync.SyncRecord selected = registrations.getSelectedGeometry();
                if (selected != null) {
                    registrations.editGeometry(activity, selected, true);
                }
                break;
            }
            default:
                throw new IllegalStateException("Click action " + e + " is not implemented");
        }
    }
}
