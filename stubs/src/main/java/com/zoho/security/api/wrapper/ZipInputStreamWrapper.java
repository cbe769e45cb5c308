// Stand-in for the maker's security framework: reads a zip's entries with the checks of a secure zip
// reader. An entry whose name is absolute or leaves its folder (e.g. "../x") is refused, and so is an
// archive whose entries hold more than ZIP_MAX_UNCOMPRESSED_SIZE bytes in all (setting, default 100 MB).
// Both refusals are IOExceptions that are not ZipExceptions, so the whole archive is refused.
package com.zoho.security.api.wrapper;

import com.zoho.conf.Configuration;
import com.zoho.security.validator.zip.ZSecZipEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipInputStreamWrapper {

    private final ZipInputStream in;
    private final long maxSize = Long.parseLong(Configuration.getString("ZIP_MAX_UNCOMPRESSED_SIZE", "104857600"));
    private long size;

    public ZipInputStreamWrapper(InputStream in) {
        this.in = new ZipInputStream(in);
    }

    /** The next entry, or null at the end; a ZipException for a malformed entry. */
    public ZSecZipEntry getNextEntry() throws IOException {
        ZipEntry entry = in.getNextEntry();
        if (entry == null) {
            return null;
        }
        String name = entry.getName().replace('\\', '/');
        int depth = 0;
        for (String part : name.split("/")) {
            if (part.equals("..")) {
                depth--;
            } else if (!part.isEmpty() && !part.equals(".")) {
                depth++;
            }
            if (depth < 0) {
                break;
            }
        }
        if (depth < 0 || name.startsWith("/") || name.matches("[A-Za-z]:.*")) {
            throw new IOException("Zip entry name leaves its folder: " + entry.getName());
        }
        return new ZSecZipEntry(entry.getName());
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n = in.read(buffer, offset, length);
        if (n > 0 && (size += n) > maxSize) {
            throw new IOException("Zip holds more than " + maxSize + " uncompressed bytes");
        }
        return n;
    }

    public void close() throws IOException {
        in.close();
    }
}
