/*
 * A string value of the form <type-cast class="AImage" .../> declares the class the string stands
 * for, so that it can be offered to arguments of that class.
 */
package dorlavik.cell;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TypeCast {
    private static final Pattern XML = Pattern.compile("^\\s*<type-cast\\s[^>]*?\\bclass\\s*=\\s*[\"']([^\"']*)[\"']");
    private final String className;

    private TypeCast(String className) {
        this.className = className;
    }

    /** Null when s is not a type-cast element. */
    public static TypeCast createFromXml(String s) {
        Matcher m = XML.matcher(s);
        return m.find() ? new TypeCast(m.group(1)) : null;
    }

    public String getClassName() {
        return className;
    }
}
