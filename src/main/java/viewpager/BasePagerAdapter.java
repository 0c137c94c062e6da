package viewpager;

import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * A PagerAdapter whose subclasses finish an update and take the primary page without the
 * container: the pager's calls are passed on to finishUpdate() and setPrimaryItem(Object).
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    /** Ends an update of the pages, e.g. runs the fragment transaction it gathered. */
    public abstract void finishUpdate();

    /** The page the user now sees. */
    public abstract void setPrimaryItem(Object object);

    @Override
    public void finishUpdate(ViewGroup container) {
        finishUpdate();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        setPrimaryItem(object);
    }
}
