/*
 * Parses a MathML string with an XML pull parser into a tree of layout nodes under one root
 * RowBox. The constructor moves to the first start tag and calls readElement, which recurses
 * depth-first and passes each element to build once its children are built, so every parent
 * receives finished child nodes. build picks a node type from the tag with its prefix removed.
 * fill applies the attributes all elements share, and register records named nodes in idElements
 * and ranged nodes in children. After the tree is built, transform runs on the root row and the
 * root receives the map of named nodes.
 */
package us.evveno.android.layout;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import us.evveno.android.layout.model.ColorValue;
import us.evveno.android.layout.model.Length;
import us.evveno.android.layout.text.BoxList;
import us.evveno.android.layout.text.CopyInfo;

/**
 * Reads MathML text into the box tree. Besides the MathML attributes it reads:
 * <ul>
 * <li>id: the node name (FormulaBox looks up "inputstart" and "inputend"); a node with a range
 * or a copy link and no id gets a generated name, as FormulaBox finds tapped nodes by name;</li>
 * <li>range="start,end": the source text range of the node (its BoxList);</li>
 * <li>edit="flag flag name=value": further BoxList fields, booleans by name, ints by name=value;</li>
 * <li>copy="text": the node is a copyable result and text is what Copy puts on the clipboard.</li>
 * </ul>
 * A range starting at a position set in flags (an inserted, not typed, character) is drawn in the
 * default colour.
 */
public class MathParser extends TreeBuilder {

	/**
	 * Indexed by source text position; a set bit marks an inserted character. It is never null
	 * after the constructor.
	 */
	private final BitSet flags;
	private final RowBox row;
	/**
	 * Counts only nodes returned by build, so rows made directly by newRow, arg, tableCell or the
	 * constructor are not counted.
	 */
	private int nodeCount;

