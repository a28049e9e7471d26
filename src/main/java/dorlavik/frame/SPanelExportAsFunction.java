/*
 * Export of a table as a library function. SPanel only declares a field of this type and never
 * creates or calls it, so the class has no members.
 */
package dorlavik.frame;

public class SPanelExportAsFunction {
}
