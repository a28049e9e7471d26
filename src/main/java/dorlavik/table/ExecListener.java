/* Told when a model starts and ends running its functions. */
package dorlavik.table;

public interface ExecListener {
    void execBegin(SModel model);
    void execEnd(SModel model);
}
