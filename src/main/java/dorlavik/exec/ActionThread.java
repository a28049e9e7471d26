/*
 * Executes a comma-separated action script on a minimum-priority thread, calling the optional
 * listener around each action. Each entry is split on whitespace into a command word and its
 * arguments, so "copy <from> <to>, exec <to>" copies a cell and then executes the destination.
 * Cell actions work directly on the owner's model. Input and output are shown on the Swing event
 * thread and waited for with invokeAndWait; open, print and query are queued with invokeLater.
 * Query then blocks on a QueryResult monitor until the panel is hidden. Input, output and query
 * stop the script when they report failure.
 */
package dorlavik.exec;

import algart.ASysEnv;
import algart.ASysType;

import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import dorlavik.cell.Cell;
import dorlavik.cell.Link;
import dorlavik.cell.Proc;
import dorlavik.frame.SPanel;
import dorlavik.frame.SPanelCell;

class ActionThread extends Thread {
  private static final String ACTION_EXEC = "exec";
  private static final String ACTION_CLEAR = "clear";
  private static final String ACTION_DELETE = "delete";
  private static final String ACTION_COPY = "copy";
  private static final String ACTION_TOUCH = "touch";
  private static final String ACTION_TOUCH_EXEC = "touch-exec";
  private static final String ACTION_CLEAR_ARG = "clear-arg";
  private static final String ACTION_INPUT = "input";
  private static final String ACTION_OPEN = "open";
  private static final String ACTION_QUERY = "query";
  private static final String ACTION_PRINT = "print";
  private static final String ACTION_OUTPUT = "output";

  /**
   * Optional; every use is guarded by a null check.
   */
  private final SysExec.ActionListener actionListener;
  private final String actions;
  final SPanel frame;
  private final SysExec owner;

  ActionThread(SysExec owner, SysExec.ActionListener actionListener, String actions, SPanel frame) {
    this.owner = owner;
    this.actionListener = actionListener;
    this.actions = actions;
    this.frame = frame;
  }

  public void run() {
    setPriority(Thread.MIN_PRIORITY);

    if (actionListener != null)
      actionListener.begin();

    boolean isBreaked = false;
    StringTokenizer actionTokens = new StringTokenizer(actions, ",");
    while (actionTokens.hasMoreTokens()) {
      String actionCode = actionTokens.nextToken().trim();
      StringTokenizer action = new StringTokenizer(actionCode);
      String cmd = action.nextToken();
      if (actionListener != null) {
        // A false from beforeAction stops the script before this action runs.
        if (!actionListener.beforeAction(actionCode)) {
          isBreaked = true; break;
        }
      }
      if (ACTION_EXEC.equals(cmd)) {
        System.out.print("exec: [");
        doExec(action);
        System.out.println(']');
      } else if (ACTION_CLEAR.equals(cmd)) {
        System.out.print("clear: [");
        doClear(action, owner.model.getModificationNext());
        System.out.println(']');
      } else if (ACTION_DELETE.equals(cmd)) {
        System.out.print("delete: [");
        doDelete(action);
        System.out.println(']');
      } else if (ACTION_COPY.equals(cmd)) {
        String cellIndexFrom = action.nextToken();
        String cellIndexTo = action.nextToken();
        System.out.print("copy: [" + cellIndexFrom + ">" + cellIndexTo);
        doCopy(new Link(cellIndexFrom), new Link(cellIndexTo));
        System.out.println("]");
      } else if (ACTION_TOUCH.equals(cmd)) {
        System.out.print("touch: [");
        doTouch(action, owner.model.getModificationNext());
        System.out.println("]");
      } else if (ACTION_TOUCH_EXEC.equals(cmd)) {
        System.out.print("touch-exec: [");
        doTouchExec(action);
        System.out.println("]");
      } else if (ACTION_CLEAR_ARG.equals(cmd)) {
        System.out.print("clear-arg: [");
        doClearArg(action);
        System.out.println(']');
      } else if (ACTION_INPUT.equals(cmd)) {
        System.out.print("input: [");
        // Only input, output and query can fail here; a false marks the script as broken, and the
        // loop stops after afterAction has been called.
        if (!doInput(action)) {
          isBreaked = true;
        }
        System.out.println(']');
      } else if (ACTION_OUTPUT.equals(cmd)) {
        System.out.print("output: [");
        if (!doOutput(action)) {
          isBreaked = true;
        }
        System.out.println(']');
      } else if (ACTION_OPEN.equals(cmd)) {
        System.out.print("open: [");
        doOpen(action);
        System.out.println(']');
      } else if (ACTION_QUERY.equals(cmd)) {
        System.out.print("query: [");
        if (!doQuery(action)) {
          isBreaked = true;
        }
        System.out.println(']');
      } else if (ACTION_PRINT.equals(cmd)) {
        System.out.print("print: [");
        doPrint(action);
        System.out.println(']');
      }
      // afterAction is called even when the action has already broken the script, and its own
      // false also stops the loop.
      if (actionListener != null) {
        if (!actionListener.afterAction(actionCode)) {
          isBreaked = true;
        }
      }
      if (isBreaked) break;
    }
    if (actionListener != null) {
      actionListener.end(isBreaked);
    }
  }

