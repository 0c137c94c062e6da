/*
 * Runs tasks through one of three targets chosen by the constructor. The no-argument form posts to
 * a handler on the main looper, and the Looper form posts to that looper. The ExecutorService form
 * wraps each task in an InvalidateTask before handing it to the service.
 */
package app.threading2;

import android.os.Handler;
import android.os.Looper;

import tasks.InvalidateTask;

import ui.handler.LooperHandler;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Executor that posts tasks to a looper's handler or passes them on to an executor service.
 */
public final class MainThreadExecutor implements Executor {
	/**
	 * Kinds 0 and 1 both post to a handler, and kind 2 forwards to the executor.
	 */
	public final int kind;
	public final Object target;

	public MainThreadExecutor() {
		this.kind = 1;
		// The casts in execute rely on LooperHandler being a Handler.
		target = new LooperHandler(Looper.getMainLooper(), 2);
	}

	public MainThreadExecutor(final Looper looper) {
		this.kind = 0;
		target = new LooperHandler(looper, 1);
	}

	public MainThreadExecutor(final ExecutorService executorService) {
		this.kind = 2;
		target = executorService;
	}

	@Override
	public void execute(final Runnable command) {
		switch (this.kind) {
			case 0:
				((Handler) target).post(command);
				break;
			case 1:
				((Handler) target).post(command);
				break;
			default:
				((Executor) target).execute(new InvalidateTask(command, 16));
		}
	}
}
