/*
 * Wraps an expression with a trailing "//" comment label and its parse information, printing the
 * inner expression first and the label after it.
 */
package us.evveno.expr;

import us.evveno.display.ParseInfo;
import us.evveno.expr.node.DelegatingNode;

public class CommentedExpr extends DelegatingNode<Expr> {
    private String label;
    private ParseInfo meta;

    public CommentedExpr(String label, Expr body, ParseInfo meta) {
        super(body);
        this.label = label;
        this.meta = meta;
    }

    // meta

    public int getSeries() {
        return 10;
    }

    // output

    public String format3(boolean linear) {
        StringBuilder result = new StringBuilder();
        result.append(inner.format3(linear));
        // A space goes before the marker only when the inner text is non-empty: inner "x+1" with
        // label "note" gives "x+1 //note", and an empty inner gives "//note".
        if (result.length() > 0) {
            result.append(" ");
        }
        result.append("//");
        if (label != null && label.length() > 0) {
            result.append(label);
        }
        return result.toString();
    }

    public void appendTo(StringBuilder result, int parens) {
        // Unlike format3, no space is inserted before the "//" marker.
        inner.appendTo(result, parens);
        result.append("//");
        if (label != null && label.length() > 0) {
            result.append(label);
        }
    }

    public boolean sameAs(Expr x) {
        // Identity only: two wrappers around equal bodies still differ.
        return this == x;
    }

    public String getLabel() {
        return label;
    }

    public ParseInfo getParseInfo() {
        return meta;
    }
}
