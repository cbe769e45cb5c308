/*
 * Declares the contract for storing resource content keyed by a resource id, an optional file type
 * and a file extension, with an encryption key passed on each call. The overloads differ in the
 * payload (stream, protobuf Message, byte array) and in whether a file type or a stream-closing
 * choice is given. Beyond single reads, writes and deletes, it declares batch "atomic" writes that
 * take maps of contents, file info and size lookups, a copy between owners and documents, and
 * hooks that refresh DFS info and give back a DFS client.
 */
package com.zoho.graphics.common.store;

import com.adventnet.persistence.Row;
import com.show.protobuf.Message;
import com.zoho.graphics.common.store.dfs.WriteInfo;
import com.zoho.graphics.common.vo.UserInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface Store
{
	/**
	 * Named int codes telling unencrypted content apart from file-encrypted content.
	 */
	public static final int NOT_ENCRYPTED = 0;
	public static final int FILE_ENCRYPTED = 1;


	public InputStream read(Long resourceId, String fileExtn, String encryptionKey) throws Exception;
	
	public InputStream read(Long resourceId, String fileType, String fileExtn, String encryptionKey) throws Exception;
	
	/**
	 * Same lookup as the four-argument read, plus an int offset argument.
	 */
	public InputStream read(Long resourceId, String fileType, String fileExtn, String encryptionKey, int offset) throws Exception;
	
	/**
	 * Stream writes return a long, while the Message and byte-array writes below return nothing.
	 */
	public long write(Long resourceId, String fileExtn, InputStream is, String encryptionKey) throws Exception;

	
	/**
	 * closeStream lets the caller choose whether the given stream is closed; the overloads without
	 * it leave that choice to the implementation.
	 */
	public long write(Long resourceId, String fileExtn, InputStream is, String encryptionKey, boolean closeStream) throws Exception;
	
	public long write(Long resourceId, String fileType, String fileExtn, InputStream is, String encryptionKey, boolean closeStream) throws Exception;
	
	public long write(Long resourceId, String fileType, String fileExtn, InputStream is, String encryptionKey) throws Exception;

	public void delete(Long resourceId, String fileExtn) throws Exception;
	
	public void delete(Long resourceId, String fileType, String fileExtn) throws Exception;

	/**
	 * onDemandDelete is the only difference from the single-argument deleteResource below.
	 */
	void deleteResource(Long resourceId, boolean onDemandDelete) throws Exception;

	void deleteResource(Long resourceId) throws Exception;

	void deleteResources() throws Exception;

	public void deleteAllResources() throws Exception;

	void delete(List<Long> resourceIdList) throws Exception;

	public void write(Long resourceId, String fileType, String fileExtn, Message message, String encryptionKey)
			throws Exception;

	public void write(Long resourceId, String fileExtn, Message message, String encryptionKey) throws Exception;

	public void write(Long resourceId, String fileExtn, byte[] data, String encryptionKey) throws Exception;
	
	public void write(Long resourceId, String fileType, String fileExtn, byte[] data, String encryptionKey) throws Exception;

	/**
	 * Deprecated byte-array and stream forms of writeBigFile; the matching readBigFile methods are
	 * not deprecated.
	 */
	@Deprecated
	public void writeBigFile(Long resourceId, String fileExtn, byte[] data, String encryptionKey) throws Exception;
	
	@Deprecated
	public void writeBigFile(Long resourceId, String fileType, String fileExtn, byte[] data, String encryptionKey) throws Exception;
	
	public InputStream readBigFile(Long resourceId, String fileExtn, String encryptionKey) throws Exception;
	
	public InputStream readBigFile(Long resourceId, String fileType, String fileExtn, String encryptionKey) throws Exception;
	
	@Deprecated
	public long writeBigFile(Long resourceId, String fileExtn, InputStream is, String encryptionKey) throws Exception;
	
	
	public String getUniqueKey(Long resourceId) throws Exception;

	/**
	 * Input is grouped by a String key, each key holding a list of DFSContentMap; the result keeps
	 * the same String grouping, with a WriteInfo per Long id.
	 */
	Map<String, Map<Long, WriteInfo>> overWriteAtomicContent(UserInfo userInfo, 
			Map<String, List<DFSContentMap>> unqResIdVsContentDetails, 
			String encryptionKey) throws Exception;
	
	Map<Long, WriteInfo> writeAtomicContent(UserInfo userInfo, String existingBlockId,
			List<DFSContentMap> dfsContentMaps, String encryptionKey) throws Exception;
	
	public void writeAtomicContentForNewMsg(UserInfo userInfo, HashMap messageMap, Long docID) throws Exception;
			
	/**
	 * The encryption key is a Long here, unlike the String keys taken by the single-resource
	 * methods.
	 */
	void writeAtomicMessages(UserInfo userInfo, Long[] docIds, Map<Long, Message> resData, Long encryptionKey) throws Exception;

	void writeAtomicMessages(UserInfo userInfo, Long[] docIds, Map<Long, Message> resData, Long encryptionKey,  String fileType) throws Exception;
			
	/**
	 * Both maps are keyed by String, so a stream and its new resource id are paired through a
	 * shared key.
	 */
	public void writeAtomicFiles(UserInfo userInfo, String fileType, String fileExtn,
			Map<String, Long> oldVsNewResourceIds, Map<String, InputStream> oldResIdVsCorrespondingInputStreams,Long uniqueDocId)
					throws Exception;
	
	public GraphicsFileInfo getFileInfo(Long resourceId,String fileType,String fileExtn) throws Exception;

	/**
	 * isForceOverwrite is passed along with the usual id, type, extension and key.
	 */
	public OutputStream getOutputStream(Long resourceId, String fileType, String fileExtn, String encryptionKey, boolean isForceOverwrite) throws Exception;
	
	public void updateDFSInfos() throws Exception;
	public void updateDFSInfos(String fileExtn) throws Exception;
	public void returnDFSClient();
	
	/**
	 * Takes every source and destination detail explicitly (owner, document, ids, path, encryption
	 * status and key) and returns an untyped Map.
	 */
	public Map copyFile(String srcOwnerId, Long srcDocId, Long srcResourceId, String srcBlockId, String srcPath, String srcEncryptKey, int srcEncryptionStatus,  
					 String srcDfsResourceId, String destOwnerId, Long destDocId, String destFilePath, int destEncryptionStatus, String destEncryptKey,String destUniqueKey, Long destResourceId ) throws Exception;
	public long getFileSize(Long resourceId, String fileType, String fileExtn,String encryptionKey,String blockId,String dfsResourceId,String path)throws Exception;
	
	/**
	 * Same as the previous getFileSize, plus an already-fetched unique-key Row.
	 */
	public long getFileSize(Long resourceId, String fileType, String fileExtn,String encryptionKey,String blockId,String dfsResourceId,String path,Row uniqueKeyRow)throws Exception;

	
}
