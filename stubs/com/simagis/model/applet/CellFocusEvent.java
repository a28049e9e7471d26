/* Replacement for the maker's applet event: a cell of the table was changed or focused. */
package com.simagis.model.applet;

import dorlavik.cell.Link;

public class CellFocusEvent {
    public final Link link;

    public CellFocusEvent(Link link) {
        this.link = link;
    }
}
