package app.attrs;

public abstract class AttrIds {
    /**
     * Literal attribute ids; they must match the ids the resource build generates.
     */
    public static final int[] styleAttrs = {
            2130968988,
            2130969779
    };
}
