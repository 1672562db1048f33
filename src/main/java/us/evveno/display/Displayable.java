package us.evveno.display;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Marks a node that keeps the ParseInfo of the text it was parsed from. Implementers name their
 * getter as they like (getParseInfo, parseInfo, getStyle, getMetadata, getDescriptor, ...);
 * infoOf finds it.
 */
public interface Displayable {

    /**
     * Getter names that return a node's ParseInfo, in the order they are tried.
     */
    String[] INFO_GETTERS = { "getParseInfo", "parseInfo", "getStyle", "getMetadata",
            "getDescriptor", "getFormatInfo", "getLocation", "getContext", "getInfo", "getMeta" };

    /**
     * Found getters by class; a class without one maps to this interface's hashCode method as
     * a "none" mark.
     */
    Map<Class<?>, Method> GETTERS = new ConcurrentHashMap<>();

    /**
     * The ParseInfo of a parsed node, or null when it has none.
     */
    static ParseInfo infoOf(Object node) {
        if (!(node instanceof Displayable)) {
            return null;
        }
        Class<?> c = node.getClass();
        Method m = GETTERS.get(c);
        try {
            if (m == null) {
                m = Object.class.getMethod("hashCode");
                for (String name : INFO_GETTERS) {
                    try {
                        Method g = c.getMethod(name);
                        if (ParseInfo.class.isAssignableFrom(g.getReturnType())) {
                            g.setAccessible(true);
                            m = g;
                            break;
                        }
                    } catch (NoSuchMethodException e) {
                        // try the next name
                    }
                }
                GETTERS.put(c, m);
            }
            if (m.getDeclaringClass() == Object.class) {
                return null;
            }
            return (ParseInfo) m.invoke(node);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