	public MathParser(String mml, OperatorDictionary dictionary, BitSet flags)
			throws IOException, XmlPullParserException {
		super(dictionary);
		// With no flags, an empty BitSet makes every flags.get return false, so no range gets the
		// default-colour or hidden treatment.
		this.flags = flags != null ? flags : new BitSet();
		XmlPullParser xpp = Xml.newPullParser();
		xpp.setInput(new StringReader(mml));
		// Skips the prolog, comments and whitespace that can come before the first element.
		int event = xpp.next();
		while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
			event = xpp.next();
		}
		// Empty input, or input with no element, ends up here.
		if (event == XmlPullParser.END_DOCUMENT) {
			throw new XmlPullParserException("No element in " + mml);
		}
		// By the time this returns, every descendant has already been built, counted and
		// registered.
		ParsedElement root = readElement(xpp);
		// The root row holds the children of <math>, or else the top element itself, so a
		// copyable row stays one item of the root.
		if ("math".equals(root.name) || root.name.endsWith(":math")) {
			// The math element itself is never passed to build, so it is neither counted nor
			// registered; its attributes go onto the root row.
			row = newRow(root.attributes, root.children);
		} else {
			// build returns null for tags such as none, and the root then becomes an empty row.
			LayoutNode top = build(root);
			row = newRow(new AttributeMap(), top != null ? single(top) : new ArrayList<LayoutNode>());
		}
		// Runs once, on the complete tree.
		transform(row);
		// The root receives the same map that register filled, not a copy.
		row.namedChildren = idElements;
	}

	public RowBox getRow() {
		return row;
	}

	public int getNodeCount() {
		return nodeCount;
	}

	public List<LayoutNode> getNodes() {
		return getChildren();
	}

	// ---- reading

	/**
	 * Reads one element, the parser standing on its start tag; leaves the parser on its end tag.
	 */
	private ParsedElement readElement(XmlPullParser xpp) throws IOException, XmlPullParserException {
		ParsedElement e = new ParsedElement();
		e.name = xpp.getName();
		e.attributes = new AttributeMap();
		// Attribute names are stored exactly as the parser reports them.
		for (int i = 0; i < xpp.getAttributeCount(); i++) {
			e.attributes.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
		}
		e.children = new ArrayList<LayoutNode>();
		StringBuilder text = new StringBuilder();
		int event;
		// END_TAG events of nested elements are consumed by the recursive calls, so the first
		// END_TAG seen here belongs to this element.
		while ((event = xpp.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				// A null from build drops the element; skipped tags vanish from their parent's
				// children.
				LayoutNode child = build(readElement(xpp));
				if (child != null) {
					e.children.add(child);
				}
			} else if (event == XmlPullParser.TEXT) {
				// Text from several TEXT events, including text between child elements, is joined
				// and then trimmed; for example " 12 " in an mn gives "12".
				text.append(xpp.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Unclosed element " + e.name);
			}
		}
		e.text = text.toString().trim();
		return e;
	}

	private LayoutNode build(ParsedElement e) {
		String tag = e.name;
		// Drops a namespace prefix: "m:mfrac" becomes "mfrac".
		int colon = tag.indexOf(':');
		if (colon >= 0) {
			tag = tag.substring(colon + 1);
		}
		AttributeMap a = e.attributes;
		List<LayoutNode> c = e.children;
		LayoutNode node;
		if ("mrow".equals(tag) && c.size() == 1 && canCarry(c.get(0), a)) {
			// An mrow around one node is that node: its id, range and copy link go to the node,
			// since FormulaBox flattens rows into lines and only nodes on a line can be tapped.
			node = c.get(0);
			// When the child has no spec, a fresh StyleAttributes only carries the values over.
			// canCarry has already made sure the child has no name, range or link to lose. The
			// node passes through register again below, now with the carried name and range.
			StyleAttributes s = fill(node.getSpec() != null ? node.getSpec() : new StyleAttributes(), a);
			node.name = s.name;
			node.cursorRange = s.boxes;
			node.link = s.boxFactory;
		} else if ("mrow".equals(tag) || "math".equals(tag) || "mpadded".equals(tag) || "semantics".equals(tag)) {
			// The annotation children of semantics build to null, so only the presentation content
			// stays in the row.
			node = newRow(a, c);
		} else if ("mn".equals(tag)) {
			MNumber n = new MNumber(token(a));
			n.setText(e.text);
			node = n;
		} else if ("mi".equals(tag) || "mtext".equals(tag) || "ms".equals(tag)) {
			StyledBox style = token(a);
			// Only a single letter with no mathvariant becomes italic: "x" does, while "sin" and
			// "2" keep the default.
			if ("mi".equals(tag) && a.getNonEmpty("mathvariant") == null && e.text.length() == 1
					&& Character.isLetter(e.text.charAt(0))) {
				style.variant = MathVariant.Italic;
			}
			TextNode t = new TextNode(style);
			// ms content is shown inside double quotes, so abc is drawn as "abc".
			t.setText("ms".equals(tag) ? "\"" + e.text + "\"" : e.text);
			node = t;
		} else if ("mo".equals(tag)) {
			// mo becomes a StubElement that keeps the raw attributes, so the operator's form can
			// be chosen later from its position or from its own form attribute.
			node = new StubElement(fill(new StyleAttributes(), a), e.text, a);
		} else if ("mspace".equals(tag)) {
			// width, height and depth go into the fields baseFont, superFont and subFont of
			// SpaceStyle.
			SpaceStyle s = fill(new SpaceStyle(), a);
			String w = a.getNonEmpty("width");
			if (w != null) {
				s.baseFont = new Length(w);
			}
			String h = a.getNonEmpty("height");
			if (h != null) {
				s.superFont = new Length(h);
			}
			String d = a.getNonEmpty("depth");
			if (d != null) {
				s.subFont = new Length(d);
			}
			s.fit = parseBreak(a.getNonEmpty("linebreak"));
			node = new SpaceElement(s);
		} else if ("mfrac".equals(tag)) {
			FractionStyle s = fill(new FractionStyle(), a);
			String lt = a.getNonEmpty("linethickness");
			if (lt != null) {
				s.lineStyle = parseMathSpace(lt);
			}
			s.numeratorAlign = parseAlign(a.getNonEmpty("numalign"));
			s.denominatorAlign = parseAlign(a.getNonEmpty("denomalign"));
			// Only the exact value "true" sets the flag; "TRUE" or "1" leave it false.
			s.displayFlag = "true".equals(a.get("bevelled"));
			FractionNode f = new FractionNode(s);
			// arg fills a missing argument with an empty row, and children past the element's
			// arity are dropped: a third child of mfrac is ignored.
			f.setNumerator(arg(c, 0));
			f.setDenominator(arg(c, 1));
			node = f;
		} else if ("msqrt".equals(tag)) {
			SqrtElement s = new SqrtElement(fill(new StyleAttributes(), a));
			// msqrt takes all its children as one row, whereas mroot takes exactly two arguments.
			s.setBase(newRow(new AttributeMap(), c));
			node = s;
		} else if ("mroot".equals(tag)) {
			RootBox r = new RootBox(fill(new StyleAttributes(), a));
			r.setBase(arg(c, 0));
			// For mroot, the first child is the base and the second is the index.
			r.setIndex(arg(c, 1));
			node = r;
		} else if ("msub".equals(tag)) {
			SubAttrs s = fill(new SubAttrs(), a);
			String shift = a.getNonEmpty("subscriptshift");
			if (shift != null) {
				s.minSubShift = new Length(shift);
			}
			SubBox b = new SubBox(s);
			b.setBase(arg(c, 0));
			b.setSubscript(arg(c, 1));
			node = b;
		} else if ("msup".equals(tag)) {
			SupAttrs s = fill(new SupAttrs(), a);
			String shift = a.getNonEmpty("superscriptshift");
			if (shift != null) {
				s.minSupShift = new Length(shift);
			}
			SupBox b = new SupBox(s);
			b.setBase(arg(c, 0));
			b.setSuperscript(arg(c, 1));
			node = b;
		} else if ("msubsup".equals(tag)) {
			SubSupAttrs s = fill(new SubSupAttrs(), a);
			String shift = a.getNonEmpty("subscriptshift");
			if (shift != null) {
				s.minSubShift = new Length(shift);
			}
			shift = a.getNonEmpty("superscriptshift");
			if (shift != null) {
				s.minSupShift = new Length(shift);
			}
			SubSupBox b = new SubSupBox(s);
			b.setBase(arg(c, 0));
			b.setSubscript(arg(c, 1));
			// For msubsup, the children are in the order base, subscript, superscript.
			b.setSuperscript(arg(c, 2));
			node = b;
		} else if ("munder".equals(tag)) {
			UnderscriptAttributes s = fill(new UnderscriptAttributes(), a);
			s.alignment = parseAlign(a.getNonEmpty("align"));
			UnderscriptElement u = new UnderscriptElement(s);
			u.setBase(arg(c, 0));
			u.setUnderscript(arg(c, 1));
			node = u;
		} else if ("mover".equals(tag)) {
			OverAttributes s = fill(new OverAttributes(), a);
			s.horizontalAlign = parseAlign(a.getNonEmpty("align"));
			// The accent attribute is stored in the field compact.
			s.compact = "true".equals(a.get("accent"));
			OverBox o = new OverBox(s);
			o.setBase(arg(c, 0));
			o.setOverscript(arg(c, 1));
			node = o;
		} else if ("munderover".equals(tag)) {
			UnderOverAttributes s = fill(new UnderOverAttributes(), a);
			s.alignment = parseAlign(a.getNonEmpty("align"));
			UnderOverElement u = new UnderOverElement(s);
			u.setBase(arg(c, 0));
			u.setUnderscript(arg(c, 1));
			u.setOverscript(arg(c, 2));
			node = u;
		} else if ("mtable".equals(tag)) {
			TableAttrs s = fill(new TableAttrs(), a);
			String ca = a.getNonEmpty("columnalign");
			if (ca != null) {
				s.columnAligns = parseTextAligns(ca);
			}
			TableBox t = new TableBox(s);
			List<TableRowBox> rows = new ArrayList<TableRowBox>();
			for (LayoutNode child : c) {
				// A child that is not a table row is wrapped in a row holding a single cell.
				rows.add(child instanceof TableRowBox ? (TableRowBox) child : tableRow(new AttributeMap(), single(child)));
			}
			t.setRows(rows);
			node = t;
		} else if ("mtr".equals(tag) || "mlabeledtr".equals(tag)) {
			// mlabeledtr is built like mtr, so its label becomes an ordinary first cell.
			node = tableRow(a, c);
		} else if ("mtd".equals(tag)) {
			node = tableCell(a, c);
		} else if ("mstyle".equals(tag)) {
			MathStyle s = fill(new MathStyle(), a);
			StyleBox b = new StyleBox(s);
			// Only mathcolor is passed on to the inner row; the other mstyle attributes stay on
			// the StyleBox.
			AttributeMap inner = new AttributeMap();
			if (a.getNonEmpty("mathcolor") != null) {
				inner.put("mathcolor", a.get("mathcolor"));
			}
			b.setEnclosed(newRow(inner, c));
			node = b;
		} else if ("menclose".equals(tag)) {
			NotationStyle s = fill(new NotationStyle(), a);
			s.notations = EnumSet.noneOf(Notation.class);
			// Notation names are lowercased with Locale.US, unknown names are skipped, and with no
			// notation the set holds longdiv.
			String notation = a.getNonEmptyOrDefault("notation", "longdiv");
			for (String n : notation.trim().split("\\s+")) {
				Notation value = Notation.NOTATIONS_BY_NAME.get(n.toLowerCase(Locale.US));
				if (value != null) {
					s.notations.add(value);
				}
			}
			EncloseNode en = new EncloseNode(s);
			en.setEnclosed(newRow(new AttributeMap(), c));
			node = en;
		} else if ("mphantom".equals(tag)) {
			PhantomBox p = new PhantomBox(fill(new StyleAttributes(), a));
			p.setEnclosed(newRow(new AttributeMap(), c));
			node = p;
		} else if ("merror".equals(tag)) {
			ErrorNode en = new ErrorNode(fill(new StyleAttributes(), a));
			en.setEnclosed(newRow(new AttributeMap(), c));
			node = en;
		} else if ("mfenced".equals(tag)) {
			RowAttributes s = fill(new RowAttributes(), a);
			// containsKey keeps an explicitly empty open or close, so open="" gives an empty fence
			// while a missing open gives "(".
			String open = a.containsKey("open") ? a.get("open") : "(";
			String close = a.containsKey("close") ? a.get("close") : ")";
			MOperator first = fence(open, OperatorForm.Prefix);
			MOperator last = fence(close, OperatorForm.Postfix);
			List<LayoutNode> items = new ArrayList<LayoutNode>();
			for (LayoutNode child : c) {
				// Bare mo children are resolved as infix, unless they carry their own form
				// attribute (see resolveToken).
				items.add(child instanceof StubElement ? resolveToken((StubElement) child, OperatorForm.Infix) : child);
			}
			node = new RowWithSeparators(s, items, first, last, a.get("separators"), dictionary);
		} else if ("mstack".equals(tag) || "mlongdiv".equals(tag)) {
			StackStyle s;
			if ("mlongdiv".equals(tag)) {
				MLayoutContext context = new MLayoutContext();
				// An unknown longdivstyle gives null, and the context then keeps its own default
				// layout type.
				LayoutType type = LayoutType.fromName(a.getNonEmptyOrDefault("longdivstyle", "lefttop"));
				if (type != null) {
					context.layoutType = type;
				}
				s = context;
			} else {
				s = new StackStyle();
			}
			fill(s, a);
			String align = a.getNonEmpty("stackalign");
			if (align != null) {
				try {
					// valueOf is case-sensitive, so stackalign has to match an enum constant name
					// exactly.
					s.alignment = CellAlign.valueOf(align);
				} catch (IllegalArgumentException ex) {
					// keeps the default
				}
			}
			StackElement st = s instanceof MLayoutContext ? new MNestedLayout((MLayoutContext) s) : new StackElement(s);
			st.getGroup().setChildren(blocks(c));
			node = st;
		} else if ("msgroup".equals(tag)) {
			GroupStyle s = fill(new GroupStyle(), a);
			// position goes to gap and shift goes to padding; a missing or non-numeric value gives
			// 0.
			s.gap = parseInt(a.getNonEmpty("position"), 0);
			s.padding = parseInt(a.getNonEmpty("shift"), 0);
			Group g = new Group(s);
			g.setChildren(blocks(c));
			node = g;
		} else if ("msrow".equals(tag)) {
			RowStyle s = fill(new RowStyle(), a);
			s.gap = parseInt(a.getNonEmpty("position"), 0);
			node = stackRow(s, c);
		} else if ("mscarries".equals(tag)) {
			CarriesStyle s = fill(new CarriesStyle(), a);
			s.padding = parseInt(a.getNonEmpty("position"), 0);
			Carries cs = new Carries(s);
			List<Carry> carries = new ArrayList<Carry>();
			// Children that are not already mscarry elements are wrapped in a Carry that shares
			// this element's style.
			for (LayoutNode child : c) {
				if (child instanceof Carry) {
					carries.add((Carry) child);
				} else {
					Carry carry = new Carry(s);
					carry.setData(child);
					carries.add(carry);
				}
			}
			cs.setColumns(carries);
			node = cs;
		} else if ("mscarry".equals(tag)) {
			ElementStyle s = fill(new ElementStyle(), a);
			// The strike set always starts empty here.
			s.strikes = EnumSet.noneOf(Strike.class);
			Carry carry = new Carry(s);
			carry.setData(newRow(new AttributeMap(), c));
			node = carry;
		} else if ("msline".equals(tag)) {
			NumberStyle s = fill(new NumberStyle(), a);
			// position goes to leftMargin and length goes to rightMargin, each 0 when missing or
			// invalid.
			s.leftMargin = parseInt(a.getNonEmpty("position"), 0);
			s.rightMargin = parseInt(a.getNonEmpty("length"), 0);
			String thickness = a.getNonEmpty("mslinethickness");
			if (thickness != null) {
				s.mode = parseMathSpace(thickness);
			}
			node = new Line(s);
		} else if ("none".equals(tag) || "mprescripts".equals(tag) || "annotation".equals(tag)
				|| "annotation-xml".equals(tag) || "maligngroup".equals(tag) || "malignmark".equals(tag)) {
			// Returning null makes readElement leave the element out of its parent.
			node = null;
		} else {
			// an unknown element shows its content
			node = newRow(a, c);
		}
		// Runs after the children have been handled, so children are counted and registered before
		// their parents.
		if (node != null) {
			nodeCount++;
			register(node);
		}
		return node;
	}

	// ---- helpers building nodes

	private RowBox newRow(AttributeMap a, List<LayoutNode> children) {
		RowBox r = new RowBox(fill(new RowAttributes(), a));
		r.setChildren(children);
		return r;
	}

	/**
	 * Whether a row's attributes can move to its only child: the row has no attributes but id,
	 * range, copy and edit, and the child has no name, range or link of its own.
	 */
	private boolean canCarry(LayoutNode child, AttributeMap a) {
		for (String key : a.keySet()) {
			if (!"id".equals(key) && !"range".equals(key) && !"copy".equals(key) && !"edit".equals(key)) {
				return false;
			}
		}
		// An mo placeholder never takes over a row's attributes. For example, <mrow
		// id="a"><mi>x</mi></mrow> becomes the mi named "a", but a row with mathcolor, or one
		// wrapping an mo, stays a RowBox.
		return !(child instanceof StubElement) && child.name == null && child.cursorRange == null
				&& child.link == null;
	}

	private List<LayoutNode> single(LayoutNode node) {
		List<LayoutNode> list = new ArrayList<LayoutNode>();
		list.add(node);
		return list;
	}

	/**
	 * The n-th argument of a fixed-arity element; a missing one becomes an empty row.
	 */
	private LayoutNode arg(List<LayoutNode> c, int n) {
		// An empty row stands in for a missing argument, so layout code always gets a node.
		if (n < c.size()) {
			return c.get(n);
		}
		return newRow(new AttributeMap(), new ArrayList<LayoutNode>());
	}

	private TableRowBox tableRow(AttributeMap a, List<LayoutNode> c) {
		TableRowAttrs s = fill(new TableRowAttrs(), a);
		String ca = a.getNonEmpty("columnalign");
		if (ca != null) {
			s.columnAligns = parseTextAligns(ca);
		}
		TableRowBox r = new TableRowBox(s);
		List<TableDataBox> cells = new ArrayList<TableDataBox>();
		for (LayoutNode child : c) {
			// A child that is not an mtd is wrapped in a cell of its own.
			cells.add(child instanceof TableDataBox ? (TableDataBox) child : tableCell(new AttributeMap(), single(child)));
		}
		r.setCells(cells);
		return r;
	}

	private TableDataBox tableCell(AttributeMap a, List<LayoutNode> c) {
		TableDataAttrs s = fill(new TableDataAttrs(), a);
		String ca = a.getNonEmpty("columnalign");
		if (ca != null) {
			// A cell uses only the first word of its columnalign. The split of a non-empty value
			// always gives at least one entry, so get(0) has something to return.
			s.columnAlign = parseTextAligns(ca).get(0);
		}
		// A span that is missing or not a number counts as 1.
		s.colSpan = parseInt(a.getNonEmpty("columnspan"), 1);
		s.rowSpan = parseInt(a.getNonEmpty("rowspan"), 1);
		TableDataBox d = new TableDataBox(s);
		// A single RowBox child becomes the content directly; any other content is wrapped in a
		// new row.
		d.content = c.size() == 1 && c.get(0) instanceof RowBox ? (RowBox) c.get(0) : newRow(new AttributeMap(), c);
		return d;
	}

	private List<Block> blocks(List<LayoutNode> c) {
		List<Block> list = new ArrayList<Block>();
		for (LayoutNode child : c) {
			// Existing blocks are kept, and any other child becomes a stack row with one column.
			if (child instanceof Block) {
				list.add((Block) child);
			} else {
				list.add(stackRow(new RowStyle(), single(child)));
			}
		}
		return list;
	}

	/**
	 * A stack row: numbers become digit columns, everything else one column each.
	 */
	private RowElement stackRow(RowStyle s, List<LayoutNode> c) {
		RowElement r = new RowElement(s);
		List<Data> columns = new ArrayList<Data>();
		for (LayoutNode child : c) {
			// Numbers become NumberElement columns. A plain row is flattened one level: a row of
			// mn 12 and mo + gives a NumberElement and a Data column. A RowWithSeparators stays
			// whole as one column.
			if (child instanceof MNumber) {
				columns.add(new NumberElement((MNumber) child));
			} else if (child instanceof RowBox && !(child instanceof RowWithSeparators)) {
				for (LayoutNode inner : ((RowBox) child).getChildren()) {
					columns.add(inner instanceof MNumber ? new NumberElement((MNumber) inner) : data(inner));
				}
			} else {
				columns.add(data(child));
			}
		}
		r.setColumns(columns);
		return r;
	}

	private Data data(LayoutNode node) {
		Data d = new Data(new StyleAttributes());
		d.setElement(node);
		return d;
	}

	private MOperator fence(String text, OperatorForm form) {
		// fence and stretchy are set on the object that lookup returned, whatever the dictionary
		// entry held.
		OperatorAttributes attributes = dictionary.lookup(text, form);
		attributes.fence = true;
		attributes.stretchy = true;
		return createOperator(text, form, attributes);
	}

	private StyledBox token(AttributeMap a) {
		StyledBox style = fill(new StyledBox(), a);
		String variant = a.getNonEmpty("mathvariant");
		if (variant != null) {
			// An unknown mathvariant leaves the style's variant unchanged.
			MathVariant v = variantOf(variant);
			if (v != null) {
				style.variant = v;
			}
		}
		String size = a.getNonEmpty("mathsize");
		if (size != null) {
			style.size = parseSize(size);
		}
		return style;
	}

	/**
	 * Sets the attributes every element shares: name, colours, text range, copy link.
	 */
	private <T extends StyleAttributes> T fill(T style, AttributeMap a) {
		// getNonEmpty turns an empty id into null, so the node can still get a generated name
		// below.
		style.name = a.getNonEmpty("id");
		String color = a.getNonEmpty("mathcolor");
		// mathcolor wins when both mathcolor and color are given.
		if (color == null) {
			color = a.getNonEmpty("color");
		}
		if (color != null) {
			style.color = new ColorValue(color);
		}
		String background = a.getNonEmpty("mathbackground");
		if (background != null) {
			style.decoration = new ColorValue(background);
		}
		style.boxes = parseRange(a);
		// Uses get rather than getNonEmpty, so copy="" still makes a copy link, with empty
		// clipboard text.
		String copy = a.get("copy");
		if (copy != null) {
			CopyInfo info = new CopyInfo();
			info.selectable = true;
			info.text = copy;
			style.boxFactory = info;
		}
		// Naming runs after the range and the copy link are parsed, because either one makes a
		// name necessary.
		if (style.name == null && (style.boxes != null || style.boxFactory != null)) {
			// FormulaBox finds tapped nodes by name: nodes with a range or a copy link get one
			style.name = NodeNames.next();
		}
		return style;
	}

	private void register(LayoutNode node) {
		if (node.name != null) {
			idElements.put(node.name, node);
		}
		// Ranged nodes are added in build order, so children come before their parents.
		if (node.cursorRange != null) {
			children.add(node);
		}
	}

	// ---- attribute values

	private BoxList parseRange(AttributeMap a) {
		String range = a.getNonEmpty("range");
		if (range == null) {
			return null;
		}
		// Numbers may be separated by a comma, colon, semicolon or whitespace, with spaces around
		// them: "3, 7" and "3:7" both give ["3","7"].
		String[] parts = range.trim().split("\\s*[,:;\\s]\\s*");
		BoxList list = new BoxList();
		// A non-numeric start gives -1. A missing or bad end falls back to start, which makes the
		// length 0.
		list.start = parseInt(parts[0], -1);
		list.end = parts.length > 1 ? parseInt(parts[1], list.start) : list.start;
		// For "3,7": limit 7, index 3, length 4, extent 7, contentStart 3.
		list.limit = list.end;
		list.index = list.start;
		list.length = list.end - list.start;
		list.extent = list.end;
		list.contentStart = list.start;
		list.useDefault = true;
		list.startVisible = true;
		list.endVisible = true;
		// BitSet.get throws on a negative index, so an invalid start skips the flag lookups.
		if (list.start >= 0) {
			// characters the editor inserted itself (not typed) are drawn in the default colour
			list.startDefaultColor = flags.get(list.start);
			// end - 1 is the last character inside the range; end > 0 keeps the index from
			// becoming -1.
			list.endDefaultColor = list.end > 0 && flags.get(list.end - 1);
			// Only a one-character range whose character is flagged is hidden, for example "5,6"
			// with bit 5 set.
			list.hidden = list.end - list.start == 1 && flags.get(list.start);
		}
		// Edit tokens are applied after all the defaults, so they can override any of them, for
		// example "!startVisible".
		String edit = a.getNonEmpty("edit");
		if (edit != null) {
			for (String token : edit.trim().split("\\s+")) {
				setField(list, token);
			}
		}
		return list;
	}

	/**
	 * "name" sets a boolean field, "name=value" an int or boolean field, "!name" clears a flag.
	 */
	private void setField(BoxList list, String token) {
		String name = token;
		String value = "true";
		int eq = token.indexOf('=');
		// eq > 0 means a token such as "=x" is looked up as the field "=x", which does not exist,
		// so it is ignored. The "!" prefix is read only when the token has no '='.
		if (eq > 0) {
			name = token.substring(0, eq);
			value = token.substring(eq + 1);
		} else if (token.startsWith("!")) {
			name = token.substring(1);
			value = "false";
		}
		try {
			// getField finds public fields only, including inherited public ones; fields of any
			// other type are left alone.
			Field field = BoxList.class.getField(name);
			if (field.getType() == boolean.class) {
				// parseBoolean ignores case, so "TRUE" counts, and "1" counts too.
				field.setBoolean(list, Boolean.parseBoolean(value) || "1".equals(value));
			} else if (field.getType() == int.class) {
				// Integer.decode also accepts hexadecimal and signs, such as "0x1F" or "-3".
				field.setInt(list, Integer.decode(value));
			} else if (field.getType() == char.class && value.length() > 0) {
				field.setChar(list, value.charAt(0));
			}
		} catch (NoSuchFieldException e) {
			// unknown flags are ignored
		} catch (IllegalAccessException e) {
			// fields are public
		} catch (NumberFormatException e) {
			// a bad value leaves the field
		}
	}

	/**
	 * "bold-italic" gives BoldItalic; an unknown name gives null.
	 */
	private MathVariant variantOf(String s) {
		try {
			// Every "fraktur" is replaced with "fractur" before camel-casing. valueOf is
			// case-sensitive, so any result that is not a constant name gives null.
			return MathVariant.valueOf(toCamelCase(s.replace("fraktur", "fractur")));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static int parseInt(String s, int def) {
		if (s == null) {
			return def;
		}
		try {
			// Surrounding spaces are allowed; a null or non-numeric value gives def.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static HorizontalAlign parseAlign(String s) {
		// Any value other than exactly "left" or "right", including null, gives Center.
		return "left".equals(s) ? HorizontalAlign.Left :
			"right".equals(s) ? HorizontalAlign.Right : HorizontalAlign.Center;
	}

	private static List<TextAlign> parseTextAligns(String s) {
		List<TextAlign> values = new ArrayList<TextAlign>();
		for (String part : s.trim().split("\\s+")) {
			try {
				// Matched case-sensitively against the constant names; an unknown word becomes
				// center rather than being dropped, so each word keeps its column position.
				values.add(TextAlign.valueOf(part));
			} catch (IllegalArgumentException e) {
				values.add(TextAlign.center);
			}
		}
		ClampedList<TextAlign> list = new ClampedList<TextAlign>();
		list.addAll(values);
		return list;
	}

	// ---- operators

	/**
	 * An explicit form attribute wins over the form found from the position.
	 */
	@Override
	protected LayoutNode resolveToken(StubElement token, OperatorForm form) {
		OperatorForm given = parseForm(token.getAttrs().getNonEmpty("form"));
		// When parseForm gives null (no form attribute, or a value it does not accept), the form
		// from the position is used.
		return super.resolveToken(token, given != null ? given : form);
	}

	@Override
	protected OperatorAttributes buildStyle(AttributeMap attrs, OperatorAttributes style) {
		// fill always sets name and boxes from these attributes, replacing what the style held.
		// Every setting below changes the style only when its attribute is non-empty, so values
		// already in the given style stay otherwise.
		fill(style, attrs);
		String s;
		if ((s = attrs.getNonEmpty("fence")) != null) {
			// Any non-empty value other than exactly "true" sets the flag to false, and the same
			// holds for the boolean attributes below.
			style.fence = "true".equals(s);
		}
		if ((s = attrs.getNonEmpty("separator")) != null) {
			style.separator = "true".equals(s);
		}
		if ((s = attrs.getNonEmpty("lspace")) != null) {
			style.leadingSpace = new Length(s);
		}
		if ((s = attrs.getNonEmpty("rspace")) != null) {
			style.trailingSpace = new Length(s);
		}
		if ((s = attrs.getNonEmpty("stretchy")) != null) {
			style.stretchy = "true".equals(s);
		}
		if ((s = attrs.getNonEmpty("symmetric")) != null) {
			style.symmetric = "true".equals(s);
		}
		if ((s = attrs.getNonEmpty("maxsize")) != null) {
			style.maxSize = new Length(s);
		}
		if ((s = attrs.getNonEmpty("minsize")) != null) {
			style.minSize = new Length(s);
		}
		if ((s = attrs.getNonEmpty("largeop")) != null) {
			style.largeOp = "true".equals(s);
		}
		if ((s = attrs.getNonEmpty("movablelimits")) != null) {
			style.movableLimits = "true".equals(s);
		}
		if ((s = attrs.getNonEmpty("accent")) != null) {
			style.accent = "true".equals(s);
		}
		if ((s = attrs.getNonEmpty("linebreak")) != null) {
			// linebreak goes to indentMode and linebreakstyle goes to breakPosition.
			style.indentMode = parseBreak(s);
		}
		if ((s = attrs.getNonEmpty("linebreakstyle")) != null) {
			style.breakPosition = parseCopyStyle(s);
		}
		if ((s = attrs.getNonEmpty("indentshift")) != null) {
			style.indent = new Length(s);
		}
		// An unknown variant name leaves the style's variant unchanged.
		if ((s = attrs.getNonEmpty("mathvariant")) != null && variantOf(s) != null) {
			style.variant = variantOf(s);
		}
		return style;
	}
}
