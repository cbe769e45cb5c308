/*
 * Checks that initializing and starting the HBase service does nothing while IS_HBASE_ENABLED
 * keeps its shipped value. Once the setting is true, the same calls set four system properties
 * derived from server.home and start the mail library under the given service name. The setting
 * and the properties are restored in finally so that later tests see the original state.
 */
package com.zoho.graphics.common.service;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.conf.ZdcmTestSettings;
import com.zoho.graphics.common.server.GraphicsStartupListener;
import com.zoho.mail.client.service.LibraryServiceImpl;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J24: the mail library (HBase access) starts only when IS_HBASE_ENABLED (false in the shipped settings). */
class HBaseServiceJobTest {

    /**
     * The properties that the enabled start sets, in the order the assertion lists their expected
     * values.
     */
    private static final String[] KEYS = { "server.dir", "zmlib.use.jcl", "service.private.key.dir", "zmservice.resourcepath" };

    @BeforeAll
    static void start() {
        new GraphicsStartupListener().contextInitialized(null);
    }

    @Test
    void mailLibraryStartsOnlyWhenHBaseIsEnabled() throws Exception {
        String home = System.getProperty("server.home");
        HBaseServiceUtil.initHBaseServiceConstants(home);
        HBaseServiceUtil.startHBaseService("GraphicsHBase");
        assertNull(System.getProperty("zmservice.resourcepath"));
        assertNull(LibraryServiceImpl.getInstance().getServiceName());

        // set returns the previous value, which the finally puts back.
        String old = ZdcmTestSettings.set("IS_HBASE_ENABLED", "true");
        try {
            HBaseServiceUtil.initHBaseServiceConstants(home);
            HBaseServiceUtil.startHBaseService("GraphicsHBase");
            // For example, server.home /srv gives /srv, "true", /srv/conf/mail and /srv/conf/mail.
            assertEquals(List.of(home, "true", home + "/conf/mail", home + "/conf/mail"), Stream.of(KEYS).map(System::getProperty).toList());
            assertEquals("GraphicsHBase", LibraryServiceImpl.getInstance().getServiceName());
        } finally {
            ZdcmTestSettings.set("IS_HBASE_ENABLED", old);
            Stream.of(KEYS).forEach(System::clearProperty);
        }
    }
}
