/*
 * Runs work against an SModel of cells on background threads, each using an algart system
 * environment that createEnv builds from the library folder, the local folder and the debug level.
 * Two cached environments are loaded together on first demand under the object lock. Input and
 * output requests first check the target cell's protection in SConf. They then run a named
 * procedure or an external module, store the result or an Error in the cell at the link, and can
 * re-execute the whole model. startAction hands a comma-separated action script to ActionThread.
 */
package dorlavik.exec;

import algart.ASysEnv;
import algart.ASysException;
import algart.ASysProc;
import algart.ASystem;
import algart.lib.AImage;
import algart.lib.ATools;
import algart.s7.S7SysEnv;

import java.io.File;

import dorlavik.cell.Cell;
import dorlavik.cell.Link;
import dorlavik.frame.SConf;
import dorlavik.frame.SPanel;
import dorlavik.input.CImageInput;
import dorlavik.table.SModel;

public class SysExec {
  /**
   * Callbacks an ActionThread makes while it runs a script: begin once, beforeAction and
   * afterAction around each action code, where a false return from either stops the script, then
   * end with the broken flag.
   */
  public static interface ActionListener {
    public void begin();
    public boolean beforeAction(String actionCode);
    public boolean afterAction(String actionCode);
    public void end(boolean isBreaked);
  }
  /**
   * Work that startExec(Execable) runs against the model on a minimum-priority thread.
   */
  public static interface Execable {
    public void exec(SModel model);
  }

  public final File libFolder = new File(ASystem.getLibraryPath());
  public final File localFolder;

  /**
   * Read once when the class loads; if the property is absent, the string concatenation in
   * createEnv passes the text "null".
   */
  public static final String DEBUG_LEVEL =
      System.getProperty("s7.env.local.debug.level");

  /**
   * Both cached fields are filled together by loadKernels and are read only through the
   * synchronized getters.
   */
  private ASysEnv sysExec;
  private ASysEnv sysSwing;

  SModel model;
  private SConf sConf;

  public SysExec(String aLocalFolder, SModel aModel, SConf sConf) {
    this.localFolder = new File(aLocalFolder);
    this.model = aModel;
    this.sConf = sConf;
  }

  public ASysEnv createEnv() {
    // Alternating key and value entries that become the kernel environment strings;
    // "/local/folder" is read back later with getEnvString.
    String[] kernelEnv = new String[] {
          "/local/lib/folder", libFolder.getAbsolutePath(),
          "/local/folder", localFolder.getAbsolutePath(),
          "/local/debug/level", DEBUG_LEVEL + ""
    };
    // Each call builds a new environment; the input, output and action-thread paths use these
    // rather than the two cached ones.
    return new S7SysEnv(libFolder.getAbsolutePath(), kernelEnv);
  }

  /**
   * Creates both cached environments and prints how long each took; the total is measured from
   * ATools.timeStart and scaled to seconds by 0.001, so 4210 ms prints as about 4.21 seconds.
   */
  private void loadKernels() {
    System.out.println("Loading kernels...");
    long t1 = ATools.timems();
    sysExec = createEnv();
    long t2 = ATools.timems();
    sysSwing = createEnv();
    long t3 = ATools.timems();
    System.out.println("*** " + ATools.toS((t3 - ATools.timeStart) * 0.001, 3) + " sec of loading: 2 kernels loaded for " + (t2 - t1) + " and " + (t3 - t2) + " ms");
  }

  /**
   * Because loadKernels sets both fields, the first call to either getter also loads the other
   * environment; synchronization stops concurrent first calls from loading twice.
   */
  public synchronized ASysEnv getSysExec() {
    if (sysExec == null)
      loadKernels();
    return sysExec;
  }

  public synchronized ASysEnv getSysSwing() {
    if (sysSwing == null)
      loadKernels();
    return sysSwing;
  }

  /**
   * Lets the caller set up the procedure after it is created and before exec runs, in startInput
   * and startOutput.
   */
  public interface Configurable {
    public void configure(ASysProc proc);
  }

  /**
   * Returns the started thread without waiting, so the caller may join it.
   */
  public Thread startAction(String actions, SPanel frame, ActionListener actionListener) {
    Thread result = new ActionThread(this, actionListener, actions, frame);
    result.start();
    return result;
  }

