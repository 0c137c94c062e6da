package fabsize;

import android.view.ViewGroup;

/**
 * The size of an extended floating action button in one of its states: j() the width, l() the
 * height, p() the start padding, n() the end padding and q() the layout params it takes.
 */
public interface SizeProvider {
    int j();

    int l();

    int n();

    int p();

    ViewGroup.LayoutParams q();
}
