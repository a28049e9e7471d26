/*
 * Apply flag and wait monitor shared by doQuery and its listeners.
 */
package dorlavik.exec;

class QueryResult {
  boolean isApply;
  private final ActionThread actionThread;

  QueryResult(ActionThread actionThread) {
    this.actionThread = actionThread;
  }
}
