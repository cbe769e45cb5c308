// Stand-in for the maker's mail library service (used for HBase access): records the service it was
// started with.
package com.zoho.mail.client.service;

public class LibraryServiceImpl {

    private static final LibraryServiceImpl INSTANCE = new LibraryServiceImpl();
    private volatile String serviceName;

    public static LibraryServiceImpl getInstance() {
        return INSTANCE;
    }

    public void start(String serviceName) throws Exception {
        this.serviceName = serviceName;
    }

    /** The service it was started with, or null. */
    public String getServiceName() {
        return serviceName;
    }
}
