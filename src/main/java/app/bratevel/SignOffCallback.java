/*
 * Bridges the sign-off task back to CompetitionSignOffDialog, which it reaches through the owning
 * FriluftsraadConfirmClickListener. It keeps the local row id and nickname captured when the
 * sign-off started. The local delete is issued before the "signOff" result is set.
 */
package app.bratevel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.gpx.ExportCallback;
import app.storage.GarveTorJoinedDao;
import util.ListUtils;
import no.soldetec.ApplicationController;

/**
 * Result handler for the sign-off task. On success it removes the local joined row whose entry id is localId,
 * reports under "signOff", shows a toast and closes the dialog. On failure it shows the message in
 * the dialog and as a toast.
 */
public final class SignOffCallback implements ExportCallback
{
	public final FriluftsraadConfirmClickListener owner;
    public final long localId;
    public final String nickName;

	public SignOffCallback(final FriluftsraadConfirmClickListener owner, final long localId, final String nickName)
	{
		this.owner = owner;
	    this.localId = localId;
	    this.nickName = nickName;
    }

	@Override
	public void onExportFinished(final AsyncTask<?, ?, ?> task, final boolean isSuccess, final String message)
	{
	    final CompetitionSignOffDialog dialog = owner.dialog;
        if (isSuccess)
        {
            final GarveTorJoinedDao dao = GarveTorJoinedDao.getInstance();
            try
            {
                final SQLiteDatabase database = dao.database;
                if (database != null)
                {
                    // The where clause is built from the id, so localId 7 gives "id=7"; a null
                    // database skips the delete, but the rest of the success path still runs.
                    database.delete("garvetor_joined", "id=" + localId, null);
                }
            }
            catch (SQLiteException e)
            {
                // A failed delete is only logged, so the result, toast and dismiss below still
                // happen.
                Log.e("TTRegVisitedDAO", "Error deleteing joined with localId " + localId, e);
            }
            
            final Bundle result = new Bundle();
            // The empty Bundle carries no data; the key alone signals the sign-off to listeners on
            // the parent fragment manager.
            dialog.getParentFragmentManager().setFragmentResult("signOff", result);
    
            Context context = ApplicationController.instance.getApplicationContext();
            Toast toast = Toast.makeText(context, nickName + " " + dialog.signedOffMessage, Toast.LENGTH_SHORT);
            toast.show();
            dialog.dismiss();
        }
        else
        {
            // There is no dismiss on failure, so the dialog and its spinner stay usable for
            // another try.
            dialog.errorView.setText(message);
            dialog.errorView.setVisibility(View.VISIBLE);
            ListUtils.showToast(ApplicationController.instance, message, Toast.LENGTH_SHORT);
        }
	}
}
