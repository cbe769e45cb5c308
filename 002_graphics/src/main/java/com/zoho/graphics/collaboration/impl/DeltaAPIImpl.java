package com.zoho.graphics.collaboration.impl;

import com.zoho.graphics.collaboration.DeltaAPI;

/**
 * The library's DeltaAPI (CommonAPILookUp.getDeltaAPI), keeping the caller's serialize flag.
 * No method of it is called in the library.
 */
public class DeltaAPIImpl implements DeltaAPI {

    private final boolean serialize;

    public DeltaAPIImpl(boolean serialize) {
        this.serialize = serialize;
    }
}
