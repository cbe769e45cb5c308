// Stand-in for the maker's DFS (com.adventnet.dfs): a failed read or write of file content.
package com.adventnet.dfs;

public class DFSIOException extends DFSException {

    public DFSIOException(int errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
