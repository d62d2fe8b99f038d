// Stand-in for the IIT EUSign library (com.iit.certificateAuthority.endUser.libraries.signJava),
// which is not served. Only the members the app calls are here.
package com.iit.certificateAuthority.endUser.libraries.signJava;

/**
 * The utility part of the library. The stand-in has no native part, so the current directory is
 * only remembered.
 */
public class EndUserLibraryUtils {
    private static String currentDirectory = "";

    public EndUserLibraryUtils() {
    }

    /** Returns 0 (no error). */
    public int SetCurrentDirectory(String directory) {
        currentDirectory = directory == null ? "" : directory;
        return 0;
    }
}
