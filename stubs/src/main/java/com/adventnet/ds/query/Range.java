// Stand-in for the maker's query range: count rows from the 1-based start index (0 is taken as 1).
package com.adventnet.ds.query;

public class Range {

    private final int start;
    private final int count;

    public Range(int start, int count) {
        this.start = start;
        this.count = count;
    }

    String sql() {
        return " LIMIT " + count + " OFFSET " + Math.max(start - 1, 0);
    }
}
