package com.zoho.graphics.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.graphics.common.server.GraphicsStartupListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J1: the settings of the server home load, and are found under new and old names. */
class ConfigurationJobTest {

    @BeforeAll
    static void start() {
        new GraphicsStartupListener().contextInitialized(null);
    }

    @Test
    void settingsLoadAndResolveOldNames() {
        // These values come from the server home configuration, loaded by the listener in start().
        assertEquals("GraphicsService", ConfigurationUtil.getProperty("PEServiceId"));
        assertEquals("en", ConfigurationUtil.getProperty("RebrandLangCode"));
        // only the old name DFS_ServicePath is set: the lookup file maps DFS_SERVICE_NAME to it
        assertEquals("show", ConfigurationUtil.getProperty("DFS_SERVICE_NAME"));
        // An unknown setting gives null.
        assertNull(ConfigurationUtil.getProperty("NO_SUCH_SETTING", false));
        assertTrue(GraphicsCommonUtil.isHazelCastConfigured());
    }

    @Test
    void namesColumnsAndChecksumsStreams() {
        // QueryUtil names the enum of an INTEGER column from the words of its name
        assertEquals("FileType", GraphicsCommonUtil.capitalizeTheFirstLetter("_FILE__TYPE", "_"));
        // An empty name gives an empty result.
        assertEquals("", GraphicsCommonUtil.capitalizeTheFirstLetter("", "_"));
        // The stream supplies two bytes and then throws on the next read.
        InputStream broken = new SequenceInputStream(new ByteArrayInputStream(new byte[] {1, 2}), new InputStream() {
            @Override public int read() throws IOException { throw new IOException("disk gone"); }
        });
        // A read failure partway through makes the checksum null instead of propagating the
        // IOException.
        assertNull(GraphicsCommonUtil.createSHA256CheckSum(new BufferedInputStream(broken), true));
    }
}
