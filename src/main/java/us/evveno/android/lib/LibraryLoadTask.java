/*
 * Builds a calculation context from the library's provider rows on a background thread and hands
 * it to the LibraryLoader that started it. On the first load in a process it may import the
 * bundled default library, guarded by a 'libraryVersion' preference. It then binds status-0
 * constants and registers status-0 functions, and finally lets each registered function see the
 * finished library. Results are published under the owner's lock only while the task's generation
 * matches the owner's, so an older task finishing late leaves newer state alone.
 */
package us.evveno.android.lib;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;

import us.evveno.context.ExecutorContext;
import us.evveno.context.FunctionDefinition;
import us.evveno.display.ExpressionParser;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.SymbolRef;
import us.evveno.function.VariableRef;
import us.evveno.expr.matrix.MatrixExpr;
import us.evveno.expr.matrix.MatrixFunction;
import us.evveno.fraction.MathService;
import us.evveno.settings.FormatSettings;
import us.evveno.android.common.R;
import us.evveno.android.util.AppPreferences;
import us.evveno.android.util.ErrorReport;
import us.evveno.android.util.LogHelper;

final class LibraryLoadTask extends AsyncTask<Void, Void, CalcContext> {
	Context context;
	CalcContext library;
	final LibraryLoader owner;
	ErrorReport loadError;
	/**
	 * A mismatch with owner.generation means a newer load was started, and this task's result is
	 * then dropped.
	 */
	int generation;

	public LibraryLoadTask(final LibraryLoader owner, int generation, final Context context) {
		this.owner = owner;
		this.generation = generation;
		this.context = context;

		// Each task fills its own fresh context, so a cancelled or superseded load never touches
		// the one the owner holds.
		library = new ExecutorContext();
	}

	@Override
	protected CalcContext doInBackground(Void... params) {
		return loadInBackground(params);
	}

	protected CalcContext loadInBackground(Void... params) {
		long start = System.currentTimeMillis();

		try {
			// The static flag skips this check after the first successful pass in a process. If
			// importDefaults throws, the flag stays false and the next load tries again.
			if (!LibraryLoader.libraryLoaded) {
				SharedPreferences prefs = AppPreferences.defaultPrefs(context);
				int version = prefs.getInt("libraryVersion", 0);

				if (version < 1) {
					// Defaults are imported with replaceExisting set, so they overwrite rows of
					// the same key; the version is recorded only if the import returns without
					// throwing.
					importDefaults();
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("libraryVersion", 1);
					editor.apply();
				}

				LibraryLoader.libraryLoaded = true;
			}

			ContentResolver resolver = context.getContentResolver();
			loadExpressions(resolver);
			loadFunctions(resolver);

			// Pass the loaded library to each registered function
			for (FunctionDefinition func : library.functions()) {
				func.getExpressions(library);
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadError = new ErrorReport(null, e);
		} catch (StackOverflowError e) {
			e.printStackTrace();
			loadError = new ErrorReport(null, e);
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
			loadError = new ErrorReport(null, e);
		}

		LogHelper.info("Library", "Loaded in " + (System.currentTimeMillis()-start) + " ms");

		// A cancelled task freezes its context and publishes a null library with a timeout error,
		// which makes getLibrary stop waiting and return an empty context.
		if (!isCancelled()) {
			synchronized (owner) {
				if (generation == owner.generation) {
					owner.library = library;
					owner.loadError = loadError;
					owner.notifyAll();
				}
			}
		} else {
			library.freeze();
			synchronized (owner) {
				if (generation == owner.generation) {
					owner.library = null;
					owner.loadError = new ErrorReport("Library load timeout");
					owner.notifyAll();
				}
			}
		}

		return library;
	}

	protected void importDefaults() throws IOException, JSONException {
		LibraryImporter importer = new LibraryImporter(null, null);
		InputStream stream = context.getResources().openRawResource(us.evveno.android.common.R$raw.library);
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		importer.setReplaceExisting(true);
		int count = importer.importEntries(context, reader);
		LogHelper.info("Library", "Imported " + count + " entries");
	}

	/**
	 * Binds each status-0 constant with a non-empty name and expression, parsing the subscript
	 * only when present. Each parser is given the library being built. The result's type picks the
	 * symbol kind: a function-package Expr gives a VariableRef, a MatrixExpr a MatrixFunction, and
	 * anything else a plain SymbolRef. A parse error propagates and ends the load.
	 */
	protected void loadExpressions(ContentResolver resolver) throws EvalException {
		String[] args = {Integer.toString(0)};
		Cursor c = resolver.query(ConstantsContract.getConstantsUri(), LibraryLoader.CONSTANT_COLUMNS,
				"status = ?", args, null);

		try {
			int nameCol = c.getColumnIndex("name");
			int subsCol = c.getColumnIndex("subscript");
			int exprCol = c.getColumnIndex("expression");

			// Cancellation is checked per row, so a cancelled load stops with a partial context.
			while (c.moveToNext() && !isCancelled()) {
				String name = c.getString(nameCol);
				String subs = c.getString(subsCol);
				String expr = c.getString(exprCol);

				if (name.length() != 0 && expr.length() != 0) {
					Expr result;
					Expr subscript = null;
					ExpressionParser parser = new ExpressionParser(library);

					if (subs.length() > 0) {
						subscript = parser.parse(subs);
					}

					result = parser.parse(expr);
					SymbolRef ref;

					if (result instanceof us.evveno.function.Expr) {
						ref = new VariableRef(name, subscript);
					} else if (result instanceof MatrixExpr) {
						ref = new MatrixFunction(name, subscript);
					} else {
						ref = new SymbolRef(name, subscript);
					}

					library.bind(ref, result);
				}
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Registers each status-0 function with a non-empty name and expression, built by MathService
	 * from its name, parameter text and body.
	 */
	protected void loadFunctions(ContentResolver resolver) {
		String[] args = {Integer.toString(0)};
		Cursor c = resolver.query(FunctionsContract.getFunctionsUri(), LibraryLoader.FUNCTION_COLUMNS,
				"status = ?", args, null);

		try {
			int nameCol = c.getColumnIndex("name");
			int paramCol = c.getColumnIndex("params");
			int exprCol = c.getColumnIndex("expression");

			MathService service = new MathService(new FormatSettings());

			while (c.moveToNext() && !isCancelled()) {
				String name = c.getString(nameCol);
				String params = c.getString(paramCol);
				String expr = c.getString(exprCol);

				if (name.length() != 0 && expr.length() != 0) {
					FunctionDefinition def = service.createFunction(name, params, expr);
					library.register(def);
				}
			}
		} finally {
			c.close();
		}
	}
}
