/*
 * Contract for writing byte content keyed by resource id as a batch, and reading one resource
 * back, each with an encryption key.
 */
package com.zoho.graphics.common.store;

import com.zoho.graphics.common.vo.UserInfo;

import java.util.Map;

public interface DBFileStore
{
	public void write(UserInfo userInfo, Map<Long, byte[]> contentMap, String encryptionKey) throws Exception;

	public byte[] read(UserInfo userInfo, Long resourceId, String encryptionKey) throws Exception;
}
