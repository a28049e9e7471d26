/*
 * Runs an external image input module (a scanner or video capture program in the library folder)
 * and returns what it answers. The module reads its parameters, NUL-separated name and value
 * strings, from standard input and writes its answer (for example a file name) as the first line
 * of standard output.
 */
package dorlavik.input;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class CImageInput {

    /**
     * Starts the module at modulePath in localFolder (the current folder when null), passes
     * params, waits for the end and returns the first line of its output, or null when it wrote
     * nothing. The window class is already among the params; frame is the window the module's
     * dialog belongs to. A module that cannot start or ends with a non-zero code throws.
     */
    public static String input(Component frame, String modulePath, String localFolder, String windowClass, String params)
        throws Exception {
        ProcessBuilder pb = new ProcessBuilder(new String[] {modulePath});
        if (localFolder != null)
            pb.directory(new File(localFolder));
        pb.redirectError(ProcessBuilder.Redirect.INHERIT);
        Process process = pb.start();
        OutputStream out = process.getOutputStream();
        try {
            out.write(params.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        String firstLine = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        try {
            firstLine = reader.readLine();
            // The rest is read to the end so the module never blocks on a full pipe.
            while (reader.readLine() != null)
                ;
        } finally {
            reader.close();
        }
        int code = process.waitFor();
        if (code != 0)
            throw new Exception(modulePath + " ended with code " + code);
        return firstLine == null || firstLine.length() == 0 ? null : firstLine;
    }
}
