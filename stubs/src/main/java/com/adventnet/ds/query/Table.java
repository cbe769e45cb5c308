// Stand-in for the maker's query table: a table by name.
package com.adventnet.ds.query;

public class Table {

    final String name;

    public Table(String name) {
        this.name = name;
    }

    public static Table getTable(String name) {
        return new Table(name);
    }
}
