// Stand-in for the maker's DFS (com.adventnet.dfs): the kind of client a space asks for (by name,
// from CommonDFSStore.getClientType). The local store serves every kind the same way.
package com.adventnet.dfs;

public enum ClientType {
    DEFAULT
}
