/*
 * Cell value standing for a failed procedure: it keeps the exception and shows its message chain.
 */
package dorlavik.cell;

import algart.ASysException;

public class Error {
    public final ASysException exception;

    public Error(ASysException ex) {
        this.exception = ex;
    }

    /** Messages of the exception and its causes, one per line. */
    public String toString() {
        StringBuffer sb = new StringBuffer("Error: ");
        String last = null;
        for (Throwable t = exception; t != null && t != t.getCause(); t = t.getCause()) {
            String m = t == exception ? t.getMessage() : t.toString();
            if (m != null && !m.equals(last))
                sb.append(last == null ? "" : "\n").append(last = m);
        }
        return sb.toString();
    }

    /** The same text as red HTML, for labels and message boxes. */
    public String toHtml() {
        String s = toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<html><font color=red>" + s.replace("\n", "<br>") + "</font></html>";
    }
}
