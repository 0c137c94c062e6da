package fragment;

/**
 * A screen that is handed the result code of what it started.
 */
public interface ResultFragment {
    void setResultCode(int code);
}
