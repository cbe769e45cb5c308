// Stand-in for the Hadoop DFS class the maker's DFS client answers with: the files a batch delete missed.
package org.apache.hadoop.dfs;

import java.util.List;

public class FailedDeletionInfo {

    private final List<String> filenames;

    public FailedDeletionInfo(List<String> filenames) {
        this.filenames = filenames;
    }

    public List<String> getFilenames() {
        return filenames;
    }
}
