/* Replacement for the maker's algart library: printing, formatting, timing and status messages. */
package algart.lib;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ATools {
    public static long timeStart = System.currentTimeMillis();
    private static final List statusListeners = new ArrayList();

    public interface StatusListener {
        void statusChanged(String type, String key, String text);
    }

    public static void println(String s) {
        System.out.println(s);
    }

    public static String toS(double v, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", v);
    }

    public static String toS(Object[] array, String separator) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; i++)
            sb.append(i > 0 ? separator : "").append(array[i]);
        return sb.toString();
    }

    public static String toSOrNull(Object o) {
        return o == null ? null : o.toString();
    }

    public static long timems() {
        return System.currentTimeMillis();
    }

    public static void gc(boolean full) {
        System.gc();
        if (full) System.runFinalization();
    }

    public static Class forName(String name) {
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            return Class.forName(name, true, cl != null ? cl : ATools.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            // A class that cannot be found is printed and given as null.
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized void addStatusListener(StatusListener l) {
        statusListeners.add(l);
    }

    public static synchronized void removeStatusListener(StatusListener l) {
        statusListeners.remove(l);
    }

    private static void fire(String type, String key, String text) {
        Object[] a;
        synchronized (ATools.class) {
            a = statusListeners.toArray();
        }
        for (int i = 0; i < a.length; i++)
            ((StatusListener) a[i]).statusChanged(type, key, text);
    }

    public static void setStatus(String key, String text) {
        fire("User", key, text);
    }

    public static void setSystemStatus(String key, String text) {
        fire("System", key, text);
    }
}
