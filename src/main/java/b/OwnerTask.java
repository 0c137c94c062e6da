package b;

import androidx.core.view.GravityCompat;

import app.drawer.DrawerController;
import app.drawer.DrawerToggle;

/**
 * The app's posted tasks holding an owner (not a library class); kind 27 brings the drawer
 * toggle's indicator in line with the drawer once the layout has settled.
 */
public final class OwnerTask implements Runnable {
    public final int kind;
    public final Object owner;

    public OwnerTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 27: {
                DrawerController controller = (DrawerController) owner;
                DrawerToggle toggle = controller.drawerToggle;
                boolean open = controller.drawerLayout.isDrawerOpen(GravityCompat.START);
                toggle.setPosition(open ? 1.0f : 0.0f);
                toggle.toggleDelegate.setActionBarUpIndicator(toggle.indicatorDrawable,
                        open ? toggle.closeDescRes : toggle.openDescRes);
                break;
            }
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
