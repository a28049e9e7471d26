/*
 * Searches backwards from the thread's cell for an earlier cell that holds or produces a value of
 * the requested class. It runs on the event thread for FunctionArgOwner.getDefaultLink and writes
 * its answer into a shared one-element array.
 */
package dorlavik.frame;

import algart.ASysProcInfo;
import algart.s7.S7SysProcInfo;

import java.util.Iterator;

import dorlavik.cell.Cell;
import dorlavik.cell.Link;
import dorlavik.cell.Proc;

class DefaultLinkFinder implements Runnable {
    private final Link[] result;
    private final String className;
    private final FunctionArgOwner owner;

    DefaultLinkFinder(FunctionArgOwner owner, Link[] result, String className) {
        this.owner = owner;
        this.result = result;
        this.className = className;
    }

    public void run() {
        Link.Link2D link2D = owner.thread.link.get2D();
        for(int rr = link2D.row; rr >= 0; rr--) {
            Cell[] cells =
                owner.thread.panel.sModel1.getCells(new Link(""+new Link(rr, 0)+":"));
            // The current row starts left of the cell itself, while earlier rows start at their
            // last cell. For cell (2,3) the order is (2,2), (2,1), (2,0), then row 1 from its end.
            for (int cc = (rr == link2D.row) ? (link2D.col - 1) : (cells.length - 1); cc >= 0; cc--) {
                // In the current row, col-1 can lie beyond the cells returned for that row.
                if (cc < cells.length) {
                    Cell cell = cells[cc];
                    if (cell != null) {
                        Link link = new Link(rr, cc);
                        if (cell.proc == null) {
                            // A plain-value match fills the slot only if it is empty and does not
                            // stop the search. A procedure result matched further back therefore
                            // still overrides it and ends the search at once.
                            if (result[0] == null) {
                                if (cell.value != null && owner.thread.panel.getTypeCastedClassName(cell.value).equals(className)) {
                                    result[0] = link;
                                }
                            }
                        } else {
                            ASysProcInfo procInfo = new S7SysProcInfo(owner.thread.panel.sysExec.getSysSwing(), cell.proc.name,null);
                            for (Iterator iter = cell.proc.resList.iterator(); iter.hasNext();) {
                                Proc.Res res = (Proc.Res) iter.next();
                                // Only results the procedure writes into this very cell count.
                                if (!res.link.equals(link)) continue;
                                int index = procInfo.getResIndex(res.name);
                                // Result names unknown to the procedure info are skipped.
                                if (index < 0) continue;
                                if (procInfo.getResArray()[index].className.equals(className)) {
                                    result[0] = link;
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
