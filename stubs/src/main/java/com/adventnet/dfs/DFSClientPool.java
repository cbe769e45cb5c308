// Stand-in for the maker's DFS (com.adventnet.dfs): hands out clients over a local folder,
// DFS_ROOT_DIR (relative to server.home), with one sub-folder per space.
package com.adventnet.dfs;

import com.zoho.conf.Configuration;

import java.nio.file.Path;

public class DFSClientPool {

    public static DFSClient getDFSClient(String ownerSpace, String serviceName) throws DFSException {
        return getDFSClientForWrite(ownerSpace, serviceName, null);
    }

    public static DFSClient getDFSClient(String ownerSpace, String serviceName, ClientType clientType) throws DFSException {
        return getDFSClientForWrite(ownerSpace, serviceName, null);
    }

    // new files go to latestBlockId when given, else to the space's default block
    public static DFSClient getDFSClientForWrite(String ownerSpace, String serviceName, String latestBlockId) throws DFSException {
        Path root = Path.of(System.getProperty("server.home", ".")).resolve(Configuration.getString("DFS_ROOT_DIR", "target/dfs"));
        return new DFSClient(root.toAbsolutePath().normalize(), ownerSpace, latestBlockId);
    }

    // a client holds no connection, so there is nothing to take back
    public static void returnDFSClient(DFSClient dfsClient) {
    }
}
