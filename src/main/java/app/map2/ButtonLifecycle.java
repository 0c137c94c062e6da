package app.map2;

/**
 * ControlPanel.addChild keeps each child implementing this in its listeners set.
 */
public interface ButtonLifecycle {

  void onStart();

  void onStop();

  void onResume();

  /** Releases any resources held by the button */
  void release();

  /** Refreshes the button UI */
  void refresh();
}
