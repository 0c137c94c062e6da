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
import app.map3.MapTabsFragment;
import app.mapbuttons.MapActionButton;
import bratevel.GarveTorTabFragment;
import map.orientation.CompassController;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.ui.activities.GarveTorTabActivity;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.activities.MapListActivity;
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

    /**
     * The move button of the map selection menu. What moving a selected object does is not known
     * from the code, so a click reports it (see onClick).
     */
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
                // The map and layers button opens the map list.
                MapActivity activity = (MapActivity) f;
                AppUtil.openFragmentInPanel(activity, MapTabsFragment.class, new Intent(activity, MapListActivity.class), 4, true);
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
            default:
                throw new IllegalStateException("Click action " + e + " is not implemented");
        }
    }
}
