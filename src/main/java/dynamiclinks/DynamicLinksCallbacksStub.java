/*
 * Abstract Binder base that the Dynamic Links callback object extends.
 */
package dynamiclinks;

import gmsbinder.BinderBase;

public abstract class DynamicLinksCallbacksStub extends BinderBase {
}