  /**
   * Removes the named argument from the cell's procedure and marks that procedure updated; it
   * returns silently when the link, cell, procedure or argument is missing.
   */
  void doClearArg(StringTokenizer action) {
    if (!action.hasMoreTokens()) return;
    Link link = new Link(action.nextToken());
    System.out.print(link);
    String argName = action.hasMoreTokens() ? action.nextToken() : null;
    System.out.print(" " + argName);
    Cell cell = owner.model.getCell(link);
    if (cell == null) return;
    if (cell.proc == null) return;
    Proc.Arg arg = cell.proc.getArg(argName);
    if (arg == null) return;
    cell.proc.isUpdated = true;
    cell.proc.argList.remove(arg);
    System.out.print(" Ok");
  }

  /**
   * Waits for the frame's input UI on the event thread. Success means the cell exists, has a value
   * and has a new modification number; for example, a cell still stamped 5 after the dialog counts
   * as no input. A missing cell is recorded as -1 beforehand.
   */
  boolean doInput(StringTokenizer action) {
    if (!action.hasMoreTokens()) return false;
    final Link link = new Link(action.nextToken());
    System.out.print(link);
    final String type = action.hasMoreTokens() ? action.nextToken() : null;
    System.out.print(" " + type);
    Cell cell = owner.model.getCell(link);
    long modification = cell == null ? -1 : cell.modification;
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          frame.input(link, type);
        }
      });
    } catch (Throwable ex) {
      ex.printStackTrace();
      return false;
    }
    cell = owner.model.getCell(link);
    if (cell == null) return false;
    if (cell.value == null) return false;
    if (cell.modification == modification) return false;
    return true;
  }

  /**
   * Returns true unless invokeAndWait throws; the cell itself is not inspected.
   */
  boolean doOutput(StringTokenizer action) {
    if (!action.hasMoreTokens()) return false;
    final Link link = new Link(action.nextToken());
    System.out.print(link);
    final String type = action.hasMoreTokens() ? action.nextToken() : null;
    System.out.print(" " + type);
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          frame.output(link, type);
        }
      });
      return true;
    } catch (Throwable ex) {
      ex.printStackTrace();
      return false;
    }
  }

  /**
   * Printing is only queued, so the script continues at once.
   */
  void doPrint(StringTokenizer action) {
    if (!action.hasMoreTokens()) return;
    final Link link = new Link(action.nextToken());
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        frame.printCells(new Link[] { link });
      }
    });
  }

  void doOpen(StringTokenizer action) {
    if (!action.hasMoreTokens()) return;
    final Link link = new Link(action.nextToken());
    System.out.print(link);
    final String actionCommand = action.hasMoreTokens() ? action.nextToken() : null;
    System.out.print(" " + actionCommand);
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        frame.showCell(link, false, actionCommand);
      }
    });
  }

  /**
   * Shows the cell panel as a dialog on the event thread, then blocks this thread until the panel
   * is hidden. Returns true only if Apply was pressed before that; each listener removes itself
   * after firing once.
   */
  boolean doQuery(StringTokenizer action) {
    if (!action.hasMoreTokens()) return false;
    final Link link = new Link(action.nextToken());
    System.out.print(link);
    final String actionCommand = action.hasMoreTokens() ? action.nextToken() : null;
    System.out.print(" " + actionCommand);
    // Shared between the event-thread listeners and this thread; isApply is written and notify is
    // called while holding its lock.
    final QueryResult queryResult = new QueryResult();

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        final SPanelCell sPanelCell = frame.showCell(link, true, actionCommand);
        sPanelCell.jButtonDialogApply.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            sPanelCell.jButtonDialogApply.removeActionListener(this);
            synchronized (queryResult) {
              queryResult.isApply = true;
            }
          }
        });
        sPanelCell.addComponentListener(new ComponentAdapter() {
          public void componentHidden(ComponentEvent e) {
            sPanelCell.removeComponentListener(this);
            synchronized (queryResult) {
              queryResult.notify();
            }
          }
        });
      }
    });

    // Blocks until the shown cell panel is hidden
    try {
      synchronized (queryResult) {
        queryResult.wait();
      }
    } catch (InterruptedException ex) {
      return false;
    }
    // Read after the wait returns; an interrupt has already returned false above.
    return queryResult.isApply;
  }

  /**
   * With no cell arguments the whole model is executed; otherwise each listed link is executed in
   * order, all in one new environment.
   */
  void doExec(StringTokenizer action) {
    ASysEnv env = owner.createEnv();
    if (action.hasMoreTokens()) {
      do {
        String cellIndex = action.nextToken();
        System.out.print(cellIndex);
        Link link = new Link(cellIndex);
        owner.model.exec(env, link);
        System.out.print('.');
      } while (action.hasMoreTokens());
    } else {
      owner.model.exec(env);
    }
  }

  /**
   * All listed cells get the same modification number.
   */
  void doTouch(StringTokenizer action, long modification) {
    while (action.hasMoreTokens()) {
      String cellIndex = action.nextToken();
      System.out.print(cellIndex);
      doTouch(new Link(cellIndex), modification);
      System.out.print('.');
    }
  }

  /**
   * Marks the cell as modified without changing its value; a missing cell is ignored.
   */
  void doTouch(Link link, long modification) {
    Cell cell = owner.model.getCell(link);
    if (cell != null) {
      cell.modification = modification;
      owner.model.fireCellUpdated(link);
    }
  }

  void doTouchExec(StringTokenizer action) {
    while (action.hasMoreTokens()) {
      String cellIndex = action.nextToken();
      System.out.print(cellIndex);
      doTouchExec(new Link(cellIndex));
      System.out.print('.');
    }
  }

  /**
   * Only sets the procedure's updated flag; nothing is executed here.
   */
  void doTouchExec(Link link) {
    Cell cell = owner.model.getCell(link);
    if (cell == null) return;
    if (cell.proc == null) return;
    cell.proc.isUpdated = true;
  }

  /**
   * Each listed cell gets its own fresh number from getModificationNext, not the passed-in one.
   */
  void doClear(StringTokenizer action, long modification) {
    while (action.hasMoreTokens()) {
      String cellIndex = action.nextToken();
      System.out.print(cellIndex);
      doClear(new Link(cellIndex), owner.model.getModificationNext());
      System.out.print('.');
    }
  }

  /**
   * Clears the value but keeps the cell and its procedure.
   */
  void doClear(Link link, long modification) {
    Cell cell = owner.model.getCell(link);
    if (cell != null) {
      cell.value = null;
      cell.modification = modification;
      owner.model.fireCellUpdated(link);
    }
  }

  /**
   * Putting null at each listed link removes the cell.
   */
  void doDelete(StringTokenizer action) {
    while (action.hasMoreTokens()) {
      String cellIndex = action.nextToken();
      System.out.print(cellIndex);
      owner.model.putCell(new Link(cellIndex), null);
      System.out.print('.');
    }
  }

  /**
   * A missing or empty source clears the destination. Otherwise the value is assigned through a
   * new environment, stamped with a new modification number and titled like the source, or with
   * the value's class name. A new destination is added; an existing one is announced with
   * fireCellUpdated.
   */
  void doCopy(Link linkFrom, Link linkTo) {
    Cell cellFrom = owner.model.getCell(linkFrom);
    if ((cellFrom == null) || (cellFrom.value == null)) {
      doClear(linkTo, owner.model.getModificationNext());
      return;
    }
    Cell cellTo = owner.model.getCell(linkTo);
    boolean isCellToNull = cellTo == null;
    if (isCellToNull)
      cellTo = new Cell();

    cellTo.assignValue(owner.createEnv(), cellFrom);
    cellTo.modification = owner.model.getModificationNext();
    cellTo.setTitle(cellFrom.getTitle());
    if (cellTo.getTitle() == null)
      cellTo.setTitle(ASysType.getClassName(cellTo.value));

    if (isCellToNull)
      owner.model.putCell(linkTo, cellTo);
    else
      owner.model.fireCellUpdated(linkTo);
  }

}
