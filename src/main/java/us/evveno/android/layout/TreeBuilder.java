/*
 * Walks a built layout tree breadth first and swaps each operator stub for a real operator, whose
 * attributes come from the dictionary for the form its position implies. transform seeds a queue
 * with the root as Infix. processNode picks a form for each child slot and calls resolveNode,
 * which resolves a stub at once or queues any other node for a later pass. Resolving also keeps
 * the id map and the flat children list pointing at the new operator. The class also holds parsers
 * that turn attribute keywords into enums and shared values; subclasses supply buildStyle to merge
 * a token's attributes over the dictionary defaults.
 */
package us.evveno.android.layout;

import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import us.evveno.android.layout.model.Length;
import us.evveno.android.layout.model.LineSpacing;
import us.evveno.android.layout.model.MathSpace;

public abstract class TreeBuilder {

	/**
	 * Source of operator attributes; each resolved stub gets its own entry from lookup, keyed by
	 * text and form.
	 */
	protected OperatorDictionary dictionary;
	/**
	 * Maps element names to nodes; resolveToken moves an entry from a stub to the operator that
	 * replaces it.
	 */
	protected Map<String, LayoutNode> idElements = new HashMap<String, LayoutNode>();
	/**
	 * Flat list in which an operator takes its stub's place when the operator has a cursor range;
	 * getChildren exposes it.
	 */
	protected List<LayoutNode> children = new ArrayList<LayoutNode>();
	
	public TreeBuilder(OperatorDictionary dictionary) {
		this.dictionary = dictionary;
	}

	/**
	 * Infix is the form a root row passes on when it holds only one non-empty child.
	 */
	protected void transform(RowBox root) {
		Queue<Pair<LayoutNode, OperatorForm>> queue = new LinkedList<Pair<LayoutNode, OperatorForm>>();
		queue.add(Pair.<LayoutNode, OperatorForm>create(root, OperatorForm.Infix));
		processQueue(queue);
	}
	
	/**
	 * Takes pairs in arrival order, so the tree is handled level by level; processNode may add
	 * pairs while the loop runs, and the loop ends once every queued node has been processed.
	 */
	protected void processQueue(Queue<Pair<LayoutNode, OperatorForm>> queue) {
		while (!queue.isEmpty()) {
			Pair<LayoutNode, OperatorForm> pair = queue.poll();
			LayoutNode node = pair.first;
			OperatorForm form = pair.second;
			processNode(node, form, queue);
		}
	}

