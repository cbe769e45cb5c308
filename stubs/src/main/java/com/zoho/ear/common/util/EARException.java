// Stand-in for the maker's encryption-at-rest library (com.zoho.ear): a failed encryption or decryption.
package com.zoho.ear.common.util;

public class EARException extends Exception {

    private final String errorCode;

    public EARException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
