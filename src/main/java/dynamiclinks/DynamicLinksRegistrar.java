/*
 * Component factory, used through its shared INSTANCE, that builds a FirebaseDynamicLinks for each
 * create call. It fetches CoreApp and AnalyticsBridge from the container and passes the bridge to
 * StringUtils.use.
 */
package dynamiclinks;

import analytics.AnalyticsBridge;
import components.Container;
import components.InstanceFactory;
import firebasecore.CoreApp;
import util.StringUtils;

public final class DynamicLinksRegistrar implements InstanceFactory {

    public static final DynamicLinksRegistrar INSTANCE = new DynamicLinksRegistrar();

    @Override
    public final Object create(Container container) {
        CoreApp firebaseApp = (CoreApp) container.get(CoreApp.class);
        StringUtils.use(
                container.get(AnalyticsBridge.class));
        return new FirebaseDynamicLinks(firebaseApp);
    }
}
