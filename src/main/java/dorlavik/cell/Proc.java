/*
 * Procedure of a cell: a library function name, its arguments (literals or Links to cells whose
 * values are passed) and the cells its named results go to.
 */
package dorlavik.cell;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import dorlavik.table.SModel;

public class Proc {
    public String name;
    public boolean enabled = true;
    /** Set when the arguments changed; the next exec runs the procedure and clears it. */
    public boolean isUpdated;
    /** Modification stamp of the last run, 0 = never run. */
    public long lastExec;
    public List argList = new ArrayList();
    public List resList = new ArrayList();

    public Proc(String name) {
        this.name = name;
    }

    public Arg getArg(String name) {
        for (Iterator i = argList.iterator(); i.hasNext();) {
            Arg a = (Arg) i.next();
            if (a.name.equals(name))
                return a;
        }
        return null;
    }

    /**
     * Copies of the arguments with each Link replaced by the linked cell's value; a range link
     * gives an array of the row's values, typed by their common class (e.g. AImage[]).
     */
    public List getArgs(SModel model) {
        List result = new ArrayList();
        for (Iterator i = argList.iterator(); i.hasNext();) {
            Arg a = (Arg) i.next();
            Object v = a.value;
            if (v instanceof Link && ((Link) v).isRange()) {
                Cell[] cells = model.getCells((Link) v);
                Class type = null;
                for (int k = 0; k < cells.length; k++)
                    if (cells[k] != null && cells[k].value != null) {
                        Class c = cells[k].value.getClass();
                        while (type != null && !type.isAssignableFrom(c))
                            type = type.getSuperclass();
                        type = type == null ? c : type;
                    }
                Object arr = Array.newInstance(type == null ? Object.class : type, cells.length);
                for (int k = 0; k < cells.length; k++)
                    Array.set(arr, k, cells[k] == null ? null : cells[k].value);
                v = arr;
            } else if (v instanceof Link) {
                Cell c = model.getCell((Link) v);
                v = c == null ? null : c.value;
            }
            result.add(new Arg(a.name, v));
        }
        return result;
    }

    /** Name, state, arguments and results; used to see whether a procedure was edited. */
    public String toString() {
        StringBuffer sb = new StringBuffer(name).append(enabled ? "" : " (disabled)").append('(');
        for (Iterator i = argList.iterator(); i.hasNext();) {
            Arg a = (Arg) i.next();
            sb.append(a.name).append('=').append(a.value).append(i.hasNext() ? "," : "");
        }
        sb.append(") ->");
        for (Iterator i = resList.iterator(); i.hasNext();) {
            Res r = (Res) i.next();
            sb.append(' ').append(r.name).append('=').append(r.link);
        }
        return sb.toString();
    }

    public static class Arg {
        public String name;
        /** A Link, or a literal (String, Boolean, Number...). */
        public Object value;

        public Arg(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    public static class Res {
        public String name;
        public Link link;
        /** Cells written by the last run of a range result, to clear a longer old array. */
        public int count;

        public Res(String name, Link link) {
            this.name = name;
            this.link = link;
        }
    }
}
