package garvetor;

/**
 * Told whether a GarveTor password change (and the re-login after it) succeeded.
 */
public interface PasswordChangeListener {
    void onPasswordChanged(boolean success);
}
