// Stand-in for the maker's query constants: the comparators the code uses.
package com.adventnet.ds.query;

public interface QueryConstants {

    int EQUAL = 0;
    int IN = 8;
}
