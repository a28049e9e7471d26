/*
 * Apply flag and wait monitor shared by doQuery and its listeners.
 */
package dorlavik.exec;

class QueryResult {
  boolean isApply;
}