  public void startExec(final Link link) {
    // The thread starts itself in its constructor, which is why the line below only needs new;
    // with a null link it executes the whole model, otherwise only that link, using the shared
    // getSysExec environment.
    class ExecThread extends Thread {
      private final Link link;

      public ExecThread(Link link) {
        this.link = link;
        start();
      }

      public void run() {
        ASysEnv sys = getSysExec();
        if (link != null)
          model.exec(sys, link);
        else
          model.exec(sys);
      }
    }

    new ExecThread(link);
  }

  public void startExec(final Execable execable) {
    new Thread() {
      public void run() {
        setPriority(Thread.MIN_PRIORITY);
        execable.exec(model);
      }
    }.start();
  }

  /**
   * Returns false at once if the cell at the link is protected. With isThread the work runs on a
   * minimum-priority thread and false is returned whatever the outcome. Otherwise it runs on the
   * caller's thread and returns whether the procedure's "result" object was non-null.
   */
  public boolean startInput(final String functionName, final Configurable configure, final String defCellTitle, final Link link, final boolean isModalExec, final boolean isThread) {
    if (sConf.isCellObjectProtected(link.single())) {
      System.out.println("Object in cell " + link + " is protected.");
      return false;
    }

    class InputAction implements Runnable {
      boolean result;

      /**
       * Stamps the cell with the model's next modification number; an image cell with no procedure
       * takes the image's title, or defCellTitle when that title is null.
       */
      void configureCell(Cell cell) {
        cell.modification = model.getModificationNext();
        if ((cell.proc == null) && (cell.value instanceof AImage)) {
          cell.setTitle(((AImage)cell.value).getTitle());
          if (cell.getTitle() == null)
            cell.setTitle(defCellTitle);
        }
      }

      public void run() {
        ASysEnv env = createEnv();
        ASysProc capProc = env.newProcedure(functionName);
        // An unknown procedure name ends the action with result false and leaves the cell
        // untouched.
        if (capProc == null) return;
        configure.configure(capProc);
        Object value;
        try {
          capProc.exec();
          value = capProc.getResObject("result");
          result = (value != null);
        } catch (ASysException ex) {
          // A failed procedure is still written to the cell as an Error value, while result stays
          // false.
          value = new dorlavik.cell.Error(ex);
        }

        // A successful call that produced no "result" object leaves the cell as it was.
        if (value == null) return;

        Cell cell = model.getCell(link);
        // New cells are added with putCell; existing cells are changed in place and listeners are
        // told through fireCellUpdated.
        if (cell == null) {
          cell = new Cell(value);
          configureCell(cell);
          model.putCell(link, cell);
        } else {
          cell.value = value;
          configureCell(cell);
          model.fireCellUpdated(link);
        }
        // Re-executes the whole model in the same environment that produced the input.
        if (isModalExec) {
          model.exec(env);
        }
      }
    }

    if (isThread) {
      Thread thread = new Thread(new InputAction());
      thread.setPriority(Thread.MIN_PRIORITY);
      thread.start();
      return false;
    } else {
      InputAction action = new InputAction();
      action.run();
      return action.result;
    }
  }

  /**
   * Runs K7Twain.exe from the library folder synchronously with an "action select" parameter block
   * and returns the string it yields, or null when the call throws.
   */
  public String selectDS(SPanel frame) {
    class SelectDSAction implements Runnable {
      String result;

      public void run() {
        ASysEnv env = createEnv();
        // Parameters are sent as name and value strings, each ending in a NUL character.
        StringBuffer paramStr = new StringBuffer();
        // Adding the current millisecond count gives each call a window class name of the form
        // "SIMAGIS#" followed by that count.
        final String wndClass = "SIMAGIS#" + Long.toString(System.currentTimeMillis());
        paramStr
          .append("action").append('\0').append("select").append('\0')
          .append("window-class").append('\0').append(wndClass).append('\0')
          .append("profile-folder").append('\0').append(new File(new File(System.getProperty("user.home")), ".simagis").toString()).append('\0');
        try {
          result = CImageInput.input(frame,
            new File(new File(ASystem.getLibraryPath()), "K7Twain.exe").getAbsolutePath(),
            env.getEnvString("/local/folder"),
            wndClass, paramStr.toString());
        } catch (Exception ex) {
          result = null;
        }
      }
    }

    SelectDSAction action = new SelectDSAction();
    action.run();
    return action.result;
  }

