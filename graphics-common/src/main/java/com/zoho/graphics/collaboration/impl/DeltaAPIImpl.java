package com.zoho.graphics.collaboration.impl;

import com.zoho.graphics.collaboration.DeltaAPI;

/**
 * The library's DeltaAPI (CommonAPILookUp.getDeltaAPI). No method of it is called in the library.
 */
public class DeltaAPIImpl implements DeltaAPI {

    /**
     * The serialize flag is accepted but not kept.
     */
    public DeltaAPIImpl(boolean serialize) {
    }
}
