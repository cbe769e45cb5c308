// Stand-in for the maker's DFS (com.adventnet.dfs): a stored file, with its size on disk.
package com.adventnet.dfs;

public class FileInfo {

    final String path;
    final String blockId;
    private final long size;

    FileInfo(String path, String blockId, long size) {
        this.path = path;
        this.blockId = blockId;
        this.size = size;
    }

    public long getSize() {
        return size;
    }
}
