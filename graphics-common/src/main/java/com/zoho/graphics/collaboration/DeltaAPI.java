package com.zoho.graphics.collaboration;

/**
 * Collaboration delta API, handed out by CommonAPILookUp.getDeltaAPI(serialize).
 * The library calls no method on it.
 */
public interface DeltaAPI {
}
