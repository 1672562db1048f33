/*
 * Reads a library file and writes its constants, functions and expressions into the content
 * provider, counting the rows inserted or updated. processFile wraps importEntries for the
 * file-descriptor task, then dismisses any progress dialog and posts a toast with the count or the
 * error. importEntries accepts two formats: a first line starting with '{' sends the whole file to
 * importJson, and anything else is read line by line, with '#' descriptions, 'def' and 'exp<type>'
 * headers, and brace blocks collected by readBlock. Every entry ends in an upsert method that
 * looks up an existing row and hands it to saveValues, where replaceExisting decides whether a
 * match is updated or skipped.
 */
package us.evveno.android.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import us.evveno.expr.EqualsRelation;
import us.evveno.expr.Expr;
import us.evveno.expr.SymbolRef;
import us.evveno.display.ExpressionParser;
import us.evveno.fraction.MathService;
import us.evveno.settings.FormatSettings;
import us.evveno.android.task.FileDescriptorTask;
import us.evveno.android.util.ToastMessage;

/**
 * Imports constants, functions and expressions from a file into the library.
 */
public class LibraryImporter extends FileDescriptorTask {
	/**
	 * Set by importEntries from the given context, so the upsert methods only work once
	 * importEntries has started.
	 */
	private ContentResolver resolver;
	/**
	 * False by default: an entry whose key already exists is then left untouched and not counted.
	 */
	private boolean replaceExisting;
	/**
	 * Optional; processFile dismisses it when the import ends, whether it succeeded or failed.
	 */
	private Dialog progressDialog;

	public LibraryImporter(Activity activity, Uri uri) {
		super(activity, uri);
	}

