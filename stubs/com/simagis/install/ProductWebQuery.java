/* Stand-in for the licence server's query interface: the address query a product window adds to web links. */
package com.simagis.install;

public interface ProductWebQuery {
    /** Query part ("?name=value&...") appended to the home, support and updates addresses. */
    String getWebQuery();
}
