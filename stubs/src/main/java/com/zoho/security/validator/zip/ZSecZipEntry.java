// Stand-in for the maker's security framework: a zip entry that passed the checks of ZipInputStreamWrapper.
package com.zoho.security.validator.zip;

public class ZSecZipEntry {

    private final String name;

    public ZSecZipEntry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
