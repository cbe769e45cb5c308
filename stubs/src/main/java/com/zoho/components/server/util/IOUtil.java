// Stand-in for the maker's server utilities: an exception's stack trace as text.
package com.zoho.components.server.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class IOUtil {

    public static String getExceptionAsString(Throwable t) {
        StringWriter text = new StringWriter();
        t.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
