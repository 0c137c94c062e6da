/*
 * Records the outcome of a pending GarveTor check-in. The constructor links itself to the request
 * as its status and looks up its message text. For outcome types 1 to 3 it marks the request
 * succeeded, both in memory and in its stored row.
 */
package garvetor;

import android.content.ContentValues;

import app.storage.GarveTorPendingCheckIn;
import app.storage.GarveTorPendingDao;
import no.soldetec.ApplicationController;

public final class GarveTorPendingOperation {
	public final int operationType;

	public String messageText;
	public final GarveTorPendingCheckIn request;

	public GarveTorPendingOperation(final GarveTorPendingCheckIn aRequest,
								   final int operationType,
								   final int messageId) {
		request = aRequest;
		this.operationType = operationType;
		// This is set before the type check, so the request already points to this operation when
		// a type of 0 then throws.
		aRequest.status = this;
		// A messageId of -1 or lower leaves messageText null.
		if (messageId > -1) {
			messageText = ApplicationController.instance.getResources().getString(messageId);
		}

		if (operationType == 0) {
			throw new NullPointerException();
		}
		// Types count from 1; the first three mark the request as done.
		switch (operationType - 1) {
			case 0:
			case 1:
			case 2: {
				aRequest.succeeded = true;
				final GarveTorPendingDao dao = GarveTorPendingDao.getInstance();
				final long id = aRequest.id;
				// With no open database, only the in-memory flag changes and the stored row keeps
				// its old value.
				if (dao.database != null) {
					final ContentValues values = new ContentValues();
					values.put("succeeded", Integer.valueOf(1));
					dao.database.update("tellturpending", values, "_id = '" + id + "'", null);
				}
				break;
			}
		}
	}
}
