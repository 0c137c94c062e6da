/*
 * Adapts the app-wide backend-change callback to a drawer controller by passing each new backend
 * string on to its onBackendChanged method.
 */
package app.drawer;

public final class BackendChangeListener implements app.callback2.BackendChangeListener {
    public final DrawerController controller;

    public BackendChangeListener(DrawerController controller) {
        super();

        this.controller = controller;
    }

    @Override
    public final void adaptiveBackendChanged(String backend) {
        this.controller.onBackendChanged(backend);
    }
}
