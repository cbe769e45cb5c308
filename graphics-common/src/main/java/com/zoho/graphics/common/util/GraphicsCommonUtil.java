/*
 * Small static helpers: a configuration flag check, word capitalisation across a delimiter,
 * human-readable byte sizes, and a SHA-256 hex checksum of a buffered stream.
 */
package com.zoho.graphics.common.util;

import com.zoho.components.server.util.IOUtil;
import com.zoho.conf.Configuration;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GraphicsCommonUtil {

    public static Logger logger = Logger.getLogger(GraphicsCommonUtil.class.getName());

    public static boolean isHazelCastConfigured() {
        return Configuration.getBoolean("IsHazelCastConfigured", "false");
    }

    /**
     * The delimiter is a regular expression passed to split. Each non-empty piece gets an
     * upper-case first letter and a lower-case rest, and the pieces are joined with no separator,
     * so "hello_WORLD" with "_" gives "HelloWorld". Null input returns null.
     */
    public static String capitalizeTheFirstLetter(String value, String delimiter) {
        String className = "";
        if(value == null) {
            return value;
        }
        String[] words = value.split(delimiter);
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            className = className + word.substring(0, 1).toUpperCase() +
                    word.substring(1).toLowerCase();
        }
        return className;
    }

    /**
     * Picks the largest unit not above the value, using powers of 1024, and formats it with two
     * decimals; for example, 1536 gives "1.50 KB" and 1023 gives "1023 B". TB uses long factors
     * because 1024 to the fourth power does not fit in an int.
     */
    public static String formatBytes(long bytes) {
        long KB = 1024, MB = 1024 * 1024, GB = 1024 * 1024 * 1024, TB = 1024L * 1024L * 1024L * 1024L;

        if (bytes < KB) {
            return bytes + " B";
        } else if (bytes < MB) {
            return String.format("%.2f KB", bytes / (double) KB);
        } else if (bytes < GB) {
            return String.format("%.2f MB", bytes / (double) MB);
        } else if (bytes < TB) {
            return String.format("%.2f GB", bytes / (double) GB);
        } else {
            return String.format("%.2f TB", bytes / (double) TB);
        }
    }
    
    public static String createSHA256CheckSum(BufferedInputStream bis, boolean closeStream) {
        MessageDigest complete = null;
        logger.log(Level.INFO,"create-SHA-256-CheckSum called:");
        try{
            byte[] buffer = new byte[4096];
            int numRead;
            complete = MessageDigest.getInstance("SHA-256");
            // Marking with Integer.MAX_VALUE lets reset return to the start after the whole stream
            // is read, so a caller that keeps the stream open can read the same bytes again.
            bis.mark(Integer.MAX_VALUE);
            do {
                numRead = bis.read(buffer);
                if (numRead > 0) {
                    complete.update(buffer, 0, numRead);
                }
            } while (numRead != -1);
            bis.reset();
        } catch (NoSuchAlgorithmException e) {
            logger.log(Level.SEVERE, "Exception NoSuchAlgorithm Exist: {0} ", new Object[] { IOUtil.getExceptionAsString(e) });
            return null;
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Exception while generating checksum: {0} ", new Object[] { IOUtil.getExceptionAsString(e) });
            return null;
        } finally {
            try {
                if (closeStream) {
                    bis.close();
                }
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Exception while close inputStream checksum :: {0}", new Object[] { IOUtil.getExceptionAsString(e) });
            }
        }
        // This point is reached only when hashing succeeded, because both failure paths return
        // null. Each digest byte becomes two lower-case hex digits, giving a 64-character string.
        byte[] fssHash;
        fssHash = complete.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : fssHash) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
