// Stand-in for the maker's security framework: the wrapper of an HTTP request, with the request's
// Content-Security-Policy nonce (random, one per request).
package com.adventnet.iam.security;

import java.security.SecureRandom;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class SecurityRequestWrapper extends HttpServletRequestWrapper {

    private static final String NONCE_ATTRIBUTE = SecurityRequestWrapper.class.getName() + ".cspNonce";
    private static final SecureRandom RANDOM = new SecureRandom();

    private SecurityRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    public static SecurityRequestWrapper getInstance(HttpServletRequest request) {
        return request instanceof SecurityRequestWrapper ? (SecurityRequestWrapper) request : new SecurityRequestWrapper(request);
    }

    public String getCSPNonce() {
        String nonce = (String) getAttribute(NONCE_ATTRIBUTE);
        if (nonce == null) {
            byte[] bytes = new byte[16];
            RANDOM.nextBytes(bytes);
            nonce = Base64.getEncoder().encodeToString(bytes);
            setAttribute(NONCE_ATTRIBUTE, nonce);
        }
        return nonce;
    }
}
