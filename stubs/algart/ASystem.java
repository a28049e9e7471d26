/* Replacement for the maker's algart kernel: main and library folders, suspendable threads, the current env. */
package algart;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class ASystem {
    private static final Set suspendable = new HashSet();
    private static ASysEnv env;

    public static File mainDirectory() {
        String p = System.getProperty("s7.main.directory");
        File f = p != null ? new File(p) : new File(System.getProperty("user.home"), ".s7");
        f.mkdirs();
        return f;
    }

    public static String getLibraryPath() {
        String p = System.getProperty("s7.library.path");
        return p != null ? p : new File(mainDirectory(), "lib").getPath();
    }

    public static synchronized void regiserSuspendable(Thread t) {
        suspendable.add(t);
    }

    public static synchronized void unregiserSuspendable(Thread t) {
        suspendable.remove(t);
    }

    /** Nothing in the program suspends threads, so this only reports an interrupt of the caller. */
    public static void waitIfSuspended() throws InterruptedException {
        if (Thread.interrupted()) throw new InterruptedException();
    }

    /** Classes are loaded afresh by each new environment, so there is nothing cached to drop. */
    public static void invalidateClasses() {
    }

    public static synchronized ASysEnv getEnv() {
        return env;
    }

    public static synchronized void setEnv(ASysEnv e) {
        env = e;
    }
}
