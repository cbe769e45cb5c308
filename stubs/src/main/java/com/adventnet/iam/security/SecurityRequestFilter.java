// Stand-in for the maker's security framework: the filter (registered in web.xml) that wraps each HTTP
// request in a SecurityRequestWrapper and binds it to the serving thread for SecurityUtil.getCurrentRequest.
package com.adventnet.iam.security;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class SecurityRequestFilter implements Filter {

    @Override
    public void init(FilterConfig config) {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        if (!(request instanceof HttpServletRequest)) {
            chain.doFilter(request, response);
            return;
        }
        SecurityRequestWrapper wrapper = SecurityRequestWrapper.getInstance((HttpServletRequest) request);
        HttpServletRequest previous = SecurityUtil.CURRENT_REQUEST.get();
        SecurityUtil.CURRENT_REQUEST.set(wrapper);
        try {
            chain.doFilter(wrapper, response);
        } finally {
            SecurityUtil.CURRENT_REQUEST.set(previous);
        }
    }

    @Override
    public void destroy() {
    }
}