	/**
	 * Node types not listed here, stubs included, are left as they are. Scripts and limits always
	 * get Postfix, while fractions, roots and table parts get Infix. Wrappers such as enclose,
	 * phantom, error and style pass their own form on to their content, and so does the base of a
	 * script or limit.
	 */
	protected void processNode(LayoutNode node, OperatorForm form,
			Queue<Pair<LayoutNode, OperatorForm>> queue) {
		if (node instanceof RowBox) {
			RowBox row = (RowBox) node;
			List<LayoutNode> children = row.getChildren();
			// Empty children are counted out so that first and last refer to real content.
			int nonEmpty = 0;
			for (LayoutNode child: children) {
				if (!child.isEmpty()) {
					nonEmpty++;
				}
			}
			// recursively replace children with operator spec
			int index = 0;
			// index is the slot in children used by set, while i counts only the non-empty
			// children, starting from one.
			int i = 1;
			for (LayoutNode child: children) {
				if (!child.isEmpty()) {
					LayoutNode newChild;
					// In a row [a, +, b], a gets Prefix, + gets Infix and b gets Postfix; a row
					// with only one non-empty child passes the incoming form on unchanged.
					if (i == 1 && nonEmpty>1) {
						// prefix
						newChild = resolveNode(child, OperatorForm.Prefix, queue);
					} else if (i == nonEmpty && nonEmpty>1) {
						// postfix
						newChild = resolveNode(child, OperatorForm.Postfix, queue);
					} else if (nonEmpty == 1) {
						// infix or prefix or postfix
						newChild = resolveNode(child, form, queue);
					} else {
						// infix
						newChild = resolveNode(child, OperatorForm.Infix, queue);
					}
					// Only a changed child is written back, at its slot counted over all children,
					// empty ones included.
					if (newChild != child) {
						children.set(index, newChild);
					}
					i++;
				}
				// Advanced for empty children too, so it always matches the child's position in
				// the list.
				index++;
			}
		} else if (node instanceof SubBox) {
			SubBox sub = (SubBox) node;
			sub.setBase(resolveNode(sub.getBase(), form, queue));
			sub.setSubscript(resolveNode(sub.getSubscript(), OperatorForm.Postfix, queue));
		} else if (node instanceof SubSupBox) {
			SubSupBox sup = (SubSupBox) node;
			sup.setBase(resolveNode(sup.getBase(), form, queue));
			sup.setSubscript(resolveNode(sup.getSubscript(), OperatorForm.Postfix, queue));
			sup.setSuperscript(resolveNode(sup.getSuperscript(), OperatorForm.Postfix, queue));
		} else if (node instanceof SupBox) {
			SupBox sup = (SupBox) node;
			sup.setBase(resolveNode(sup.getBase(), form, queue));
			sup.setSuperscript(resolveNode(sup.getSuperscript(), OperatorForm.Postfix, queue));
		} else if (node instanceof UnderOverElement) {
			UnderOverElement underOver = (UnderOverElement) node;
			underOver.setBase(resolveNode(underOver.getBase(), form, queue));
			underOver.setUnderscript(resolveNode(underOver.getUnderscript(), OperatorForm.Postfix, queue));
			underOver.setOverscript(resolveNode(underOver.getOverscript(), OperatorForm.Postfix, queue));
		} else if (node instanceof OverBox) {
			OverBox over = (OverBox) node;
			over.setBase(resolveNode(over.getBase(), form, queue));
			over.setOverscript(resolveNode(over.getOverscript(), OperatorForm.Postfix, queue));
		} else if (node instanceof UnderscriptElement) {
			UnderscriptElement under = (UnderscriptElement) node;
			under.setBase(resolveNode(under.getBase(), form, queue));
			under.setUnderscript(resolveNode(under.getUnderscript(), OperatorForm.Postfix, queue));
		} else if (node instanceof FractionNode) {
			FractionNode frac = (FractionNode) node;
			frac.setNumerator(resolveNode(frac.getNumerator(), OperatorForm.Infix, queue));
			frac.setDenominator(resolveNode(frac.getDenominator(), OperatorForm.Infix, queue));
		} else if (node instanceof RootBox) {
			RootBox root = (RootBox) node;
			root.setBase(resolveNode(root.getBase(), OperatorForm.Infix, queue));
			root.setIndex(resolveNode(root.getIndex(), OperatorForm.Infix, queue));
		} else if (node instanceof SqrtElement) {
			SqrtElement sqrt = (SqrtElement) node;
			sqrt.setBase(resolveNode(sqrt.getBase(), OperatorForm.Infix, queue));
		} else if (node instanceof EncloseNode) {
			EncloseNode enc = (EncloseNode) node;
			enc.setEnclosed(resolveNode(enc.getEnclosed(), form, queue));
		} else if (node instanceof PhantomBox) {
			PhantomBox phantom = (PhantomBox) node;
			phantom.setEnclosed(resolveNode(phantom.getEnclosed(), form, queue));
		} else if (node instanceof TableBox) {
			TableBox table = (TableBox) node;
			// Rows are queued, so their cells are visited on a later pass, each as Infix.
			for (TableRowBox row: table.getRows()) {
				resolveNode(row, OperatorForm.Infix, queue);
			}
		} else if (node instanceof TableRowBox) {
			TableRowBox row = (TableRowBox) node;
			for (TableDataBox cell: row.getCells()) {
				resolveNode(cell, OperatorForm.Infix, queue);
			}
		} else if (node instanceof TableDataBox) {
			TableDataBox cell = (TableDataBox) node;
			resolveNode(cell.getContent(), OperatorForm.Infix, queue);
		} else if (node instanceof StackElement) {
			StackElement stack = (StackElement) node;
			resolveNode(stack.getGroup(), OperatorForm.Infix, queue);
		} else if (node instanceof Group) {
			Group group = (Group) node;
			for (Block child: group.getChildren()) {
				resolveNode(child, OperatorForm.Infix, queue);
			}
		} else if (node instanceof RowElement) {
			RowElement row = (RowElement) node;
			List<Data> columns = row.getColumns();
			// Columns map to forms by position: the first gets Prefix, the last Postfix and the
			// rest Infix. A single column is caught by the first test and so gets Prefix. Columns
			// without an element are skipped but still count toward the position.
			for (int i=0; i<columns.size(); i++) {
				Data data = columns.get(i);
				LayoutNode e = data.getElement();
				if (e != null) {
					OperatorForm opForm = (i == 0) ? OperatorForm.Prefix :
						(i == columns.size() - 1 ? OperatorForm.Postfix : OperatorForm.Infix);
					LayoutNode nod = resolveNode(e, opForm, queue);
					data.setElement(nod);
				}
			}
		} else if (node instanceof Carries) {
			Carries carries = (Carries) node;
			List<Carry> columns = carries.getColumns();
			// Carry data is queued as a node, so its element is resolved later in the Data branch.
			for (Carry carry: columns) {
				Data data = carry.getData();
				if (data != null) {
					resolveNode(data, OperatorForm.Infix, queue);
				}
			}
		} else if (node instanceof ErrorNode) {
			ErrorNode error = (ErrorNode) node;
			error.setEnclosed(resolveNode(error.enclosed, form, queue));
		} else if (node instanceof Data) {
			// A carry's data: its element may hold operators still to resolve.
			Data data = (Data) node;
			if (data.getElement() != null) {
				data.setElement(resolveNode(data.getElement(), OperatorForm.Infix, queue));
			}
		} else if (node instanceof StyleBox) {
			StyleBox style = (StyleBox) node;
			style.setEnclosed(resolveNode(style.getEnclosed(), form, queue));
		}
	}
	
