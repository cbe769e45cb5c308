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
	public static final int NOT_ENCRYPTED = 0;
	public static final int FILE_ENCRYPTED = 1;


	public InputStream read(Long drcId, String resourceId, String format) throws Exception;
	
	public InputStream read(Long drcId, String resourceId, String version, String format) throws Exception;
	
	public InputStream read(Long drcId, String resourceId, String version, String format, int encryption) throws Exception;
	
	public long write(Long drcId, String resourceId, InputStream in, String format) throws Exception;

	
	public long write(Long drcId, String resourceId, InputStream in, String format, boolean generateFileId) throws Exception;
	
	public long write(Long drcId, String resourceId, String version, InputStream in, String format, boolean generateFileId) throws Exception;
	
	public long write(Long drcId, String resourceId, String version, InputStream in, String format) throws Exception;

	public void delete(Long drcId, String resourceId) throws Exception;
	
	public void delete(Long drcId, String resourceId, String version) throws Exception;

	void deleteResource(Long resourceId, boolean onDemandDelete) throws Exception;

	void deleteResource(Long resourceId) throws Exception;

	void deleteResources() throws Exception;

	public void deleteAllResources() throws Exception;

	void delete(List<Long> resourceIdList) throws Exception;

	public void write(Long resourceId, String resourceName, String resourceType, Message data, String version)
			throws Exception;

	public void write(Long resourceId, String resourceName, Message data, String resourceType) throws Exception;

	public void write(Long resourceId, String resourceName, byte[] data, String resourcetype) throws Exception;
	
	public void write(Long resourceId, String resourceName, String version, byte[] data, String resourcetype) throws Exception;

	@Deprecated
	public void writeBigFile(Long resourceId, String resourceName, byte[] data, String resourcetype) throws Exception;
	
	@Deprecated
	public void writeBigFile(Long resourceId, String resourceName, String version, byte[] data, String resourcetype) throws Exception;
	
	public InputStream readBigFile(Long resourceId, String resourceName, String resourcetype) throws Exception;
	
	public InputStream readBigFile(Long resourceId, String resourceName, String version, String resourcetype) throws Exception;
	
	@Deprecated
	public long writeBigFile(Long resourceId, String resourceName, InputStream in, String format) throws Exception;
	
	
	public String getUniqueKey(Long resourceId) throws Exception;

	Map<String, Map<Long, WriteInfo>> overWriteAtomicContent(UserInfo userInfo, 
			Map<String, List<DFSContentMap>> unqResIdVsContentDetails, 
			String version) throws Exception;
	
	Map<Long, WriteInfo> writeAtomicContent(UserInfo userInfo, String resourceName,
			List<DFSContentMap> dfsContentMaps, String resourceType) throws Exception;
	
	public void writeAtomicContentForNewMsg(UserInfo userInfo, HashMap messageMap, Long docID) throws Exception;
			
	void writeAtomicMessages(UserInfo userInfo, Long[] docIds, Map<Long, Message> resData, Long tabId) throws Exception;

	void writeAtomicMessages(UserInfo userInfo, Long[] docIds, Map<Long, Message> resData, Long tabId,  String version) throws Exception;
			
	public void writeAtomicFiles(UserInfo userInfo, String resourceName, String resourceType,
			Map<String, Long> oldVsNewResourceIds, Map<String, InputStream> oldResIdVsCorrespondingInputStreams,Long uniqueDocId)
					throws Exception;
	
	public GraphicsFileInfo getFileInfo(Long resourceId,String resourceName,String resourceType) throws Exception;

	public OutputStream getOutputStream(Long docId, String resourceId, String resourceType, String version, boolean writeDataInversion) throws Exception;
	
	public void updateDFSInfos() throws Exception;
	public void updateDFSInfos(String zgidResourceId) throws Exception;
	public void returnDFSClient();
	
	public Map copyFile(String fromStore, Long sourceUniqueDocId, Long sourceResId, String sourceResname, String sourceKey, String sourceResType, int sourceEncryption,  
					 String toStore, String resName, Long targetUniqueDocId, String targetKey, int targetEncryption, String targetFormat,String targetVersion, Long drcID ) throws Exception;
	public long getFileSize(Long msgIndex, String zgid, String resName,String resType,String version,String columnName,String tableName)throws Exception;
	
	public long getFileSize(Long msgIndex, String zgid, String resName,String resType,String version,String columnName,String tableName,Row oldRow)throws Exception;

	
}
