/*
 * Receives the outcome of a save or delete on a registration.
 */
package registration;

public interface RegistrationListener {
	void onObjectSaved(String tableName, Long objectId, boolean isNew);
	void onComplete();
}
