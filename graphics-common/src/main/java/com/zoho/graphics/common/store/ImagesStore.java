/*
 * Store contract for image resources. It adds reads and writes of images by id and extension, a
 * read from a given DFS block, and a copy between owners and documents that returns a map
 * describing the copy.
 */
package com.zoho.graphics.common.store;

import com.zoho.graphics.common.vo.UserInfo;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Map;

public interface ImagesStore extends Store {


    public InputStream readImage( UserInfo userInfo, Long imageId, String encryptionKey, String extension) throws Exception;
    public InputStream readFromDFS(Long imageId, String blockId, String extension) throws Exception;
    public long writeImage(Long imageId, String extension, InputStream is, String encryptionKey) throws Exception;
    /**
     * The only write here that takes a user, a base path and a writeDirectly flag instead of an
     * encryption key.
     */
    public long writeImage(UserInfo userInfo, Long imageId, String basePath, String extension,  BufferedInputStream is, boolean writeDirectly) throws Exception;
    public Map copyImage(String srcOwnerId, Long srcDocId, Long srcResourceId, String srcBlockId, String srcPath, int srcEncryptionStatus, String parentDfsResourceId, String ownerId, Long docId, String filePath, int destEncryptionStatus, String destUniqueKey, Long destResourceId) throws Exception;
}
