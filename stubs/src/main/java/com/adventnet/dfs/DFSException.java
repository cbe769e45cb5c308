// Stand-in for the maker's DFS (com.adventnet.dfs): a failed DFS call, with its error code.
package com.adventnet.dfs;

public class DFSException extends Exception {

    public static final int ERROR = 100;
    public static final int FILE_ALREADY_EXISTS = 101;
    public static final int FILE_NOT_FOUND = 102;

    private final int errorCode;

    public DFSException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
