/*
 * Replacement for the maker's applet interface: a plug-in component, named by the table's
 * <applet class="..."/> element, that SPanel shows as the first tab and connects to the table.
 */
package com.simagis.model.applet;

public interface Applet {
    /** Called once, before the applet's tab is shown; the context stays valid until done. */
    void init(AppletContext context);

    /** Called when the table window closes. */
    void done(AppletContext context);
}