	/**
	 * Returns the operator built for a stub, or otherwise the same node after queuing it with the
	 * form, so callers can always store the result back into the slot.
	 */
	protected LayoutNode resolveNode(LayoutNode node, OperatorForm form, 
			Queue<Pair<LayoutNode, OperatorForm>> queue) {
		if (node instanceof StubElement) {
			node = resolveToken((StubElement) node, form);
		} else {
			queue.add(Pair.<LayoutNode, OperatorForm>create(node, form));
		}
		return node;
	}

	/**
	 * @param token (not null)
	 * @return replacement operator
	 */
	protected LayoutNode resolveToken(StubElement token, OperatorForm form) {
		// The stub's text is the dictionary key; lookup falls back through other forms and then
		// the default when no entry matches.
		String op = token.getText();
		OperatorAttributes attributes = dictionary.lookup(op, form);
		// buildStyle, supplied by the subclass, merges the stub's attributes over the dictionary
		// entry before the operator is created.
		MOperator operator = createOperator(op, form, buildStyle(token.getAttrs(), attributes));

		// The stub's id entry is removed first, so an operator with a name takes its place and one
		// without a name leaves no entry for the stub behind.
		if (token.name != null) {
			idElements.remove(token.name);
		}
		if (operator.name != null) {
			idElements.put(operator.name, operator);
		}
		// Only operators with a cursor range are written into the flat children list, where the
		// stub's slot is found with indexOf.
		if (operator.cursorRange != null) {
			// replace in the children
			children.set(children.indexOf(token), operator);
		}
		return operator;
	}

	/**
	 * Three invisible characters become operators with empty text, so they draw nothing; any other
	 * text is kept as is. The first two also forbid a line break at the operator, and the first
	 * adds a medium leading space, all by changing the attributes passed in.
	 */
	protected MOperator createOperator(String op, OperatorForm form, OperatorAttributes attributes) {
		MOperator operator;
		if ("\u2061".equals(op)) {
			// Function application
			operator = new MOperator(attributes, "", form);
			attributes.indentMode = LineBreakType.NoBreak;
			attributes.leadingSpace = new Length("mediummathspace");
		}  else if ("\u2062".equals(op)) {
			// Invisible times
			operator = new MOperator(attributes, "", form);
			attributes.indentMode = LineBreakType.NoBreak;
		} else if ("\u2063".equals(op)) {
			// Invisible comma
			operator = new MOperator(attributes, "", form);
		} else {
			operator = new MOperator(attributes, op, form);
		}
		return operator;
	}

