/*
 * Tags the export dialog's two dispatchers as the one for insert tasks or the one for update
 * tasks.
 */
package adaptive.dialogs;

public enum ExportTaskType {
	CREATE_TASKS, UPDATE_TASKS;

	private ExportTaskType() {
	}	
}
