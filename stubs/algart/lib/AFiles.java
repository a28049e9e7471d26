/* Replacement for the maker's algart library: file helpers. */
package algart.lib;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

public class AFiles {
    public static boolean deleteRecursive(File f) {
        File[] list = f.listFiles();
        boolean ok = true;
        for (int i = 0; list != null && i < list.length; i++)
            ok &= deleteRecursive(list[i]);
        return f.delete() && ok;
    }

    public static void deleteOnShutdown(final File f) {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                deleteRecursive(f);
            }
        });
    }

    public static String loadFileAsStringNoExceptions(File f, String charset) {
        try {
            return new String(Files.readAllBytes(f.toPath()), Charset.forName(charset));
        } catch (Exception e) {
            return null;
        }
    }

    public static String loadFileAsStringNoExceptions(File f) {
        return loadFileAsStringNoExceptions(f, Charset.defaultCharset().name());
    }

    public static boolean saveFileFromStringNoExceptions(File f, String s) {
        try {
            Files.write(f.toPath(), s.getBytes());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
