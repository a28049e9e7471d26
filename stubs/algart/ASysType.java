/* Replacement for the maker's algart kernel: type codes of values (8 string, 9 object, 16 array). */
package algart;

public class ASysType {
    /** Type names by code; codes 12-15 are not produced by fromObject. */
    public static final String[] NAMES = {"null", "boolean", "int", "double", "long", "float", "short", "byte",
        "String", "ASysObj", "char", "Object", "", "", "", "", "Array"};

    public static int fromObject(Object obj) {
        if (obj == null) return 0;
        Class[] boxes = {Boolean.class, Integer.class, Double.class, Long.class, Float.class, Short.class, Byte.class,
            String.class, ASysObj.class, Character.class};
        for (int i = 0; i < boxes.length; i++)
            if (boxes[i].isInstance(obj)) return i + 1;
        return obj.getClass().isArray() || obj instanceof java.util.List ? 16 : 11;
    }

    public static int fromName(String className) {
        if (className == null) return 0;
        if (className.endsWith("[]")) return 16;
        for (int i = 0; i < NAMES.length; i++)
            if (NAMES[i].equals(className)) return i;
        return 9;
    }

    public static String getClassName(Object obj) {
        return obj instanceof ASysObj ? ((ASysObj) obj).getClassName() : NAMES[fromObject(obj)];
    }
}
