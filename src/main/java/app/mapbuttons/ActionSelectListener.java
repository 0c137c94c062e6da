package app.mapbuttons;

/**
 * This interface allows to get notification when a menu action is selected.
 */
public interface ActionSelectListener {
    /**
     * The implementations here ignore ids that match none of their stored action fields.
     */
    void onActionSelected(int actionId);
}
