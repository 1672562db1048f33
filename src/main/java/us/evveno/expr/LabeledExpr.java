/*
 * Wraps an expression together with OutputOptions and optional parse information; the two-argument
 * constructor leaves the parse information null, so getParseInfo returns null for such wrappers.
 */
package us.evveno.expr;

import us.evveno.display.ParseInfo;
import us.evveno.expr.node.DelegatingNode;
import us.evveno.mathml.OutputOptions;

public class LabeledExpr extends DelegatingNode<Expr> {
    private OutputOptions payload;
    private ParseInfo meta;

    public LabeledExpr(Expr body, OutputOptions payload) {
        super(body);
        this.payload = payload;
    }

    public LabeledExpr(Expr body, OutputOptions payload, ParseInfo meta) {
        super(body);
        this.payload = payload;
        this.meta = meta;
    }

    // meta

    public OutputOptions getPayload() {
        return payload;
    }

    public ParseInfo getParseInfo() {
        return meta;
    }
}
