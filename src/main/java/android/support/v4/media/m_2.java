package android.support.v4.media;

import android.text.Layout;
import android.widget.TextView;

/**
 * TextView calls of API 23 and later, kept apart so that older devices never load them.
 */
public final class m_2 {
    private m_2() {
    }

    /** Balances the lines of a wrapped, centred text (LocationInfoViewOpaque's placeholder). */
    public static void w(TextView view) {
        view.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
    }
}
