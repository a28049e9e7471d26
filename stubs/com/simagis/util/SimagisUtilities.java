/* Stand-in for the licence check's key decoder: no key is recognised, so every key's number is -1. */
package com.simagis.util;

public class SimagisUtilities {
    /** Product number encoded in a key; always -1 (unknown) because this build checks no keys. */
    public static int getSimagisNumber(String key) {
        return -1;
    }
}
