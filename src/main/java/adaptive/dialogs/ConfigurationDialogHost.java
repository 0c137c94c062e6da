package adaptive.dialogs;

/**
 * The activity hosting a ConfigurationDialogFragment (it must implement this).
 */
public interface ConfigurationDialogHost {
}
