package registration;

/**
 * Work queued in RegistrationsModel.pendingTasks, run once a registration is saved (see
 * runPendingTasks and runTasksAfterSave).
 */
public interface RegistrationCallback {
}
