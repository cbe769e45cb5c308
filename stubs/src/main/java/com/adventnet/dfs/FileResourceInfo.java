// Stand-in for the maker's DFS (com.adventnet.dfs): a file named by its path and its resource id.
package com.adventnet.dfs;

public class FileResourceInfo {

    final String path;
    final String resourceId;

    public FileResourceInfo(String path, String resourceId) {
        this.path = path;
        this.resourceId = resourceId;
    }
}
