package com.zoho.graphics.collaboration;

/**
 * The DeltaHook used when the product names none (DELTA_HOOKS_CLASS unset): it adds nothing.
 */
public class DefaultDeltaHook implements DeltaHook {
}
