/*
 * Compares lists position by position, and maps key by key, using each element's isEquivalent. A
 * size mismatch returns false before any element is examined. Empty collections of equal size
 * compare as true.
 */
package us.evveno.expr.node;

import java.util.List;
import java.util.Map;

import us.evveno.expr.Expr;

public class NodeLists {

    public static boolean equalLists(List<? extends Expr> a, List<? extends Expr> b) {
        if (a.size() == b.size()) {
            for (int i = 0; i < a.size(); i++) {
                if (!a.get(i).isEquivalent(b.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    public static boolean equalMaps(Map<?, ? extends Expr> a, Map<?, ? extends Expr> b) {
        if (a.size() == b.size()) {
            for (Map.Entry<?, ? extends Expr> entry : a.entrySet()) {
                Object key = entry.getKey();
                Expr value = entry.getValue();
                Expr brv = b.get(key);
                // A missing key, or one mapped to null in b, fails the match. With sizes equal and
                // every key of a found in b, b can hold no extra keys.
                if (brv == null || !value.isEquivalent(brv)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
