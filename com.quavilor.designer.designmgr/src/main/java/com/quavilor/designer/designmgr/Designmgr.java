/*
 * Bridges to the native ndblibr library, which loads once when the class initializes.
 */
package com.quavilor.designer.designmgr;

public class Designmgr {
    static {
        System.loadLibrary("ndblibr");
    }

    public static native String invoke(String server, String filePath, String replicaId);
}
