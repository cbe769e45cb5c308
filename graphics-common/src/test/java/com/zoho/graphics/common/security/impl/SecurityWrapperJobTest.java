/*
 * Checks the security wrapper that the settings select after startup. Its service signature must
 * match one made directly by SecurityUtil.sign. Its MDM token must come from the header of the
 * request being filtered on the current thread, and it is null when no request is running. A JDK
 * dynamic proxy stands in for the servlet request, and only its header lookups return values.
 */
package com.zoho.graphics.common.security.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.iam.security.SecurityRequestFilter;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.graphics.common.auth.internal.AuthSettings;
import com.zoho.graphics.common.security.SecurityWrapperAPI;
import com.zoho.graphics.common.server.GraphicsStartupListener;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J22: the security wrapper named by SecurityWrapper_Class: service signature and the current request's MDM token. */
class SecurityWrapperJobTest {

    @BeforeAll
    static void start() {
        new GraphicsStartupListener().contextInitialized(null);
    }

    /**
     * Runs getMdmToken inside the filter chain, while the filter has the request in hand on this
     * thread. The one-element array carries the token out of the lambda.
     */
    private static String tokenDuringRequest(SecurityWrapperAPI wrapper, Map<String, String> headers) throws Exception {
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(SecurityWrapperJobTest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> "getHeader".equals(m.getName()) ? headers.get(a[0]) : null);
        String[] token = new String[1];
        new SecurityRequestFilter().doFilter(request, null, (req, res) -> {
            try {
                token[0] = wrapper.getMdmToken();
            } catch (Exception e) {
                // The chain's doFilter may only throw IOException or ServletException, so any
                // other failure from the wrapper is wrapped.
                throw new ServletException(e);
            }
        });
        return token[0];
    }

    @Test
    void serviceSignatureAndMdmTokenOfTheCurrentRequest() throws Exception {
        SecurityWrapperAPI wrapper = AuthSettings.getSecurityWrapper();
        assertTrue(wrapper instanceof GraphicsSecurityWrapperImpl);
        String expected, signature; // a signature carries its time: compare those made within one millisecond
        // The wrapper's signature is taken between two direct signatures. It is compared only once
        // the direct signatures before and after it agree, and any pair that straddles a tick is
        // retried.
        do {
            expected = SecurityUtil.sign();
            signature = wrapper.getServiceSignature();
        } while (!expected.equals(SecurityUtil.sign()));
        assertEquals(expected, signature);
        assertEquals("mdm-123", tokenDuringRequest(wrapper, Map.of("X-MDM-Token", "mdm-123")));
        // With no X-MDM-Token header the token is null even though a request is being filtered.
        assertNull(tokenDuringRequest(wrapper, Map.of()));
        assertNull(wrapper.getMdmToken()); // no request on this thread
    }
}