  /**
   * Same contract as the procedure-based startInput, but the value comes from an external module
   * whose returned file name is linked as an image; result is true only when a file was linked.
   */
  public boolean startInput(final SPanel frame, final String moduleName, final String[] params, final String defCellTitle, final Link link, final boolean isModalExec, final boolean isThread) {
    if (sConf.isCellObjectProtected(link.single())) {
      System.out.println("Object in cell " + link + " is protected.");
      return false;
    }

    class InputAction implements Runnable {
      boolean result;

      void configureCell(Cell cell) {
        cell.modification = model.getModificationNext();
        if ((cell.proc == null) && (cell.value instanceof AImage)) {
          cell.setTitle(((AImage)cell.value).getTitle());
          if (cell.getTitle() == null)
            cell.setTitle(defCellTitle);
        }
      }

      public void run() {
        ASysEnv env = createEnv();
        StringBuffer paramStr = new StringBuffer();
        // The caller's params go first, each ending in NUL, followed by the window-class and
        // profile-folder pairs.
        for (int i = 0; i < params.length; i++) {
          paramStr.append(params[i]).append('\0');
        }
        final String wndClass = "SIMAGIS#" + Long.toString(System.currentTimeMillis());
        paramStr
          .append("window-class").append('\0').append(wndClass).append('\0')
          .append("profile-folder").append('\0').append(new File(new File(System.getProperty("user.home")), ".simagis").toString()).append('\0');
        Object value;
        try {
          String fileName = CImageInput.input(frame, new File(new File(ASystem.getLibraryPath()), moduleName).getAbsolutePath(),
            env.getEnvString("/local/folder"),
            wndClass, paramStr.toString());
          // A null or empty file name gives a null value, so the cell is left unchanged; otherwise
          // the file is linked as an "AImage" object.
          value = fileName != null && fileName.length() > 0 ? env.linkObject("AImage", "file:" + fileName, false) : null;
          result = value != null;
        } catch (Exception ex) {
          // Any exception, including one from linkObject, is wrapped and stored in the cell as an
          // Error.
          value = new dorlavik.cell.Error(new ASysException(ex));
        }

        if (value == null) return;

        Cell cell = model.getCell(link);
        if (cell == null) {
          cell = new Cell(value);
          configureCell(cell);
          model.putCell(link, cell);
        } else {
          cell.value = value;
          configureCell(cell);
          model.fireCellUpdated(link);
        }
        if (isModalExec) {
          model.exec(env);
        }
      }
    }

    if (isThread) {
      Thread thread = new Thread(new InputAction());
      thread.setPriority(Thread.MIN_PRIORITY);
      thread.start();
      return false;
    } else {
      InputAction action = new InputAction();
      action.run();
      return action.result;
    }
  }

  /**
   * Runs a named procedure without writing to any cell; result is true only when exec returns
   * without an ASysException, and the model is re-executed only after success.
   */
  public boolean startOutput(final String functionName, final Configurable configure, final Link link, final boolean isModalExec, final boolean isThread) {
    if (sConf.isCellObjectProtected(link.single())) {
      System.out.println("Object in cell " + link + " is protected.");
      return false;
    }

    class OutputAction implements Runnable {
      boolean result = false;

      public void run() {
        ASysEnv env = createEnv();
        ASysProc capProc = env.newProcedure(functionName);
        if (capProc == null) return;
        configure.configure(capProc);
        try {
          capProc.exec();
          result = true;
        } catch (ASysException ex) {
          result = false;
        }

        if (!result) return;

        if (isModalExec) {
          model.exec(env);
        }
      }
    }

    if (isThread) {
      Thread thread = new Thread(new OutputAction());
      thread.setPriority(Thread.MIN_PRIORITY);
      thread.start();
      return false;
    } else {
      OutputAction action = new OutputAction();
      action.run();
      return action.result;
    }
  }

}
