// Stand-in for the maker's DFS (com.adventnet.dfs): where a resource write landed.
package com.adventnet.dfs;

public class WriteResponse {

    private final String blockId;
    private final String resourceId;

    WriteResponse(String blockId, String resourceId) {
        this.blockId = blockId;
        this.resourceId = resourceId;
    }

    public String getBlockId() {
        return blockId;
    }

    public String getResourceId() {
        return resourceId;
    }
}
