package com.zoho.graphics.collaboration;

/**
 * Product hooks around collaboration deltas: the class named by the setting DELTA_HOOKS_CLASS
 * (public no-argument constructor), else DefaultDeltaHook. The library calls no method on it.
 */
public interface DeltaHook {
}
