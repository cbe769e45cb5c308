// Stand-in for the maker's static persistence entry: an empty DataObject.
package com.adventnet.persistence;

public class DataAccess {

    public static DataObject constructDataObject() {
        return new DataObject();
    }
}
