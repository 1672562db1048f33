/*
 * Holds the shared library context and starts background loads of it. reload launches a
 * LibraryLoadTask only when the observer has flagged a change to constants or functions, or no
 * library is held. Each launch increments generation, so older tasks' results are ignored.
 * getLibrary waits on this object's monitor until a task publishes a library or an error.
 */
package us.evveno.android.lib;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;

import us.evveno.expr.CalcContext;
import us.evveno.android.task.TaskGuard;
import us.evveno.android.util.ErrorReport;

public class LibraryLoader {
	public static final String[] CONSTANT_COLUMNS = { "_id", "name", "subscript", "expression" };
	public static final String[] FUNCTION_COLUMNS = { "_id", "name", "params", "expression" };

	CalcContext library;
	ErrorReport loadError;
	boolean stale = true;
	int generation = 0;
	static boolean libraryLoaded = false;
	ContentObserver observer = new ContentObserver(null) {
		public void onChange(boolean selfChange) {
			stale = true;
		}
	};
	TaskGuard loadExecutor = new TaskGuard(20000, true);

	public LibraryLoader(Context context) {
		ContentResolver resolver = context.getContentResolver();
		resolver.registerContentObserver(ConstantsContract.getConstantsUri(), true, observer);
		resolver.registerContentObserver(FunctionsContract.getFunctionsUri(), true, observer);
	}

	public synchronized CalcContext getLibrary() {
		int count = 0;

		// Waits at most ten one-second rounds; notifyAll from the task ends the wait early.
		while (library == null && loadError == null && count++ < 10) {
			try {
				wait(1000);
			} catch (InterruptedException ignore) {
				return null;
			}
		}

		// Falls back to a new empty context on error or timeout, but returns null if interrupted.
		return library == null ? new CalcContext() : library;
	}

	public synchronized void reload(Context context) {
		if (stale || library == null) {
			library = null;
			loadError = null;
			stale = false;
			int gen = ++generation;
			loadExecutor.start(new LibraryLoadTask(this, gen, context));
		}
	}
}