	@Override
	public void processFile(FileDescriptor fd) {
		String msg;

		// Every path below sets msg, so the dismiss and the toast always run; the finally block
		// closes the FileReader even when importEntries throws.
		try {
			FileReader fileReader = new FileReader(fd);
			try {
				BufferedReader reader = new BufferedReader(fileReader);
				int count = importEntries(activity, reader);
				msg = "Imported " + count + " entries";
			} finally {
				fileReader.close();
			}
		} catch (IOException e) {
			msg = "Failed " + e.getMessage();
			e.printStackTrace();
		} catch (JSONException e) {
			msg = "Failed " + e.getMessage();
			e.printStackTrace();
		} catch (RuntimeException e) {
			// A malformed line (an exp header without '>' or quotes) must not end the thread with
			// the progress dialog still up.
			msg = "Failed " + e.getMessage();
			e.printStackTrace();
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		new ToastMessage(activity, msg, 1).post();
	}

	/**
	 * Returns how many entries were inserted or updated; entries that fail validation, already
	 * exist without replaceExisting, or fail to write add nothing.
	 */
	public int importEntries(Context context, BufferedReader reader) throws IOException, JSONException {
		resolver = context.getContentResolver();

		int count = 0;
		String line = reader.readLine();

		// Only the first line picks the format, so a JSON file whose first line is blank or starts
		// with whitespace is read as text.
		if (line != null && line.startsWith("{")) {
			StringBuilder sb = new StringBuilder();
			// Lines are joined with no separator before the JSON is parsed.
			while (line != null) {
				sb.append(line);
				line = reader.readLine();
			}
			
			count = importJson(sb.toString());
		} else {
			MathService service = new MathService(new FormatSettings());
			// Holds the latest '#' line until the next def or exp entry, which clears it; only
			// expression blocks store it, and function and constant defs drop it.
			String desc = null;

			while (line != null) {
				line = line.trim();

				// Blank lines and lines starting with '##' are ignored, while a single '#'
				// introduces a description.
				if (line.length() > 0 && !line.startsWith("##")) {
					boolean added = false;

					if (line.startsWith("#")) {
						desc = line.substring(1).trim();
					} else if (line.startsWith("def ")) {
						line = line.substring(4).trim();

						// readBlock consumes the following lines up to the closing '}', so the
						// outer loop resumes after the block.
						if (line.endsWith("{")) {
							List<String> list = readBlock(reader);

							// A '(' separates function headers from expression headers: 'sq(x) {'
							// gives name 'sq' and params 'x', while 'area {' gives name 'area'.
							int s = line.indexOf('(');

							if (s != -1) {
								// Function definition: def name(params...) {...}
								String name = line.substring(0, s).trim();

								int e = line.indexOf(')');
								String params = "";

								// If ')' is missing or comes before '(', params stays empty.
								if (e > s) {
									params = line.substring(s+1, e).trim();
								}

								if (InputValidator.isValid(name, 10, false) &&
										ParameterListValidator.isValidList(params)) {

									added = upsertFunctionBlock(name, params, list);
								}
							} else {
								// Expression definition: def name {...}
								String name = line.substring(0, line.length()-1).trim();

								if (InputValidator.isValid(name, 20, true)) {
									added = upsertExpressionBlock(name, desc, list, "e");
								}
							}
						} else {
							// Constant definition: def name = expr
							Expr expr = service.evaluateInput(line, new ExpressionParser());
							
							// The parse serves only to find the symbol; the raw text after the
							// first '=' is what gets stored, so 'c = 299792458' stores '299792458'
							// under c's name and subscript.
							if (expr instanceof EqualsRelation) {
								EqualsRelation rel = (EqualsRelation) expr;
								us.evveno.function.Expr left = rel.getFormula();

								if (left instanceof SymbolRef) {
									added = importExpressionDef((SymbolRef) left, line.substring(line.indexOf('=')+1).trim());
								}
							}
						}

						if (added) {
							count++;
						}

						desc = null;
					} else if (line.startsWith("exp<")) {
						// For 'exp<m> "rate"', type is the text between 'exp<' and the first '>',
						// here "m". The name runs from the first quote after the '>' to the last
						// quote on the line, quotes included.
						int e = line.indexOf('>', 4);
						String type = line.substring(4, e);

						int s1 = line.indexOf('\"', e);
						int s2 = line.lastIndexOf('\"');
						String name = line.substring(s1, s2+1);
						// The quoted name is decoded as a JSON string so escapes inside it are
						// honoured; if it is not one, str stays null and goes to the validator as
						// null.
						JSONTokener tok = new JSONTokener(name);
						String str = null;

						try {
							Object obj = tok.nextValue();
							if (obj instanceof String) {
								str = (String) obj;
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						// The body is read even when the name is rejected, so its lines are never
						// taken for headers.
						List<String> list = readBlock(reader);
						if (InputValidator.isValid(str, 20, true)) {
							added = upsertExpressionBlock(str, desc, list, type);
						}

						if (added) {
							count++;
						}

						desc = null;
					}
				}

				line = reader.readLine();
			}
		}

		return count;
	}

	private int importJson(final String json) throws JSONException {
		int count = 0;
		JSONTokener tok = new JSONTokener(json);
		// A top-level value that is not an object makes this cast throw ClassCastException, which
		// processFile reports as a failure.
		JSONObject obj = (JSONObject) tok.nextValue();

		// The arrays are optional and processed in this order. A missing required key in any entry
		// throws and ends the import, and rows written before that remain.
		JSONArray constants = obj.optJSONArray("constants");

		if (constants != null) {
			for (int i = 0; i < constants.length(); i++) {
				JSONObject c = constants.getJSONObject(i);

				// Status defaults to 0, the only status LibraryLoadTask loads, and the subscript
				// defaults to empty.
				if (upsertConstant(
						c.getString("name"),
						c.optString("subscript", ""),
						c.getString("expression"),
						c.optString("description", null),
						c.optString("owner", null),
						c.optInt("status", 0))) {
					count++;
				}
			}
		}

		JSONArray functions = obj.optJSONArray("functions");

		if (functions != null) {
			for (int i = 0; i < functions.length(); i++) {
				JSONObject f = functions.getJSONObject(i);

				if (upsertFunction(
						f.getString("name"),
						f.optString("params", ""),
						f.getString("expression"),
						f.optString("description", null),
						f.optInt("status", 0))) {
					count++;
				}
			}
		}

		JSONArray expressions = obj.optJSONArray("expressions");

		if (expressions != null) {
			for (int i = 0; i < expressions.length(); i++) {
				JSONObject e = expressions.getJSONObject(i);

				String name = e.getString("name");
				String text = e.getString("expression");
				// Unlike the text format, a missing description stays null here instead of
				// becoming empty.
				String desc = e.optString("description", null);

				if (upsertExpression(name, desc, text, e.getString("type"))) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * Collects trimmed lines until one containing '}' and keeps the text before that brace: 'x^2'
	 * then '+1 }' gives ['x^2', '+1']. A line containing '{' is added whole and never ends the
	 * block, because braces are not counted. At end of input, everything read so far is returned.
	 */
	protected List<String> readBlock(BufferedReader reader) throws IOException {
		List<String> list = new ArrayList<String>();
		String line = reader.readLine();

		while (line != null) {
			line = line.trim();
			int pos = line.indexOf('{');

			if (pos != -1) {
				list.add(line);
			} else {
				pos = line.indexOf('}');

				if (pos != -1) {
					if (pos > 0) {
						list.add(line.substring(0, pos).trim());
					}

					break;
				}

				list.add(line);
			}

			line = reader.readLine();
		}

		return list;
	}

	/**
	 * The subscript is formatted back to text, or left empty when the symbol has none; description
	 * and owner are null and status is 0.
	 */
	private boolean importExpressionDef(SymbolRef symbol, String line) {
		return upsertConstant(
				symbol.getName(),
				symbol.getArgument() == null ? "" : symbol.getArgument().format3(true),
				line,
				null, null, 0);
	}

	/**
	 * Constants match on name and subscript together, so one name with different subscripts makes
	 * separate rows. Functions and expressions match on name alone.
	 */
	protected boolean upsertConstant(String name, String subscript, String expr, String desc, String owner, int status) {
		String[] params = {name, subscript};
		Cursor c = resolver.query(ConstantsContract.getConstantsUri(), new String[] { "_id" },
				"name = ? and subscript = ?", params, null);

		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("subscript", subscript);
		values.put("expression", expr);
		values.put("description", desc);
		values.put("owner", owner);
		values.put("status", status);

		return saveValues(c, values, ConstantsContract.getConstantsUri());
	}

	private boolean upsertFunctionBlock(final String name, final String params, List<String> list) {
		// Block lines are rejoined with newlines to form the stored body.
		return upsertFunction(name, params, TextUtils.join("\n", list), null, 0);
	}

	protected boolean upsertFunction(String name, String params, String expression, String desc, int status) {
		String[] args = {name};
		Cursor c = resolver.query(FunctionsContract.getFunctionsUri(), new String[] { "_id" },
				"name = ?", args, null);

		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("params", params);
		values.put("expression", expression);
		values.put("description", desc);
		values.put("status", status);

		return saveValues(c, values, FunctionsContract.getFunctionsUri());
	}

	private boolean upsertExpressionBlock(final String name, final String desc, List<String> list, final String type) {
		// A null description becomes an empty string for text-format expressions.
		return upsertExpression(name, desc == null ? "" : desc, TextUtils.join("\n", list), type);
	}

	protected boolean upsertExpression(String name, String desc, String expression, String type) {
		String[] args = {name};
		Cursor c = resolver.query(ExpressionsContract.getExpressionsUri(), new String[] { "_id" },
				"name = ?", args, null);

		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("description", desc);
		values.put("expression", expression);
		values.put("type", type);

		return saveValues(c, values, ExpressionsContract.getExpressionsUri());
	}

	/**
	 * Returns true for a successful insert, or for an update of at least one row when
	 * replaceExisting is set. An existing row with replaceExisting false returns false. Only the
	 * first matching row is updated, and the cursor is closed here.
	 */
	protected boolean saveValues(Cursor c, ContentValues values, Uri uri) {
		boolean ok = true;

		if (c.moveToFirst()) {
			if (replaceExisting) {
				int columnIndex = c.getColumnIndex("_id");
				long id = c.getLong(columnIndex);
				Uri update = ContentUris.withAppendedId(uri, id);
				int r = resolver.update(update, values, null, null);

				if (r <= 0) {
					ok = false;
				}
			} else {
				ok = false;
			}
		} else {
			Uri r = resolver.insert(uri, values);

			if (r == null) {
				ok = false;
			}
		}

		c.close();

		return ok;
	}

	public void setReplaceExisting(boolean replaceExisting) {
		this.replaceExisting = replaceExisting;
	}

	public void setProgressDialog(Dialog dialog) {
		this.progressDialog = dialog;
	}
}
