package com.zoho.graphics.collaboration;

/**
 * Backup of collaboration deltas (bean "DeltaBackupAPI", implemented by the product).
 * The library only looks it up and calls no method on it.
 */
public interface DeltaBackupAPI {
}
