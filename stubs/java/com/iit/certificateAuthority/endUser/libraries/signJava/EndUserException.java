// Stand-in for the IIT EUSign library (com.iit.certificateAuthority.endUser.libraries.signJava),
// which is not served. Only the members the app calls are here.
package com.iit.certificateAuthority.endUser.libraries.signJava;

/**
 * An error of the signing library: the text comes from EndUserLibrary.GetErrorLangDescription and
 * the code is one of the EndUserLibrary error codes.
 */
public class EndUserException extends Exception {
    private final int errorCode;

    public EndUserException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
