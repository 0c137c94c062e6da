/*
 * Pairs a fragment with a mode code fixed by the constructor used: 0 for DigiThemeRegListFragment,
 * 1 for MyDataCategoryFragment and 2 for MyDataFragment. The general constructor takes both values
 * directly.
 */
package app.category;

import no.soldetec.ui.fragments.MyDataCategoryFragment;
import no.soldetec.ui.fragments.MyDataFragment;
import registration.RegistrationCallback;

public final class GpxImportStarter implements RegistrationCallback {
    public final androidx.fragment.app.Fragment fragment;

    public int mode;


    public GpxImportStarter(MyDataCategoryFragment fragment) {
        this(1, fragment);
    }

    public GpxImportStarter(int mode, androidx.fragment.app.Fragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    public GpxImportStarter(MyDataFragment fragment) {
        this(2, fragment);
    }

    public GpxImportStarter(DigiThemeRegListFragment fragment) {
        this(0, fragment);
    }
}
