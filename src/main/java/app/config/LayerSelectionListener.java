package app.config;

/**
 * The screen that asked for a map server's capabilities and gets its layers and projections
 * (ServiceTask, mode 1).
 */
public interface LayerSelectionListener {
}
