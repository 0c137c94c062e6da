package app.attrs;

import no.soldetec.norgeskart.R;

public abstract class AttrIds {
    /**
     * The attribute ids that the resource build generates (this aapt numbers attrs as type 0x7f01).
     */
    public static final int[] styleAttrs = {
            R.attr.menuButtonIcon,
            R.attr.menuButtonLabel
    };
}