	/**
	 * Null input gives null quietly; an unrecognised value logs a warning and also gives null, so
	 * callers must handle a missing form.
	 */
	protected OperatorForm parseForm(String form) {
		OperatorForm result = null;
		if (form != null) {
			if ("prefix".equals(form)) {
				result = OperatorForm.Prefix;
			} else if ("infix".equals(form)) {
				result = OperatorForm.Infix;
			} else if ("postfix".equals(form)) {
				result = OperatorForm.Postfix;
			} else {
				Log.w("MathParser", "Unexpected form: " + form);
			}
		}
		return result;
	}

	/**
	 * The three keywords map to the shared MathSize constants; any other text is handed to Length
	 * as an explicit font size.
	 */
	protected MathSize parseSize(String size) {
		return "small".equals(size) ? MathSize.SMALL : (
				"normal".equals(size) ? MathSize.NORMAL : (
						"big".equals(size) ? MathSize.BIG :
							new MathSize(new Length(size))));
	}

	/**
	 * The keyword auto and any unrecognised input, null included, both give Auto.
	 */
	protected LineBreakType parseBreak(String s) {
		return
			"auto".equals(s) ? LineBreakType.Auto :
			"newline".equals(s) ? LineBreakType.NewLine :
			"nobreak".equals(s) ? LineBreakType.NoBreak :
			"goodbreak".equals(s) ? LineBreakType.GoogBreak :
			"badbreak".equals(s) ? LineBreakType.BadBreak : 
					LineBreakType.Auto;
	}
	
	/**
	 * Any input other than the four keywords, null included, gives Before.
	 */
	protected OperatorPlacement parseCopyStyle(String s) {
		return
			"before".equals(s) ? OperatorPlacement.Before :
			"after".equals(s) ? OperatorPlacement.After :
			"duplicate".equals(s) ? OperatorPlacement.Duplicate :
			"infixlinebreakstyle".equals(s) ? OperatorPlacement.InfixLineBreakStyle :
				OperatorPlacement.Before;
	}
	
	/**
	 * thin, medium and thick map to shared constants; any other text is parsed as a Length.
	 */
	protected MathSpace parseMathSpace(String s) {
		return
			"thin".equals(s) ? MathSpace.THIN :
			"medium".equals(s) ? MathSpace.MEDIUM :
			"thick".equals(s) ? MathSpace.THICK :
				new MathSpace(new Length(s));
	}
	
	/**
	 * loose, medium and tight map to shared constants; any other text is parsed as a Length.
	 */
	protected LineSpacing parseSpacing(String s) {
		return
			"loose".equals(s) ? LineSpacing.LOOSE :
			"medium".equals(s) ? LineSpacing.MEDIUM :
			"tight".equals(s) ? LineSpacing.TIGHT :
			new LineSpacing(new Length(s));
	}
	
	/**
	 * Upper-cases the first character and each character after a hyphen, dropping that hyphen, so
	 * font-weight becomes FontWeight. A hyphen right after another is kept, so a--b gives A-b, and
	 * an empty input gives an empty string.
	 */
	protected String toCamelCase(String input) {
		StringBuilder sb = new StringBuilder(input.length());
		boolean nextUpper = true;
		for (int i=0; i<input.length(); i++) {
			char c = input.charAt(i);
			if (nextUpper) {
				sb.append(Character.toUpperCase(c));
				nextUpper = false;
			} else if (c == '-') {
				nextUpper = true;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public List<LayoutNode> getChildren() {
		return children;
	}

	/**
	 * Builds the operator style for a stub from its attribute map, with defaultStyle holding the
	 * dictionary entry; the result goes to createOperator, which may change it.
	 */
	protected abstract OperatorAttributes buildStyle(AttributeMap attrs, OperatorAttributes defaultStyle);
}
