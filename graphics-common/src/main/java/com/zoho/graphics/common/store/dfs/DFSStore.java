/*
 * Stores and reads per-resource files in a distributed file system while keeping a database store
 * table in step with where each file lives. Each read or write resolves a DFSFileInfo from the
 * in-memory resource map, or builds a new one, and takes a pooled DFSClient. A write then opens a
 * stream through either the path-based write API or the resource-based API, wraps it for
 * encryption when needed, and records the returned block id, DFS resource id, sub path and
 * encrypted size. Batch writes run as atomic start/end/rollback sequences per block, with retries,
 * then update store rows and may remove files left under an older sub path. Clients taken for one
 * operation go back to the pool in finally blocks, but getOutputStream keeps its client in
 * dfsClientVO until returnDFSClient is called.
 */
package com.zoho.graphics.common.store.dfs;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.dfs.ClientType;
import com.adventnet.dfs.DFSClient;
import com.adventnet.dfs.DFSClientPool;
import com.adventnet.dfs.DFSException;
import com.adventnet.dfs.DFSIOException;
import com.adventnet.dfs.FileInfo;
import com.adventnet.dfs.FileResourceInfo;
import com.adventnet.dfs.WriteResponse;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.show.protobuf.Message;
import com.zoho.components.server.util.IOUtil;
import com.zoho.conf.Configuration;
import com.zoho.ear.common.util.EARException;
import com.zoho.ear.fileencryptagent.FileEncryptAgent;
import com.zoho.graphics.common.auth.StoreCacheValidation;
import com.zoho.graphics.common.cache.api.SASCacheAPI;
import com.zoho.graphics.common.exception.CommonErrorCode;
import com.zoho.graphics.common.exception.GraphicsSecurityException;
import com.zoho.graphics.common.lookup.CommonAPILookUp;
import com.zoho.graphics.common.store.DFSContentMap;
import com.zoho.graphics.common.store.DefaultStore;
import com.zoho.graphics.common.store.GraphicsFileInfo;
import com.zoho.graphics.common.store.StoreCacheUtil;
import com.zoho.graphics.common.store.StoreLookUp;
import com.zoho.graphics.common.store.StoreUtil;
import com.zoho.graphics.common.util.IOStreamUtils;
import com.zoho.graphics.common.util.ProtoValidationUtil;
import com.zoho.graphics.common.vo.UserInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hadoop.dfs.FailedDeletionInfo;
import org.json.JSONObject;

/**
 * Much of the state used here comes from DefaultStore: ownerInfo, docId, storeTable, tableName,
 * columnName, data, map, storeType, hasFileSize, useGzip and isDataFromCache. The in-memory map
 * from resource id to file infos is the source for lookups, deletes and batch path grouping.
 */
public class DFSStore extends DefaultStore{
	static Logger logger = Logger.getLogger(DFSStore.class.getName());
	/**
	 * Passed with the doTrim flag to WrappedInputStream whenever a read starts at an offset.
	 */
	private static final int TRIM_LEN = 16;
	/**
	 * Cached by createFileInfo after the first lookup so later new files reuse it without another
	 * query. A null result is not cached, so the lookup runs again on the next new file.
	 */
	private String latestBlockId = null;
	private static final String FILE_BLOCK_ID_MAP = "fileBlockIdMap";
	private static final String FILE_INFO_MAP = "fileInfoMap";
	/**
	 * deleteBatch sends at most this many paths to one deleteFiles call.
	 */
	private static final int DELETE_FILE_BATCH_SIZE = 100;
	/**
	 * Milliseconds slept before the first re-read in getFileInfoMap and between its retries. The
	 * default is 500.
	 */
	private static Integer file_already_available_thread_sleep_time = Configuration.getInteger("DFS_FILE_ALREADY_AVAILABLE_THREAD_SLEEP_TIME", 500);
	/**
	 * Bounds the re-reads in getFileInfoMap and the retries in writeAtomicContent. The default is
	 * 3.
	 */
	private static Integer maxRetryCount = Configuration.getInteger("DFS_FILE_ALREADY_AVAILABLE_MAX_RETRY_COUNT", 3);
	/**
	 * Used by initializeOutputStreamToWrite as the resource id for an overwrite when a file
	 * already has a block id but no stored DFS resource id.
	 */
	private static final String DUMMY_DFS_RESOURCE_ID = "000pj3y3vxtj8e4mh4q0698jxp";
	/**
	 * Chooses the resource-based write API and makes getDFSResponse read the client's
	 * WriteResponse. init sets it, and initializeOutputStreamToWrite can turn it on for good once
	 * any file it writes already carries a DFS resource id.
	 */
	private boolean isNewDFSResourceWrite = false;
	private boolean isNewParitionWriteEnabled = false;
	/**
	 * The only slot linking getOutputStream to updateDFSInfos and returnDFSClient. A second
	 * getOutputStream call replaces the first pair.
	 */
	private DFSClientVO dfsClientVO = null;

	/**
	 * Wraps the single id in an array and runs the full docId-aware init, which also sets the
	 * write-flow flags.
	 */
	public void init(UserInfo ownerInfo, Long docId, Long resourceId, int storeType) throws Exception {
		init(ownerInfo, docId, new Long[]{resourceId}, storeType);
	}

	@Override
	public void init(UserInfo ownerInfo, Long docId, Long[] resourceIds, int storeType) throws Exception {
		// The guard makes repeated init calls no-ops, so the flags keep the values computed on the
		// first call.
		if (!initialized) {
			super.init(ownerInfo, docId, resourceIds, storeType);
			// contains() is a substring test on the configured text. For example, with
			// "A_STORE,B_STORE" configured and storeTable "B_STORE", the old write flow is forced
			// even if partition writes are enabled.
			String newWriteDisabledStore = Configuration.getString("DFS_NEW_WRITE_DISABLED_TABLES", "");
			isNewParitionWriteEnabled = StoreUtil.isIsNewDfsWriteFlowEnabled(ownerInfo.getResourceSpace());
			// The resource flow is on when partition writing is enabled for the owner's resource
			// space, or when DFS_RESOURCE_WRITE_ENABLED is true. The next line can still turn it
			// off for listed tables.
			isNewDFSResourceWrite = isNewParitionWriteEnabled || Configuration.getBoolean("DFS_RESOURCE_WRITE_ENABLED", "false");
			isNewDFSResourceWrite = isNewDFSResourceWrite && !newWriteDisabledStore.contains(storeTable); 
		}
	}

	public void init(UserInfo ownerInfo, Long resourceId, int storeType) throws Exception {
		init(ownerInfo, new Long[]{resourceId}, storeType);
	}

	@Override
	public void init(UserInfo ownerInfo, Long[] resourceIds, int storeType) throws Exception {
		if (!initialized) {
			super.init(ownerInfo, resourceIds, storeType);
		}
	}
	
	@Override
	public InputStream read(Long resourceId, String fileExtn, String encryptionKey) throws Exception {
		return (read(resourceId, null, fileExtn, encryptionKey));
	}

	@Override
	public InputStream read(Long resourceId, String fileType, String fileExtn, String encryptionKey) throws Exception {
		DFSFileInfo info = getFileInfo(resourceId, fileType, fileExtn);
		if (info == null) {
			logger.log(Level.SEVERE,"GraphicsFileInfo null in DFS read() resourceId {0} fileType {1} in fileExtn {2} ", new String[] {resourceId.toString(), fileType, fileExtn});
			return null;
		}
		return (read(resourceId, info, encryptionKey, -1));
	}

	@Override
	public InputStream read(Long resourceId, String fileType, String fileExtn, String encryptionKey, int offset) throws Exception {

		DFSFileInfo info = getFileInfo(resourceId, fileType, fileExtn);
		if (info == null) {
			logger.log(Level.INFO,"GraphicsFileInfo null in DFS read() resourceId {0} fileType {1} in fileExtn {2} offset {3}", new String[] {resourceId.toString(), fileType, fileExtn, String.valueOf(offset)});
			return null;
		}
		return (read(resourceId, info, encryptionKey, offset));
	}

	@Override
	public InputStream readBigFile(Long resourceId, String fileExtn,String encryptionKey) throws Exception {
		return (readBigFile(resourceId, null, fileExtn, encryptionKey));
	}

	@Override
	public InputStream readBigFile(Long resourceId, String fileType, String fileExtn, String encryptionKey) throws Exception {
		DFSFileInfo info = getFileInfo(resourceId, fileType, fileExtn);
		if (info == null) {
			logger.log(Level.SEVERE,"Content null in DFS readBigFile resourceId {0} fileType {1} in fileExtn {2} ", new String[] {resourceId.toString(), fileType, fileExtn});
			return null;
		}
		return (read(resourceId, info, encryptionKey, -1));
	}

	/**
	 * A del time of -1 counts as live. Any value of zero or more returns null without contacting
	 * DFS.
	 */
	private InputStream read(Long resourceId, DFSFileInfo info, String encryptionKey, int offset) throws Exception {
		if(info.getDelTime() > -1) {
			return null;
		}
		// Reads from the owner's DFS space using the block id, path and encryption status stored
		// on the info.
		return (read(ownerInfo.getDFSOwnerSpace(), docId, resourceId, info.getBlockId(), info.getPath(), info.getEncryptionStatus(), encryptionKey, info, offset));
	}

	@Override
	public long write(Long resourceId, String fileExtn, InputStream is, String encryptionKey) throws Exception {
		return (write(resourceId, null, fileExtn, is, encryptionKey));
	}

	@Override
	public long write(Long resourceId, String fileExtn, InputStream is, String encryptionKey, boolean closeStream) throws Exception {
		return (write(resourceId, null, fileExtn, is, encryptionKey, closeStream));
	}

	@Override
	public long write(Long resourceId, String fileType, String fileExtn, InputStream is, String encryptionKey) throws Exception {
		return (write(resourceId, fileType, fileExtn, is, encryptionKey, true));
	}

	@Override
	public long write(Long resourceId, String fileType, String fileExtn, InputStream is, String encryptionKey, boolean closeStream) throws Exception {
		DFSFileInfo info = getFileInfo(resourceId, fileType, fileExtn);
		if (info == null) {
			info = createFileInfo(resourceId, fileType, fileExtn);
		}
		return (write(resourceId, info, is, encryptionKey, closeStream));
	}

	@Override
	public void write(Long resourceId, String fileExtn, Message message, String encryptionKey) throws Exception {
		write(resourceId, null, fileExtn, message, encryptionKey);
	}

	@Override
	public void write(Long resourceId, String fileType, String fileExtn, Message message, String encryptionKey) throws Exception {
		boolean isProtoValidationEnabled = Configuration.getBoolean("IS_PROTO_VALIDATION_STORE_ENABLED", "false");
		if (isProtoValidationEnabled && !ProtoValidationUtil.validateRequiredFields(message)) {
			logger.log(Level.SEVERE,"Given Proto is not valid Proto. Required fileds missing in the proto. ResourceId : {0},  FileTye : {1}, FileExtn : {2}", new Object[]{resourceId.toString(), fileType, fileExtn});
			throw new GraphicsSecurityException(CommonErrorCode.INVALID_PROTO_MESSAGE);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		message.writeTo(bos);
		byte[] b = bos.toByteArray();
		write(resourceId, fileType, fileExtn, b, encryptionKey);
		b = null;
	}

	@Override
	public void write(Long resourceId, String fileExtn, byte[] data, String encryptionKey) throws Exception {
		write(resourceId, null, fileExtn, data, encryptionKey);
	}

	@Override
	public void write(Long resourceId, String fileType, String fileExtn, byte[] data, String encryptionKey) throws Exception {
		DFSFileInfo info = getFileInfo(resourceId, fileType, fileExtn);
		if (info == null) {
			info = createFileInfo(resourceId, fileType, fileExtn);
		}
		write(resourceId, info, data, encryptionKey);
	}

	@Override
	@Deprecated
	public void writeBigFile(Long resourceId, String fileExtn, byte[] data, String encryptionKey) throws Exception {
		writeBigFile(resourceId, null, fileExtn, data, encryptionKey);
	}

	@Override
	@Deprecated
	public void writeBigFile(Long resourceId, String fileType, String fileExtn, byte[] data, String encryptionKey) throws Exception {
		DFSFileInfo info = getFileInfo(resourceId, fileType, fileExtn);
		if (info == null) {
			info = createFileInfo(resourceId, fileType, fileExtn);
		}
		write(resourceId, info, data, encryptionKey);
	}

	@Override
	@Deprecated
	public long writeBigFile(Long resourceId, String fileExtn, InputStream is, String encryptionKey) throws Exception {
		return (writeBigFile(resourceId, null, fileExtn, is, encryptionKey));
	}

	/**
	 * Private, unlike the other writeBigFile overloads. Behaves like write with closeStream set to
	 * true.
	 */
	private long writeBigFile(Long resourceId, String fileType, String fileExtn, InputStream is, String encryptionKey) throws Exception {
		DFSFileInfo info = getFileInfo(resourceId, fileType, fileExtn);
		if (info == null) {
			info = createFileInfo(resourceId, fileType, fileExtn);
		}
		return (write(resourceId, info, is, encryptionKey, true));
	}

	@Override
	public void delete(Long resourceId, String fileExtn) throws Exception {
		delete(resourceId, null, fileExtn);
	}
	
	@Override
	public void delete(Long resourceId, String fileType, String fileExtn) throws Exception {
		DFSFileInfo info = getFileInfo(resourceId, fileType, fileExtn);
		if (info != null) {
			delete(resourceId, info);
			deletePlainFile(resourceId, info);
		}
	}

	/**
	 * DFS deletion runs before the database delete. If the DFS call throws, the store row is left
	 * in place and the exception propagates.
	 */
	private void delete(Long resourceId, DFSFileInfo info) throws Exception {
		deleteFromStore(resourceId, info, true);
		StoreUtil.delete(ownerInfo, storeTable, columnName, resourceId, info);
		logger.log(Level.INFO, "Delete From DB has been done SuccessFully for the resourceId :{0} having info :{1}", new String[] { String.valueOf(resourceId), info.toString() });
		
	}

	@Override
	public void delete(List<Long> resourceIds) throws Exception {
		Map<String, List<String>> files = getFilePathWithBlock(resourceIds);
		for (Map.Entry<String, List<String>> fileEntry: files.entrySet()) {
			deleteBatch(fileEntry.getValue(), fileEntry.getKey());
		}
		StoreUtil.delete(ownerInfo, storeTable, columnName, resourceIds);
		logger.log(Level.INFO, "Store Table has been successfully deleted for the {0} table with the resource IDs ::: {1}", new String[] { storeTable, resourceIds.toString() });
	}

	/**
	 * Example: 250 paths are sent as sublists 0–99, 100–199 and 200–249. A list shorter than 100
	 * goes in a single call.
	 */
	private void deleteBatch(List<String> filePaths, String blockId) throws DFSException {
		if(filePaths.size() < DELETE_FILE_BATCH_SIZE) {
			deleteFromStore(filePaths, blockId);
			logger.log(Level.INFO, "FilePaths ::: {0} has been deleted for the block ID ::: {1} , File Paths total count ::: {2}", new String[] { filePaths.toString(), blockId, String.valueOf(filePaths.size()) });
		} else {
			for (int i = 0; i < filePaths.size(); i += DELETE_FILE_BATCH_SIZE) {
				List<String> currentBatchPaths = filePaths.subList(i, Math.min(i + DELETE_FILE_BATCH_SIZE, filePaths.size()));
				deleteFromStore(currentBatchPaths, blockId);
				logger.log(Level.INFO, "FilePaths ::: {0} has been deleted for the block ID ::: {1} , File Paths total count ::: {2}", new String[] { currentBatchPaths.toString(), blockId, String.valueOf(currentBatchPaths.size()) });
			}
		}
	}

	/**
	 * Files whose block id is null collect under a null key. deleteFromStore skips that key, so
	 * those files are never sent to DFS.
	 */
	private Map<String, List<String>> getFilePathWithBlock(List<Long> resourceIds) {
		Map<String, List<String>> filesPath = new HashMap<>();
		for (Long resourceId: resourceIds) {
			List<GraphicsFileInfo> fileInfos = map.get(resourceId);
			for (GraphicsFileInfo fileInfo: fileInfos) {
				DFSFileInfo dfsFileInfo = (DFSFileInfo) fileInfo;
				String blockId = dfsFileInfo.getBlockId();
				filesPath.computeIfAbsent(blockId, k -> new ArrayList<>());
				filesPath.get(blockId).add(StoreUtil.constructPath(dfsFileInfo));
			}
		}
		return filesPath;
	}
	
	/**
	 * Paths DFS reports as failed are only logged. Such a failure is not treated as an error, and
	 * the client still goes back to the pool.
	 */
	private void deleteFromStore(List<String> filePaths, String blockId) throws DFSException {
		DFSClient dfsClient = null;
		FailedDeletionInfo failedDeletionInfo = null;
		try {
			if (blockId != null) {
				dfsClient = getDFSClientForWrite(ownerInfo.getDFSOwnerSpace(), null);
				failedDeletionInfo = dfsClient.deleteFiles(filePaths, blockId);
				logger.log(Level.INFO, "DFS Store has been deleted successfully for the file paths ::: {0} in the Block ::: {1}", new String[] { filePaths.toString(), blockId });
			}
		} catch (DFSException dfse) {
			logger.log(Level.SEVERE, "DFSException for the file paths ::: {0} in the Block ::: {1}, Exception ::: {2}", new String[] { filePaths.toString(), blockId, IOUtil.getExceptionAsString(dfse) });
			throw dfse;
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Exception while deleting the DFS Store ::: Exception ::: {0}", new String[] { IOUtil.getExceptionAsString(e) });
			throw e;
		} finally {
			if(failedDeletionInfo != null) {
				logger.log(Level.SEVERE, "Unsuccessful deleted file paths ::: {0} , for the block ID ::: {1}", new String[] { String.valueOf(failedDeletionInfo.getFilenames()), blockId });
			}
			if (dfsClient != null) {
				DFSClientPool.returnDFSClient(dfsClient);
			}
		}
	}

	/**
	 * Uses the resource-based delete when both block id and DFS resource id are known, and a
	 * path-plus-block delete otherwise. The boolean argument does not change the outcome.
	 */
	private void deleteFromStore(Long resourceId, DFSFileInfo info, boolean deleteIndividualFiles) throws Exception {
		DFSClient dfsClient = null;
		try {
			dfsClient = getDFSClientForWrite(ownerInfo.getDFSOwnerSpace(), null);
			if (info.getBlockId() != null && info.getDfsResourceId() != null) {
				List<FileResourceInfo> list = new ArrayList<>();
				list.add(getFileResourceInfo(info));
				dfsClient.deleteFileResources(list, info.getBlockId(), true);
				logger.log(Level.INFO, "New Delete API, DeleteFromStore has been done SuccessFully for the resourceId :{0} having info :{1}", new String[] { String.valueOf(resourceId), info.toString() });
			} else {
				dfsClient.delete(info.getPath(), info.getBlockId());
				logger.log(Level.INFO, "DeleteFromStore has been done SuccessFully for the resourceId :{0} having info :{1}", new String[] { String.valueOf(resourceId), info.toString() });				
			}
		} catch (DFSException dfse) {
			logger.log(Level.SEVERE, "DFSException in deleteFromStore {0} : {1} ", new Object[] { String.valueOf(resourceId), IOUtil.getExceptionAsString(dfse) });
			throw dfse;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in deleteFromStore {0} : {1} ", new Object[] { String.valueOf(resourceId), IOUtil.getExceptionAsString(e) });
			throw e;
		} finally {
			if (dfsClient != null) {
				DFSClientPool.returnDFSClient(dfsClient);
			}
		}
	}

	private FileResourceInfo getFileResourceInfo(DFSFileInfo info) {
		FileResourceInfo fileResourceInfo = new FileResourceInfo(info.getPath(), info.getDfsResourceId());
		return fileResourceInfo;
	}

	private FileResourceInfo getFileResourceInfo(String path, String dfsResourceId) {
		FileResourceInfo fileResourceInfo = new FileResourceInfo(path, dfsResourceId);
		return fileResourceInfo;
	}
	
	private void deleteFromStore(List<FileInfo> list) throws Exception {
		DFSClient dfsClient = null;
		try {
			dfsClient = getDFSClientForWrite(ownerInfo.getDFSOwnerSpace(), null);
			dfsClient.deleteFileInfoListSync(list);
		} catch (DFSException dfse) {
			logger.log(Level.SEVERE, "DFSException in deleteFromStore: {0} ", new Object[] { IOUtil.getExceptionAsString(dfse) });
			throw dfse;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in deleteFromStore: {0} ", new Object[] { IOUtil.getExceptionAsString(e) });
			throw e;
		} finally {
			if (dfsClient != null) {
				DFSClientPool.returnDFSClient(dfsClient);
			}
		}
	}
	
	/**
	 * On a FILE_ALREADY_EXISTS error, waits and reloads the file info from the database, reopens a
	 * stream on the same client and writes the whole array again. That retry is possible because
	 * the bytes are still in memory.
	 */
	private void write(Long resourceId, DFSFileInfo info, byte[] b, String encryptionKey) throws Exception {
		DFSClient dfsClient = null;
		try {
			long startTime = System.currentTimeMillis();
			dfsClient = getDFSClientForWrite(ownerInfo.getDFSOwnerSpace(), info);
			printFileSize(resourceId, info);
			DFSWriteResult dfsWriteResult = getOutputStreamToWrite(dfsClient, resourceId, info, encryptionKey);
			IOStreamUtils.write(b, dfsWriteResult.getOutputStream());
			// Runs only after IOStreamUtils.write has finished with the stream. The client's write
			// response is what updateDFSInfo reads the new block id from.
			updateDFSInfo(resourceId, info, dfsClient, dfsWriteResult.getSubPath());
			long endTime = System.currentTimeMillis();
			logger.log(Level.INFO, "Total Time Taken for DFS write - {0} ms. File - {1} File Size after write - {2}", new String[]{String.valueOf(endTime-startTime), String.valueOf(resourceId), String.valueOf(b.length)});
		} catch(DFSIOException dfsEx) {
			int errorCode = dfsEx.getErrorCode();
			if(errorCode == StoreUtil.FILE_ALREADY_EXISTS_ERROR) {
				info = getFileInfoMap(resourceId, info);
				DFSWriteResult dfsWriteResult = getOutputStreamToWrite(dfsClient, resourceId, info, encryptionKey);
				IOStreamUtils.write(b, dfsWriteResult.getOutputStream());
				updateDFSInfo(resourceId, info, dfsClient, dfsWriteResult.getSubPath());
				return ;
			}
			logger.log(Level.SEVERE, " Exception occurred while Write/OverWrite the file during File Already Available Case : {0}, Exception : {1}", new Object[] { String.valueOf(resourceId), IOUtil.getExceptionAsString(dfsEx) });
			throw dfsEx;
		} catch (Exception exception) {
			logger.log(Level.SEVERE, " Exception occurred while Write/OverWrite the file : {0}, Exception : {1}", new Object[] { String.valueOf(resourceId), IOUtil.getExceptionAsString(exception) });
			throw exception;
		} finally {
			if (dfsClient != null) {
				DFSClientPool.returnDFSClient(dfsClient);
			}
		}
	}

	/**
	 * Returns -1 without touching DFS when the stream is null. Otherwise it returns the count
	 * reported by IOStreamUtils.write, including on the file-already-exists retry.
	 */
	private Long write(Long resourceId, DFSFileInfo info, InputStream is, String encryptionKey, boolean closeStream) throws Exception {
		DFSClient dfsClient = null;
		long originalSize = -1;
		BufferedInputStream bis = null;
		if (is == null) {
			logger.log(Level.SEVERE,"Stream found null or empty while writing in DFS with resourceId : {0}", new String[] {String.valueOf(resourceId)});
			return originalSize;
		}
		try {
			long startTime = System.currentTimeMillis();
			dfsClient = getDFSClientForWrite(ownerInfo.getDFSOwnerSpace(), info);
			printFileSize(resourceId, info);
			// Reuses a caller's BufferedInputStream so that mark and reset work on it. Only a
			// wrapper created here is closed afterwards, and closing it also closes the caller's
			// stream.
			if (is instanceof BufferedInputStream) {
				bis = (BufferedInputStream) is;
			} else {
				bis = new BufferedInputStream(is);
			}
			// Marking with Integer.MAX_VALUE keeps every byte read available for reset, so the
			// buffer can grow to the full file size.
			bis.mark(Integer.MAX_VALUE);
			DFSWriteResult dfsWriteResult = getOutputStreamToWrite(dfsClient, resourceId, info, encryptionKey);
			originalSize = IOStreamUtils.write(bis, dfsWriteResult.getOutputStream(), false);
			updateDFSInfo(resourceId, info, dfsClient, dfsWriteResult.getSubPath());
			long endTime = System.currentTimeMillis();
			logger.log(Level.INFO, "Total Time Taken for DFS write - {0} ms. File - {1} File Size after write - {2}", new String[]{String.valueOf(endTime-startTime), String.valueOf(resourceId), String.valueOf(originalSize)});
		} catch(DFSIOException dfsEx) {
			int errorCode = dfsEx.getErrorCode();
			if(errorCode == StoreUtil.FILE_ALREADY_EXISTS_ERROR) {
				// Rewinds to the mark so the retry writes the stream from its first byte into the
				// reopened output stream.
				bis.reset();
				info = getFileInfoMap(resourceId, info);
				DFSWriteResult dfsWriteResult = getOutputStreamToWrite(dfsClient, resourceId, info, encryptionKey);
				originalSize = IOStreamUtils.write(bis, dfsWriteResult.getOutputStream(), false);
				updateDFSInfo(resourceId, info, dfsClient, dfsWriteResult.getSubPath());
				return originalSize;
			}
			logger.log(Level.SEVERE, " Exception occurred while Write/OverWrite the file : {0}, Exception : {1}", new Object[] { String.valueOf(resourceId), IOUtil.getExceptionAsString(dfsEx) });
			throw dfsEx;
		} catch (Exception exception) {
			logger.log(Level.SEVERE, " Exception occurred while Write/OverWrite the file : {0}, Exception : {1}", new Object[] { String.valueOf(resourceId), IOUtil.getExceptionAsString(exception) });
			throw exception;
		} finally {
			try {
				if (bis != is && closeStream) {
					bis.close();
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE,"Exception occurred while closing the InputStream: {0} ",new Object[]{IOUtil.getExceptionAsString(e)});
			}
			if (dfsClient != null) {
				DFSClientPool.returnDFSClient(dfsClient);
			}
		}
		return originalSize;
	}

	/**
	 * Matches against a freshly loaded map instead of the instance map. A match needs a non-null
	 * block id and a case-insensitive extension match; a null fileType matches only a null or
	 * empty stored type. Example: type "Thumb" with extension "PNG" matches a stored
	 * "thumb"/"png".
	 */
	private DFSFileInfo getFileInfo(HashMap<Long, List<GraphicsFileInfo>> fileMapInfo, Long resourceId, String fileType, String fileExtn) throws Exception {
		Integer storeTypeKey = new Integer(storeType);
		// A null extension falls back to the default for this store type, so fileExtn must have a
		// default entry or the later equalsIgnoreCase call fails.
		if (fileExtn == null) {
			fileExtn = defaultFileExtns.get(storeTypeKey);
		}
		validateDFSFileInfo(resourceId, fileType, fileExtn);
		if (fileMapInfo == null) {
			logger.log(Level.INFO, "fileMapInfo is null");
			return null;
		}
		List<GraphicsFileInfo> list = fileMapInfo.get(resourceId);
		if (list == null) {
			return null;
		}
		for (GraphicsFileInfo fileInfo : list) {
			DFSFileInfo info = (DFSFileInfo) fileInfo;
			if (info.getBlockId() != null && fileExtn.equalsIgnoreCase(info.getFileExtn())) {
				if ((fileType == null && (info.getFileType() == null || info.getFileType().length() == 0)) || (fileType != null && fileType.equalsIgnoreCase(info.getFileType()))){
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * Sleeps, then re-reads the store row from the database up to maxRetryCount times. With the
	 * defaults (500 ms, 3 tries) it sleeps 500 ms before each of the three reads and throws
	 * IllegalArgumentException after the third miss. If maxRetryCount is 0 it returns null.
	 */
	private DFSFileInfo getFileInfoMap(Long resourceId, DFSFileInfo info) throws Exception {
		Thread.sleep(file_already_available_thread_sleep_time);
		DFSFileInfo newFileinfo = null;
		int attempt = 1;
		while (attempt <= maxRetryCount) {
			try {
				DataObject data = StoreUtil.getStoreDataObject(ownerInfo, null, resourceId, tableName, columnName, storeTable);
				HashMap<Long, List<GraphicsFileInfo>> fileMapInfo = convertToFileInfo(data);
				newFileinfo = getFileInfo(fileMapInfo, resourceId, info.getFileType(), info.getFileExtn());
				if (newFileinfo == null) {
					throw new IllegalArgumentException("newFileinfo null having resourceId  " + resourceId );
				}
				return newFileinfo;
			} catch (IllegalArgumentException e) {
				logger.log(Level.WARNING, "Attempt {0}: {1}", new Object[] { attempt, e.getMessage() });
				if (attempt >= maxRetryCount) {
					throw e;
				}
				Thread.sleep(file_already_available_thread_sleep_time);
				attempt++;
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception occurred while processing file availability : {0}", e);
				throw e;
			}
		}
		return newFileinfo;
	}

	/**
	 * Reads the new block id and DFS resource id from the client's response, measures the stored
	 * size, and writes them with the new sub path into the store row. It then removes the file at
	 * the old sub path if the sub path changed, and only then updates the in-memory info.
	 */
	private void updateDFSInfo(Long resourceId, DFSFileInfo info, DFSClient dfsClient, String newSubPath) throws Exception {
		String existingBlockId = info.getBlockId();
		String oldSubpath = info.getSubPath();
		String newPath = StoreUtil.constructPath(info.getUniqueKey(), info.getFileType(), info.getFileExtn(), newSubPath);
		try {
			Map response = getDFSResponse(dfsClient, isNewDFSResourceWrite);
			String blockId = (String) response.get("BLOCK_ID");
			String dfsResourceId = (String) response.get("DFS_RESOURCE_ID");
			logger.log(Level.INFO, " Write the Response after file write/update resource in dfs. ResourceId  : {0}, Path : {1}, BlockId : {2}, DFSResourceId : {3},", new Object[] { resourceId.toString(), newPath, blockId, dfsResourceId });
			long size = getEncryptedFileSize(resourceId, newPath, blockId, dfsClient, dfsResourceId);
			StoreUtil.addOrUpdateBlockId(ownerInfo, blockId, existingBlockId, resourceId, info.getFileType(), info.getFileExtn(), tableName, storeTable, columnName, info.getDelTime(), hasFileSize, size, info.getDfsResourceId(), dfsResourceId, newSubPath);
			String oldPath = StoreUtil.constructPath(info.getUniqueKey(), info.getFileType(), info.getFileExtn(), oldSubpath);
			logger.log(Level.INFO, "Before delete the olderSubPath file - resourceId : {0}, OldPath : {1}, newPath : {2} ", new Object[] {resourceId.toString(), oldPath, newPath });
			// Example: old sub path "p1" and new "p2" trigger removal of the p1 file. Equal sub
			// paths, or a null on either side, keep the old file.
			if(oldSubpath != null && newSubPath != null && !oldSubpath.equals(newSubPath)) {
				deleteResource(resourceId, dfsClient, info.getDfsResourceId(), existingBlockId, oldPath);
			}
			// The info is updated only after the store row update succeeded, so a failed database
			// update leaves the in-memory info on the old block and resource id.
			info.setBlockId(blockId);
			info.setDfsResourceId(dfsResourceId);
		} catch (Exception exception) {
			logger.log(Level.SEVERE, " Exception occurred while Write/OverWrite the file : {0}, Exception : {1}", new Object[] { String.valueOf(resourceId), IOUtil.getExceptionAsString(exception) });
			throw exception;
		}
	}

	/**
	 * Does nothing unless CAN_DELETE_OLD_PARTITION_FILE is true, and needs a block id, a resource
	 * id and a client. Exceptions are logged and dropped, so this cleanup never fails the write
	 * that called it.
	 */
	private void deleteResource(Long resourceId, DFSClient dfsClient, String dfsResourceId, String blockId, String path) throws Exception {
		try {
			boolean canDeleteData = Configuration.getBoolean("CAN_DELETE_OLD_PARTITION_FILE", "false");
			if(!canDeleteData) {
				return;
			}
			if (blockId != null && dfsResourceId != null && dfsClient != null) {
				List<FileResourceInfo> list = new ArrayList<>();
				list.add(getFileResourceInfo(path, dfsResourceId));
				dfsClient.deleteFileResources(list, blockId, true);
				logger.log(Level.INFO, "New Delete API, DeleteFromStore has been done SuccessFully for the resourceId :{0} having Path :{1}, Blockid : {2}, DFSResourceId : {3}", new String[] { String.valueOf(resourceId), path, blockId, dfsResourceId });
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in deleteResource from oldPartition {0} : {1} ", new Object[] { resourceId.toString(), IOUtil.getExceptionAsString(e) });
		}
	}

	private JSONObject createRevertInfo(String overWriteId, String newBlockId, String oldBlockId, String path) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("filePath", path);
		jsonObject.put("oldBlockId", oldBlockId);
		jsonObject.put("blockId", newBlockId);
		jsonObject.put("overWriteId", overWriteId);
		return jsonObject;
	}

	@Override
	public OutputStream getOutputStream(Long resourceId, String fileType, String fileExtn, String encryptionKey, boolean isForceOverwrite) throws Exception {
		DFSFileInfo info = getFileInfo(resourceId, fileType, fileExtn);
		if (info == null) {
			info = createFileInfo(resourceId, fileType, fileExtn);
		}
		DFSClient dfsClient = getDFSClientForWrite(ownerInfo.getDFSOwnerSpace(), info);
		dfsClientVO = new DFSClientVO(dfsClient, info);
		if(isForceOverwrite) {
			info = getFileInfoMap(resourceId, info);
			dfsClientVO.setFileInfo(info);
		}
		DFSWriteResult dfsWriteResult = getOutputStreamToWrite(dfsClient, resourceId, info, encryptionKey);
		return dfsWriteResult.getOutputStream();
	}
	
	@Override
	public void updateDFSInfos() throws Exception {
		updateDFSInfos(null);
	}

	@Override
	public void updateDFSInfos(String fileExtn) throws Exception {
		if(dfsClientVO == null) {
			logger.log(Level.SEVERE, "DFSEntryFileVO is null");
			return ;
		}
		DFSFileInfo fileInfo = dfsClientVO.getFileInfo();
		if(fileExtn != null) {
			fileInfo.setFileExtn(fileExtn);
		}
		updateDFSInfo(fileInfo.getResourceId(), fileInfo, dfsClientVO.getDfsClient(), fileInfo.getSubPath());
	}
	
	@Override
	public void returnDFSClient() {
		if(dfsClientVO == null) {
			logger.log(Level.SEVERE, "DFSEntryFileVO is null");
			return ; 
		}
		DFSClient dfsClient = dfsClientVO.getDfsClient();
		DFSClientPool.returnDFSClient(dfsClient);
	}

	private DFSWriteResult getOutputStreamToWrite(DFSClient dfsClient, Long resourceId, DFSFileInfo info, String encryptionKey) throws Exception {
		return getOutputStreamToWrite(dfsClient, resourceId, info, encryptionKey, null);
	} 

	/**
	 * A null newDfsSubPath makes initializeOutputStreamToWrite generate a sub path per resource,
	 * while atomic batches pass one shared sub path. Encryption wrapping here also updates the
	 * encryption key id in the database.
	 */
	private DFSWriteResult getOutputStreamToWrite(DFSClient dfsClient, Long resourceId, DFSFileInfo info, String encryptionKey, String newDfsSubPath) throws Exception {
		try {
			DFSWriteResult dfsWriteResult = initializeOutputStreamToWrite(dfsClient, resourceId, info, newDfsSubPath);
			OutputStream os = getEncryptedOutputStream(dfsWriteResult.getOutputStream(), info.getEncryptionStatus(), resourceId, encryptionKey, true);
			dfsWriteResult.setOutputStream(os);
			return dfsWriteResult;
		} catch (Exception exception) {
			logger.log(Level.SEVERE, "Exception in getOutputStreamToWrite for resourceId {0}: {1}", new Object[] { String.valueOf(resourceId), IOUtil.getExceptionAsString(exception) });
			throw exception;
		} 
	}
	
	private void updateNewPath(String dfsSubPath, DFSFileInfo fileInfo, DFSWriteResult dfsWriteResult) {
		String path = StoreUtil.constructPath(fileInfo.getUniqueKey(), fileInfo.getFileType(), fileInfo.getFileExtn(), dfsSubPath);
		dfsWriteResult.setFilePath(path);
		dfsWriteResult.setSubPath(dfsSubPath);
		logger.log(Level.INFO, " New Path : {0} and Subpath : {1} after updatedNewPath, dfsResourceId : {2}", new Object[] {path, dfsSubPath, fileInfo.getDfsResourceId()});
	}

	/**
	 * forcePartion is passed to StoreUtil.generateSubPath and is true whenever the file already
	 * has a sub path.
	 */
	private void updateNewPath(Long resourceId, DFSFileInfo fileInfo, DFSWriteResult dfsWriteResult, boolean forcePartion) {
		String subPath = StoreUtil.generateSubPath(ownerInfo.getResourceSpace(), resourceId, forcePartion);
		updateNewPath(subPath, fileInfo, dfsWriteResult);
	}
	
	/**
	 * Chooses between three streams. The path-based write is used when the file has no DFS
	 * resource id and the resource flow is off; otherwise updateResource overwrites when
	 * isOverWrite holds, or writeAsResource creates a new resource. Example: block "B1", resource
	 * "R1", sub path "p1" kept as "p1" gives an overwrite; a new sub path "p2" gives a new
	 * resource, and updateDFSInfo then removes the p1 file.
	 */
	private DFSWriteResult initializeOutputStreamToWrite(DFSClient dfsClient, Long resourceId, DFSFileInfo info, String newDfsSubPath) throws Exception { 
		OutputStream os = null;
		JSONObject dfsObject = null;
		String dfsResourceId = info.getDfsResourceId();
		String oldDfsSubPath = info.getSubPath();
		String existingBlockId = info.getBlockId();
		boolean forceResourceWrite = dfsResourceId != null;
		boolean forcePartion = (oldDfsSubPath != null);
		DFSWriteResult dfsWriteResult = new DFSWriteResult();
		if(newDfsSubPath == null) {
			updateNewPath(resourceId, info, dfsWriteResult, forcePartion);
		} else {
			updateNewPath(newDfsSubPath, info, dfsWriteResult);
		}
		if (!forceResourceWrite && !isNewDFSResourceWrite) {
			logger.log(Level.INFO,"Old write flow for this table : {0}, ResourceId : {1}", new Object[] {storeTable, resourceId.toString()});
			os = getOutputStreamOld(dfsClient, resourceId, dfsWriteResult, existingBlockId, null);
		} else {
			// A file that already has a DFS resource id forces the instance flag on. Later writes
			// by this store use the resource flow, and getDFSResponse then reads the client's
			// WriteResponse.
			isNewDFSResourceWrite = forceResourceWrite? forceResourceWrite : isNewDFSResourceWrite;
			// an existing file written by the old flow has no resource id, so a placeholder one is used to overwrite it
			if (existingBlockId != null && dfsResourceId == null) {
				dfsResourceId = DUMMY_DFS_RESOURCE_ID;
			}
			if (isOverWrite(existingBlockId, dfsResourceId, oldDfsSubPath, dfsWriteResult.getSubPath())) { 
				dfsObject = getDFSResourceObject(dfsWriteResult.getFilePath(), dfsResourceId, existingBlockId);
				logger.log(Level.INFO,"New API Stream Content to be OverWrite in DFSObject {0} for {1} in table {2}, ExistingBlockId : {3}, OldSubPath : {4}, IsForceResourceWrite : {5}", new String[] {dfsObject.toString(), resourceId.toString(), tableName, existingBlockId, oldDfsSubPath, String.valueOf(forceResourceWrite)});
				os = dfsClient.updateResource(dfsObject);
			} else {
				dfsObject = getDFSResourceObject(dfsWriteResult.getFilePath(), null, null);
				logger.log(Level.INFO,"New API Stream Content to be written in DFSObject {0} for {1} in table {2}, ExistingBlockId : {3}, IsForceResourceWrite : {4}", new String[] {dfsObject.toString(), resourceId.toString(), tableName, existingBlockId, String.valueOf(forceResourceWrite)});
				os = dfsClient.writeAsResource(dfsObject);
			}
		}
		dfsWriteResult.setOutputStream(os);
		return dfsWriteResult;
	}
	
	/**
	 * True only when both ids are non-empty and the sub paths are either both null or equal. Any
	 * change of partition therefore writes a new resource instead of overwriting.
	 */
	private boolean isOverWrite(String existingBlockId, String oldDfsResourceId, String oldDfsSubPath, String newDfsSubPath) {
		return (existingBlockId != null && !existingBlockId.isEmpty()) && (oldDfsResourceId != null && !oldDfsResourceId.isEmpty()) 
				&& ((oldDfsSubPath == null && newDfsSubPath == null) || (oldDfsSubPath != null && newDfsSubPath != null && oldDfsSubPath.equals(newDfsSubPath)));
	}

	/**
	 * A non-empty existing block id opens the path with the overwrite flag set; otherwise a plain
	 * create is opened.
	 */
	private OutputStream getOutputStreamOld(DFSClient dfsClient, Long resourceId, DFSWriteResult dfsWriteResult, String existingBlockId, String encryptionKey) throws Exception {
		OutputStream os = null;
		if (existingBlockId != null && !existingBlockId.isEmpty()) {
			logger.log(Level.INFO,"Stream Content Stream to be OverWrite in {0} for {1} in table {2}, ExistingBlockId : {3}", new String[] { dfsWriteResult.getFilePath(), resourceId.toString(), tableName, existingBlockId });
			os = dfsClient.write(dfsWriteResult.getFilePath(), true);
		} else {
			logger.log(Level.INFO,"Stream Content Stream to be written in {0} for {1} in table {2}, ExistingBlockId : {3}", new String[] { dfsWriteResult.getFilePath(), resourceId.toString(), tableName, existingBlockId });
			os = dfsClient.write(dfsWriteResult.getFilePath());
		}
		return os;
	}
	
	/**
	 * The resource id and block id are added only when both are non-null. A path-only object is
	 * what writeAsResource receives for a new resource.
	 */
	private JSONObject getDFSResourceObject(String path, String dfsResourceId, String blockId) {
		JSONObject object = new JSONObject();
		logger.log(Level.INFO, " Path before write or read {0}, dfsresourceId : {1}", new Object[] {path, dfsResourceId});
		object.put("filePath", path);
		if(dfsResourceId != null) {
			if (blockId != null) {
				object.put("resourceId", dfsResourceId);
				object.put("blockId", blockId);
			}
		}
		return object;
	}

	/**
	 * Wraps the stream only for FILE_ENCRYPTED status. Any failure, including the database update
	 * of the key id, is turned into a GraphicsSecurityException with ERROR_ON_ENCRYPTION.
	 */
	private OutputStream getEncryptedOutputStream(OutputStream os, int encryptionStatus, Long resourceId, String encryptionKey, boolean updateEncryptionKey) throws Exception {
		if ((os != null) && (encryptionStatus == FILE_ENCRYPTED)) {
			try {
				logger.log(Level.INFO,"The key used to encrypt is {0} for resourceId {1}", new String[] { encryptionKey, resourceId.toString() });
				os = FileEncryptAgent.getInstance().getEncryptOutputStream(encryptionKey, ownerInfo.getResourceSpace(), os, useGzip,earOAuthRefreshToken);
				if (updateEncryptionKey) {
					StoreUtil.updateEncryptionKeyId(ownerInfo, data, tableName, columnName, resourceId, encryptionKey);
				}
			} catch (EARException eare) {
				logger.log(Level.SEVERE,"Exception while encrypting output stream for key {0} is {1}", new String[] { encryptionKey, IOUtil.getExceptionAsString(eare) });
				String errCode = eare.getErrorCode();
				if (errCode.equals("E003_3")) {
					logger.log(Level.SEVERE,"Encryption failed the resourceId is {0}", new String[] {resourceId.toString()});
				}
				throw new GraphicsSecurityException(CommonErrorCode.ERROR_ON_ENCRYPTION);
			} catch (Exception e) {
				logger.log(Level.SEVERE,"Exception while update the encryptionkey in DB.resourceId is {0} exception is {1}", new String[] {resourceId.toString(), IOUtil.getExceptionAsString(e)});
				throw new GraphicsSecurityException(CommonErrorCode.ERROR_ON_ENCRYPTION);
			}
		}
		return os;
	}

	@Override
	public DFSFileInfo getFileInfo(Long resourceId, String fileType, String fileExtn) throws Exception {
		if (fileExtn == null) {
			fileExtn = defaultFileExtns.get(storeType);
		}
		validateDFSFileInfo(resourceId, fileType, fileExtn);
		return ((DFSFileInfo) super.getFileInfo(resourceId, fileType, fileExtn));
	}

	@Override
	public DFSFileInfo getFileInfo(GraphicsFileInfo fileInfo, String fileType, String fileExtn) throws Exception {
		DFSFileInfo info = (DFSFileInfo) fileInfo;
		if (info.getBlockId()!=null && fileExtn.equalsIgnoreCase(info.getFileExtn())) {
			if ((fileType == null && (info.getFileType() == null || info.getFileType().length() == 0)) || (fileType != null && fileType.equalsIgnoreCase(info.getFileType()))){
				return info;
			}
		}
		return null;
	}

	@Override
	public void deleteResource(Long resourceId, boolean deleteFromDB) throws Exception {

		for (GraphicsFileInfo fileInfo : map.getOrDefault(resourceId, new ArrayList<>())) {
			deleteFromStore(resourceId, (DFSFileInfo) fileInfo, true);
			deletePlainFileFromStore(resourceId, (DFSFileInfo) fileInfo);
		}

		if (deleteFromDB) {
			StoreUtil.delete(ownerInfo, storeTable, columnName, resourceId, null);
			deletePlainFileFromDB(resourceId, null);
		} else {
			logger.log(Level.INFO,"delete resourceId {0} ", new String[]{resourceId.toString()});
			List<GraphicsFileInfo> list = map.get(resourceId);
			for (GraphicsFileInfo fileInfo : list) {
				DFSFileInfo info = (DFSFileInfo) fileInfo;
				logger.log(Level.INFO,"delete resourceId {0} , info {1}", new String[]{resourceId.toString(), info.toString()});
				String fileType = info.getFileType();
				String fileExtn = info.getFileExtn();
				StoreUtil.addOrUpdateBlockId(ownerInfo, null, info.getBlockId(), resourceId, fileType,
						fileExtn, tableName, storeTable, columnName, new Long(-1), hasFileSize, 0L, info.getDfsResourceId(), null, null);
			}
		}
	}
	
	@Override
	public void deleteResource(Long resourceId) throws Exception {
		deleteResource(resourceId, true);
	}

	@Override
	public void deleteResources() throws Exception {
		deleteAllFiles(false);
	}

	@Override
	public void deleteAllResources() throws Exception {
		deleteAllFiles(false);
	}

	/**
	 * Walks every resource in the in-memory map and each of its file infos. A failure in
	 * deleteFromStore stops the walk and propagates, leaving the remaining files in place.
	 */
	private void deleteAllFiles(boolean deleteIndividualFiles) throws Exception {
		Set<Long> keySet = map.keySet();
		Iterator<Long> keys = keySet.iterator();
		while (keys.hasNext()) {
			Long resourceId = keys.next();
			List<GraphicsFileInfo> list = map.get(resourceId);
			for (GraphicsFileInfo fileInfo : list) {
				DFSFileInfo info = (DFSFileInfo) fileInfo;
				deleteFromStore(resourceId, info, deleteIndividualFiles);
				deletePlainFileFromStore(resourceId, info);
			}
		}
	}

	private void deleteAllFiles() throws Exception {
		Set<Long> keySet = map.keySet();
		for (Long resourceId : keySet) {
			List<GraphicsFileInfo> list = map.get(resourceId);
			for (GraphicsFileInfo fileInfo : list) {
				DFSFileInfo info = (DFSFileInfo) fileInfo;
				deleteFromStore(resourceId, info, true);
			}
		}
	}

	@Override
	protected GraphicsFileInfo convertToFileInfo(Row rw, int encryptedStatus, GraphicsFileInfo fileInfo) throws Exception {
		DFSFileInfo info = new DFSFileInfo(fileInfo);
		String tableName = rw.getTableName();
		ColumnDefinition _col = MetaDataUtil.getTableDefinitionByName(tableName).getColumnDefinitionByName("DEL_TIME");
		if (_col != null) {
			Long delTime = (Long) rw.get("DEL_TIME");
			info.setDelTime(delTime);
		}
		_col = MetaDataUtil.getTableDefinitionByName(tableName).getColumnDefinitionByName("DFS_SUB_PATH");
		if (_col != null) {
			String subPath = (String) rw.get("DFS_SUB_PATH");
			info.setSubPath(subPath);
		}
		long encryptedFileSize = -1;
		if (hasFileSize) {
			_col = MetaDataUtil.getTableDefinitionByName(tableName).getColumnDefinitionByName("ENCRYPTED_FILE_SIZE");
			if (_col != null) {
				encryptedFileSize = rw.get("ENCRYPTED_FILE_SIZE") != null ? (long) rw.get("ENCRYPTED_FILE_SIZE") : -1;
			}
		}
		info.setSize(encryptedFileSize);
		info.setBlockId((String)rw.get("BLOCK_ID"));
		info.setDfsResourceId((String)rw.get("DFS_RESOURCE_ID"));
		info.setEncryptionStatus(encryptedStatus);
		info.setNewDFSWrite(isNewDFSResourceWrite);
		info.setPath(StoreUtil.constructPath(info.getUniqueKey(), info.getFileType(), info.getFileExtn(), info.getSubPath()));
		return info;
	}

	/**
	 * Needs the unique-key row for the resource. It returns null when that row is missing and
	 * throws when the key in column index 2 is null.
	 */
	public DFSFileInfo createFileInfo(Long resourceId, String fileType, String fileExtn) throws Exception {
		Row rw = StoreUtil.getUniqueKeyRow(data, tableName, columnName, resourceId);
		if (rw == null) {
			logger.log(Level.SEVERE,"There is no unique key row for {0} in space {1} and tbl {2} and col {3}", new String[]{resourceId.toString(), ownerInfo.getResourceSpace(), tableName, columnName});
			return null;
		}
		String uniqueKey = (String) rw.get(2);
		if (uniqueKey == null) {
			throw new Exception("Unique key not generated");
		}
		int encryptionStatus = (int) rw.get("ENCRYPTION_STATUS");
		return createFileInfo(resourceId, fileType, fileExtn, uniqueKey, encryptionStatus);
	}

	/**
	 * The new info carries a freshly generated sub path and path but no block id.
	 * getDFSClientForWrite then falls back to the latest block id, which is looked up by creator
	 * when ownerInfo has one and by resource space otherwise.
	 */
	private DFSFileInfo createFileInfo(Long resourceId, String fileType, String fileExtn, String uniqueKey, int encryptionStatus) throws Exception {
		DFSFileInfo info = new DFSFileInfo(ownerInfo.getResourceSpace(), resourceId, fileType, fileExtn, uniqueKey);
		String subPath = StoreUtil.generateSubPath(ownerInfo.getResourceSpace(), resourceId);
		info.setSubPath(subPath);
		String path = StoreUtil.constructPath(uniqueKey, fileType, fileExtn, subPath);
		info.setPath(path);
		info.setEncryptionStatus(encryptionStatus);
		CommonDFSStore commonDFSStore = StoreLookUp.getDFSStore();
		String creator = ownerInfo.getCreatorId();
		if (latestBlockId == null) {
			if (creator != null) {
				latestBlockId = commonDFSStore.getUserLatestBlockId(ownerInfo.getResourceSpace(), creator);
			} else {
				latestBlockId = commonDFSStore.getUserLatestBlockId(ownerInfo.getResourceSpace());
			}
		}
		info.setNewDFSWrite(isNewDFSResourceWrite);
		logger.log(Level.FINE,"UserLatestBlockId for Creator ID : {0}, ResourceSpace: {1}, LatestBlockId : {2}", new String[] { creator, ownerInfo.getResourceSpace(), latestBlockId });
		if (latestBlockId != null) {
			info.setLatestDFSBlockId(latestBlockId);
		}
		logger.log(Level.FINE,"FileInfo is created  ResourceSpace : {0}, ResourceID : {1}, TableName : {2}, ColumnName : {3}, FileType : {4}, FileExtn : {5}, BlockId : {6}, Path : {7}", new String[] {ownerInfo.getResourceSpace(), String.valueOf(resourceId), tableName, columnName, fileType, fileExtn, latestBlockId, path});
		return info;
	}

	/**
	 * Skips the unique-key lookup by using a row the caller already has; that row must contain
	 * index 2 and ENCRYPTION_STATUS.
	 */
	private DFSFileInfo createFileInfo(Long resourceId, String fileType, String fileExtn, Row uniqueKeyRow) throws Exception {
		String uniqueKey = (String) uniqueKeyRow.get(2);
		int encryptionStatus = (int) uniqueKeyRow.get("ENCRYPTION_STATUS");
		return createFileInfo(resourceId, fileType, fileExtn, uniqueKey, encryptionStatus);
	}
	
	/**
	 * Files with a DFS resource id are read through the resource API first. If that throws
	 * DFSException, the path is retried with the sub path removed. EAR errors are recorded through
	 * CommonDFSStore and rethrown; other exceptions are rethrown only if a stream was already
	 * obtained, and otherwise null is returned.
	 */
	public InputStream read(String ownerId, Long docId, Long resourceId, String blockId, String path, int encryptionStatus, String encryptionKey, DFSFileInfo info, int offset) throws Exception {
		long startTime = System.currentTimeMillis();
		DFSClient dfsClient = null;
		InputStream is = null;
		boolean doTrim = false;
		try {
			dfsClient = getDFSClientForRead(ownerId);
			logger.log(Level.INFO,"Content to be read from {2} {0} for {1}", new String[] {path, String.valueOf(resourceId), blockId});
			printFileSize(resourceId, info);
			String dfsResourceId = info.getDfsResourceId();
			if (dfsResourceId != null && !dfsResourceId.isEmpty()) {
				JSONObject object = getDFSResourceObject(info.getPath(), dfsResourceId, blockId);
				logger.log(Level.INFO," Going to read the content from new Read ResourceAPI. ResourceId : {0}, DFSObject {1}", new Object[] { String.valueOf(resourceId), object.toString() });
				try {
					is = dfsClient.readFromResource(object);
				} catch(DFSException dfsException) {
					logger.log(Level.INFO, "File not found in new Read ResourceAPI. Fallback read called. ResourceId : {0}, BlockId : {1}, path : {2}", new Object[]{ String.valueOf(resourceId), blockId, info.getPath() });
					path = replaceOldPath(path, info.getSubPath());
					is = dfsClient.read(path, blockId, true);
				}
			} else {
				logger.log(Level.INFO," Going to read the content from old Read ResourceAPI. ResourceId : {0}, BlockId : {1}, path : {2}", new Object[] { String.valueOf(resourceId), blockId, info.getPath() });
				is = dfsClient.read(path, blockId, true);
			}
			if ((is != null) && encryptionStatus == FILE_ENCRYPTED) {
				logger.log(Level.INFO,"The key used to decrypt is {0} for resourceId {1}", new String[] { encryptionKey, resourceId.toString() });
				// With an offset, the decrypting call returns a JSON object holding the stream
				// under "inputstream" and a "dotrim" flag, which later decides whether
				// WrappedInputStream trims TRIM_LEN bytes.
				if (offset != -1) {
					JSONObject encryptionInstance = FileEncryptAgent.getInstance().getDecryptInputStream(encryptionKey, ownerId, is, useGzip, offset, earOAuthRefreshToken);
					is = (InputStream) encryptionInstance.get("inputstream");
					doTrim = encryptionInstance.getBoolean("dotrim");
					logger.log(Level.INFO, "doTrim value: {0}", doTrim);
				} else {
					is = FileEncryptAgent.getInstance().getDecryptInputStream(encryptionKey, ownerId, is, useGzip, earOAuthRefreshToken);
				}
			} 
			// Skips offset bytes on the stream, which is the decrypted one when the file is
			// encrypted.
			if(offset != -1) {
				is.skip(offset);
			}
			long endTime = System.currentTimeMillis();
			long fileSize = info != null ? info.getSize() : -1;
			logger.log(Level.INFO, "File reading successfully done : OwnerId : {0}, DocId : {1}, File ResourceId : {2}, FileSize - {3}, Time Taken - {4}", new String[] {String.valueOf(ownerId), String.valueOf(docId), String.valueOf(resourceId), String.valueOf(fileSize), String.valueOf(endTime-startTime) } );
		} catch (EARException eare) {
			String errCode = eare.getErrorCode();
			logger.log(Level.SEVERE,"DFS read EAR exception occured, resourceId {0} docId {1} encryptionKey {2} is {3}", new String[] { String.valueOf(resourceId), String.valueOf(docId), encryptionKey, IOUtil.getExceptionAsString(eare) });
			CommonDFSStore commonDFSStore = StoreLookUp.getDFSStore();
			commonDFSStore.addEARException(ownerId, docId, resourceId, path, blockId, encryptionStatus, errCode);
			throw eare;
		} catch (Exception e) {
			logger.log(Level.SEVERE,"Exception on read resourceId : {0}, ownerId : {1}, docId : {2}, Exception : {3}", new String[]  {resourceId.toString(), ownerId, String.valueOf(docId), IOUtil.getExceptionAsString(e)});
			if (is != null) {
				throw e;
			}
		} finally {
			// The client goes back to the pool here, before the caller reads the returned stream.
			if (dfsClient != null) {
				DFSClientPool.returnDFSClient(dfsClient);
			}
		}
		if(is != null && offset != -1) {
			is = new WrappedInputStream(is, doTrim, TRIM_LEN);
		}
		return is;
	}
	
	/**
	 * Removes the sub path segment and its slash from a partitioned path. Example: "ab/p7/x.dat"
	 * with sub path "p7" becomes "ab/x.dat". Every occurrence of "p7/" is removed, and a null sub
	 * path leaves the path as it is.
	 */
	private static String replaceOldPath(String path, String subPath) {
		if(subPath != null && path.contains(subPath)) {
			logger.log(Level.INFO, " Path : {0}, subpath : {1}", new Object[] { path, subPath });
			path = path.replace(subPath + "/", "");
		}
		logger.log(Level.INFO, " Final Path : {0}", path);
		return path;
	}

	/**
	 * The source info carries only path and DFS resource id, so the read picks the resource or
	 * path API from those. A missing source stream makes the copy return null.
	 */
	@Override
	public Map copyFile(String srcOwnerId, Long srcDocId, Long srcResourceId, String srcBlockId, String srcPath, String srcEncryptKey, int srcEncryptionStatus, String srcDfsResourceId,
			String destOwnerId, Long destDocId, String destFilePath, int destEncryptionStatus, String destEncryptKey, String destUniqueKey, Long destResourceId) throws Exception {
		DFSFileInfo srcFileInfo = new DFSFileInfo();
		srcFileInfo.setPath(srcPath);
		srcFileInfo.setDfsResourceId(srcDfsResourceId);
		InputStream is = read(srcOwnerId, srcDocId, srcResourceId, srcBlockId, srcPath, srcEncryptionStatus, srcEncryptKey, srcFileInfo, -1);
		BufferedInputStream bis = (is == null) ? null : new BufferedInputStream(is);
		return copyFile(srcOwnerId, srcDocId, srcResourceId, srcBlockId, srcPath, srcEncryptKey, srcEncryptionStatus, destOwnerId, destDocId, destFilePath, destEncryptionStatus, destEncryptKey, destUniqueKey, destResourceId, bis, true);
	}

	/**
	 * Writes the buffered source into a new file built from the destination unique key. Example:
	 * destFilePath "k/x.png" gives extension "png"; a path with no dot yields the whole path.
	 * Returns BLOCK_ID, DFS_RESOURCE_ID and ENCRYPTED_FILE_SIZE, and no store row is written here.
	 */
	public Map copyFile(String srcOwnerId, Long srcDocId, Long srcResourceId, String srcBlockId, String srcPath, String srcEncryptKey, int srcEncryptionStatus, String destOwnerId, Long destDocId, String destFilePath, int destEncryptionStatus, String destEncryptKey, String destUniqueKey, Long destResourceId, BufferedInputStream bis, boolean closeStream) throws Exception {
		if (bis == null) {
			logger.log(Level.INFO,"InputStream not available in {4} for docId : {0}, srcOwnerId : {1}, destResourceId : {2} and blockId : {3}", new String[] { String.valueOf(srcDocId), srcOwnerId,String.valueOf(srcResourceId), srcBlockId, srcPath });
			return null;
		}
		Map dfsInfo = new HashMap();
		String blockId = null;
		DFSClient dfsClient = null;
		try {
			dfsClient = getDFSClientForWrite(destOwnerId, null);
			String fileExtn = destFilePath.substring(destFilePath.lastIndexOf(".")+1);
			DFSFileInfo fileInfo = createFileInfo(destResourceId, StoreUtil.getFileType(destFilePath), fileExtn, destUniqueKey, destEncryptionStatus);
			fileInfo.setEncryptionKey(destEncryptKey);
			DFSWriteResult dfsWriteResult = getOutputStreamToWrite(dfsClient, destResourceId, fileInfo, destEncryptKey);
			IOStreamUtils.write(bis, dfsWriteResult.getOutputStream(), false);
			Map response = getDFSResponse(dfsClient, isNewDFSResourceWrite);
			blockId = (String) response.get("BLOCK_ID");
			String dfsResourceId = (String) response.get("DFS_RESOURCE_ID");
			dfsInfo.put("BLOCK_ID", blockId);
			dfsInfo.put("DFS_RESOURCE_ID", dfsResourceId);
			long size = getEncryptedFileSize(destResourceId, destFilePath, blockId, dfsClient, dfsResourceId);
			dfsInfo.put("ENCRYPTED_FILE_SIZE", size);
			logger.log(Level.INFO,"File updated successfully in DFS.userName::: {0}   FilePath:::: {1}  blockId :::::: {2}", new Object[] { destOwnerId, destFilePath, blockId });
		} catch(DFSException dfse) {
			logger.log(Level.SEVERE, "DFSException in copyFile for srcDocId : {0}, srcOwnerId {1}, destDocId : {2}, destOwner : {3}, resourceId : {4}, Exception : {5}", new Object[] { String.valueOf(srcDocId), srcOwnerId, String.valueOf(destDocId), destOwnerId, destResourceId, IOUtil.getExceptionAsString(dfse) });
			throw dfse;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in copyFile for srcDocId : {0}, srcOwnerId {1}, destDocId : {2}, destOwner : {3}, resourceId : {4}, Exception : {5}", new Object[] { String.valueOf(srcDocId), srcOwnerId, String.valueOf(destDocId), destOwnerId, destResourceId, IOUtil.getExceptionAsString(e) });
			throw e;
		} finally {
			if(dfsClient != null) {
				DFSClientPool.returnDFSClient(dfsClient);
			}
			try {
				if (bis != null && closeStream) {
					bis.close();					
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception while closing stream : {0}", IOUtil.getExceptionAsString(e));
			}
		}
		return dfsInfo;
	}
	
	/**
	 * With the resource flow and a WriteResponse available, block and resource ids come from the
	 * response. Otherwise the client's block id is used with a null resource id. The local map
	 * hides the inherited map field.
	 */
	private Map getDFSResponse(DFSClient dfsClient, boolean isNewWrite) {
		Map map = new HashMap();
		WriteResponse writeResponse = null;
		if(isNewWrite) {
			writeResponse = dfsClient.getWriteResponse();
		}
		if(writeResponse != null) {
			map.put("BLOCK_ID", writeResponse.getBlockId());
			map.put("DFS_RESOURCE_ID", writeResponse.getResourceId());
			logger.log(Level.FINE, "writeResponse is not null BlockId : {0} and IsNewWrite : {1}, DFSResoruceId {2}", new Object[] {dfsClient.getBlockId(), isNewWrite, writeResponse.getResourceId() });
		} else {
			map.put("BLOCK_ID", dfsClient.getBlockId());
			map.put("DFS_RESOURCE_ID", null);
			logger.log(Level.FINE, " BlockId : {0} and IsNewWrite : {1}", new Object[] {dfsClient.getBlockId(), isNewWrite });
		}
		return map;
	}

	@Override
	public long getFileSize(Long resourceId, String fileType, String fileExtn, String encryptionKey, String blockId, String dfsResourceId, String path) {
		BufferedInputStream bis = null;
		InputStream is = null;
		try {
			DFSFileInfo info = getFileInfo(resourceId, fileType, fileExtn);
			if (info == null) {
				info = createFileInfo(resourceId, fileType, fileExtn);
			}
			info.setBlockId(blockId);
			info.setPath(path);
			info.setDfsResourceId(dfsResourceId);
			is = read(resourceId, info, encryptionKey, -1);
			bis = new BufferedInputStream(is);
			long size = IOStreamUtils.getSize(bis);
			return size;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while setting fileSize into info :: resourceId - {0}, filetype - {1}, fileExtn - {2}, Exception - {3}", new String[] {String.valueOf(resourceId), fileType, fileExtn, IOUtil.getExceptionAsString(e)});
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (Exception ex) {
					logger.log(Level.INFO, "Exception occurred while close input stream. Exception : {1}", IOUtil.getExceptionAsString(ex) );
				}
			}
			if(bis != null) {
				try {
					bis.close();
				} catch (Exception ex) {
					logger.log(Level.INFO, "Exception occurred while close input stream. Exception : {1}", IOUtil.getExceptionAsString(ex) );
				}
			}
		}
		return -1;
	}
	
	@Override
	public long getFileSize(Long resourceId, String fileType, String fileExtn, String encryptionKey, String blockId, String dfsResourceId, String path, Row uniqueKeyRow) {
		BufferedInputStream bis = null;
		InputStream is = null;
		try {
			DFSFileInfo info = getFileInfo(resourceId, fileType, fileExtn);
			if (info == null) {
				info = createFileInfo(resourceId, fileType, fileExtn, uniqueKeyRow);
			}
			info.setBlockId(blockId);
			info.setPath(path);
			info.setDfsResourceId(dfsResourceId);
			is = read(resourceId, info, encryptionKey, -1);
			bis = new BufferedInputStream(is);
			long size = IOStreamUtils.getSize(bis);
			return size;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while setting fileSize into info :: resourceId - {0}, filetype - {1}, fileExtn - {2}, Exception - {3}", new String[] {String.valueOf(resourceId), fileType, fileExtn, IOUtil.getExceptionAsString(e)});
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (Exception ex) {
					logger.log(Level.INFO, "Exception occurred while close input stream. Exception : {1}", IOUtil.getExceptionAsString(ex) );
				}
			}
			if(bis != null) {
				try {
					bis.close();
				} catch (Exception ex) {
					logger.log(Level.INFO, "Exception occurred while close input stream. Exception : {1}", IOUtil.getExceptionAsString(ex) );
				}
			}
		}
		return -1;
	}
	@Override
	public Map<String, Map<Long, WriteInfo>> overWriteAtomicContent(UserInfo userInfo, Map<String, List<DFSContentMap>> contentMap, String encryptionKey) throws Exception {
		Set<String> blockIds = contentMap.keySet();
		Map<String, Map<Long, WriteInfo>> writeInfoMapWithBlockId = new HashMap<>();
		try {
			logger.log(Level.INFO," OverWriteContent called for this method size : {0}, table Name : {1}", new Object[] { contentMap.size(), tableName });
			for (String blockId : blockIds) {
				logger.log(Level.INFO," OverWrite called for the blockId : {0}, table name : {1}", new Object[] { blockId, tableName });
				List<DFSContentMap> contentMapList = contentMap.get(blockId);
				Map<Long, WriteInfo> writeInfoMap = writeAtomicContent(userInfo, blockId, contentMapList, encryptionKey);
				writeInfoMapWithBlockId.put(blockId, writeInfoMap);
			}
			return writeInfoMapWithBlockId;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, " Exception occurred while overwrite the content. Going to revert the files. {0}", IOUtil.getExceptionAsString(ex));
			throw ex;
		}
	}
	
	/**
	 * Splits the list into sublists of ATOMIC_WRITE_FILE_SIZE; a list of that exact size still
	 * goes through the loop as a single batch. Each batch is its own start/end atomic write, so a
	 * failure leaves earlier batches committed.
	 */
	private Map<Long, WriteInfo> atomicWriteBatch(UserInfo userInfo, String existingBlockId, List<DFSContentMap> contentMap, String encryptionKey) throws Exception {
		int batchSize = DFSStoreConstants.ATOMIC_WRITE_FILE_SIZE;
		Map<Long, WriteInfo> writeInfoMap = new HashMap<>();
		int totalSize = contentMap.size();
		if(contentMap.size() >= batchSize) {
			for (int batchIndex = 0; batchIndex < totalSize; batchIndex += batchSize) {
				List<DFSContentMap> batchContentMap = contentMap.subList(batchIndex, Math.min(batchIndex + batchSize, totalSize));
				writeInfoMap.putAll(writeAtomicContents(userInfo, existingBlockId, batchContentMap, encryptionKey));
			}
		} else {
			writeInfoMap = writeAtomicContents(userInfo, existingBlockId, contentMap, encryptionKey);
		}
		return writeInfoMap;
	}

	@Override
	public Map<Long, WriteInfo> writeAtomicContent(UserInfo userInfo, String existingBlockId, List<DFSContentMap> contentMap, String encryptionKey) throws Exception {
		Map<Long, WriteInfo> writeInfoMap = new HashMap<>();
		try {
			writeInfoMap = atomicWriteBatch(userInfo, existingBlockId, contentMap, encryptionKey);
			return writeInfoMap;
		} catch (Exception atwEx) {
			logger.log(Level.SEVERE, "Exception occurred while writing the atomic content in blockId : {0}, Going to call atomicWrite retry case, Exception : {1}", new String[] { existingBlockId, IOUtil.getExceptionAsString(atwEx) });
			int attempt = 0;
			while (attempt < maxRetryCount) {
				try {
					logger.log(Level.INFO, "Retrying to write atomic content for the resourceSpace {0} in blockId : {1}, Attempt : {2}", new String[] { userInfo.getDFSOwnerSpace(), existingBlockId, String.valueOf(attempt) });
					writeInfoMap = atomicWriteBatch(userInfo, existingBlockId, contentMap, encryptionKey);
					return writeInfoMap;
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Exception occurred while retrying the atomic content for the resourceSpace {0} in blockId : {1}, Attempt : {2}, Exception : {3}", new String[] { userInfo.getDFSOwnerSpace(), existingBlockId, String.valueOf(attempt), IOUtil.getExceptionAsString(e) });
					if (attempt == (maxRetryCount - 1)) {
						logger.log(Level.SEVERE, "Max retry count reached for writing atomic content for the resourceSpace {0} in blockId : {1}, Attempt : {2}, Exception {3}", new String[] { userInfo.getDFSOwnerSpace(), existingBlockId, String.valueOf(attempt), IOUtil.getExceptionAsString(atwEx) });
						throw atwEx;
					}
					attempt++;
				}
			}
		}
		return writeInfoMap;
	}

	/**
	 * One sub path, generated from the first item, is shared by every file in the batch, and the
	 * first file's path starts the atomic write. On failure the write is rolled back, in-memory
	 * block ids are reset and the exception rethrown. On success, store rows are updated and files
	 * under old sub paths removed. An empty list fails at get(0) and goes down the rollback path.
	 */
	private Map<Long, WriteInfo> writeAtomicContents(UserInfo userInfo, String existingBlockId, List<DFSContentMap> contentMap, String encryptionKey) throws Exception {
		logger.log(Level.INFO, "Attempting to write atomic content in the DFSStore with the existingBlockId {0}, ContentMap size : {1} ", new Object[] {existingBlockId, contentMap.size()});
		DFSClient writedfsc = getDFSClientForWrite(userInfo.getDFSOwnerSpace(), null);
		Map<Long, DFSFileInfo> fileInfoMap = new HashMap<>();
		Map<Long, WriteInfo> writeInfoMap = new HashMap<>();
		List<InputStream> inputStreamList = new ArrayList<>();
		String blockId = null;
		boolean isWritten = false;
		try {
			DFSContentMap _contentMap = contentMap.get(0);
			String dfsSubPath = StoreUtil.generateSubPath(userInfo.getResourceSpace(), _contentMap.getResourceId());
			DFSFileInfo info = getOrCreateFileInfo(_contentMap.getResourceId(), _contentMap.getFileExtn(), _contentMap.getFileType());
			String firstFilePath = StoreUtil.constructPath(info.getUniqueKey(), info.getFileType(), info.getFileExtn(), dfsSubPath);
			ByteArrayOutputStream bos = null;
			blockId = writedfsc.startAtomicWrite(firstFilePath, DFSStoreConstants.ATOMIC_WRITE_FILE_SIZE);
			logger.log(Level.INFO, "Going to start atomic write in blockId : {0}", new String[]{blockId});
			for (DFSContentMap dfsPutContent : contentMap) {
				Long resourceId = dfsPutContent.getResourceId();
				String fileType = dfsPutContent.getFileType();
				String fileExtn = dfsPutContent.getFileExtn();
				try {
					byte[] byteArray = null;
					String filePath = dfsPutContent.getFilePath();
					if (dfsPutContent.hasMessageContent()) {
						bos = new ByteArrayOutputStream();
						Message messageObj = dfsPutContent.getDataMessage();
						messageObj.writeTo(bos);
						byteArray = bos.toByteArray();
					} else {
						// A raw stream is read into memory, kept for closing at the end, and
						// replaced by an in-memory copy so a retry in writeAtomicContent can read
						// the same bytes again.
						InputStream is = dfsPutContent.getInputStream();
						byteArray = IOStreamUtils.getBytesWithoutClosing(is);
						inputStreamList.add(is);
						dfsPutContent.setInputStream(new ByteArrayInputStream(byteArray));
					}
					logger.log(Level.INFO, "@@@@@@@About to write filepath {0} in block {1} of bytes {2} for resourceId {3}", new String[] {filePath, writedfsc.getBlockId(), String.valueOf(byteArray.length), String.valueOf(resourceId)});
					WriteInfo writeInfo = writeBytes(writedfsc, resourceId, encryptionKey, fileExtn, fileType, dfsSubPath, byteArray, blockId, fileInfoMap);
					writeInfoMap.put(resourceId, writeInfo);
				} catch (Exception exception) {
					logger.log(Level.SEVERE, " Exception occurred while writing file in DFS. UserId : {0}, ResourceId : {1}, FileExtn : {2}, FileType : {3}, Exception : {4}", new String[] { userInfo.getCreatorId(), String.valueOf(resourceId), fileExtn, fileType, IOUtil.getExceptionAsString(exception) });
					throw exception;
				} finally {
					if(bos != null) {
						try {
							bos.close();
							bos = null;	
						} catch (Exception closeEx) {
							logger.log(Level.SEVERE, " Exception occurred while close the ByteArrayOutputStream. Exception : {0}", IOUtil.getExceptionAsString(closeEx) );
						}
					}
				}
			}
			writedfsc.endAtomicWrite();
			isWritten = true;
		} catch (Exception dEx) {
			logger.log(Level.SEVERE, "Exception while attempting to perform atomic write in block Id {0}, Going to call rollbackAtomicWrite. Exception : {1} ", new String[] { blockId, IOUtil.getExceptionAsString(dEx) });
			try {
				writedfsc.rollbackAtomicWrite();
				// atomicWrite has already set each written info to the new block, so the block ids
				// are put back on the cached infos after the rollback.
				replaceOldBlockId(existingBlockId, fileInfoMap);
			} catch (Exception e1) {
				logger.log(Level.SEVERE, "####### Exception while attempting to perform RollBack atomic write in block Id {0} - DFS RollBack is {1}", new String[] { blockId, IOUtil.getExceptionAsString(e1) });
			}
			throw dEx;
		} finally {
			if (isWritten) {
				// The old rows must be read before addOrUpdateStoreTable overwrites them;
				// otherwise the old sub paths needed for cleanup would be lost.
				Map<Long, DFSFileInfo> oldFileInfo = getFileInfoFromDB(fileInfoMap);
				addOrUpdateStoreTable(userInfo, fileInfoMap, existingBlockId, encryptionKey);
				deleteOldSubPathFiles(fileInfoMap, writedfsc, oldFileInfo);
			}
			DFSClientPool.returnDFSClient(writedfsc);
			logger.log(Level.FINE, "Returning DFSClient Pool after atomic write");
			for (InputStream is : inputStreamList) {
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception exception) {
					logger.log(Level.SEVERE, " Exception while closing the Inputstrem. : {0}", IOUtil.getExceptionAsString(exception));
				}
			}
		}
		return writeInfoMap;
	}

	/**
	 * The arguments come in the order extension then type, the reverse of getFileInfo, and are
	 * swapped back for that call.
	 */
	private DFSFileInfo getOrCreateFileInfo(Long resourceId, String extn, String fileType) throws Exception {
		DFSFileInfo info = getFileInfo(resourceId, fileType, extn);
		if (info == null) {
			logger.log(Level.INFO, "Going to create new FileInfo in atomicWrite. ResourceId : {0}, FileType : {1}, Extn : {2}", new Object[] { resourceId.toString(), fileType, extn });
			info = createFileInfo(resourceId, fileType, extn);
		}
		return info;
	}

	/**
	 * Resets each info's block id to the old one. It stops and returns the input map as soon as an
	 * info already has the old block id; entries visited before it keep the reset value.
	 */
	private Map<Long, DFSFileInfo> replaceOldBlockId(String oldBlockId, Map<Long, DFSFileInfo> fileInfoMap) {
		logger.log(Level.INFO, "ReplaceOldBlockId called for this  : OldBlockId : {0}, Size of the Map is : {1} ", new Object[] { oldBlockId, fileInfoMap.size() });
		Iterator iterator = fileInfoMap.entrySet().iterator();
		Map<Long, DFSFileInfo> resultMap = new HashMap<>();
		String newBlockId = null;
		Long resourceId = null;
		while (iterator.hasNext()) {
			Map.Entry pair = (Map.Entry) iterator.next();
			resourceId = (Long) pair.getKey();
			DFSFileInfo info = (DFSFileInfo) pair.getValue();
			newBlockId = info.getBlockId();
			logger.log(Level.INFO, " NewBlockId : {0}, ResourceId : {1}", new Object[] { newBlockId, resourceId.toString() });
			if (newBlockId != null && newBlockId.equals(oldBlockId)) {
				return fileInfoMap;
			}
			info.setBlockId(oldBlockId);
			resultMap.put(resourceId, info);
		}
		return resultMap;
	}

	/**
	 * Writes one file inside the open atomic write, then changes the info in place to the batch
	 * block id, the returned resource id, the shared sub path and the new path. An overwrite id is
	 * read from the client only when the info had a block id before the write.
	 */
	private WriteInfo atomicWrite(byte[] bytes, DFSClient dfsClient, Long resourceId, String blockId, String encryptionKey,
			DFSFileInfo info, String newDfsSubPath) throws Exception {
		String existingBlockId = info.getBlockId();
		boolean isOverWrite = (existingBlockId != null);
		String overWriteId = null;
		WriteInfo writeInfo = null;
		String newFilePath = "";
		printFileSize(resourceId, info);
		try {
			long startTime = System.currentTimeMillis();
			logger.log(Level.INFO,
					" Attempting to write/overwrite content of resourceID: {0}  into blockid : {1}, filepath : {2} of type tableName : {3}, size : {4}, dfsResourceId : {5}",
					new Object[] { resourceId.toString(), dfsClient.getBlockId(), info.getPath(), tableName, bytes.length, info.getDfsResourceId() });
			DFSWriteResult dfsWriteResult = getOutputStreamToWrite(dfsClient, resourceId, info, encryptionKey, newDfsSubPath);
			IOStreamUtils.write(bytes, dfsWriteResult.getOutputStream());
			newFilePath = dfsWriteResult.getFilePath();
			Map response = getDFSResponse(dfsClient, isNewDFSResourceWrite);
			String dfsResourceId = (String) response.get("DFS_RESOURCE_ID");
			info.setBlockId(blockId);
			info.setDfsResourceId(dfsResourceId);
			info.setSubPath(dfsWriteResult.getSubPath());
			info.setPath(newFilePath);
			logger.log(Level.INFO, " After Write the Response of the writeResource for the Path : {0}, BlockId : {1}, DFSResourceId : {2}", new Object[] {newFilePath, blockId, dfsResourceId });
			overWriteId = isOverWrite ? dfsClient.getOverWriteId() : null;
			writeInfo = new WriteInfo(resourceId, overWriteId, blockId, existingBlockId, newFilePath, info.getFileExtn(), info.getFileType());
			long endTime = System.currentTimeMillis();
			logger.log(Level.INFO, "{0} File written in block {1} with resourceId {2} tableName {3} old blockId {4}, Time Taken to write/overWrite - {5} ms", new String[] { newFilePath, blockId, resourceId.toString(), tableName, existingBlockId, String.valueOf((endTime - startTime)) });
			return writeInfo;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while attempting to write {0} in block Id {1} is {2}", new String[] { newFilePath, blockId, IOUtil.getExceptionAsString(ex) });
			throw ex;
		}
	}
	
	/**
	 * Each id becomes an entry with extension "dat" and the given type. An id with no entry in
	 * contentMap gets a null message.
	 */
	private List<DFSContentMap> getDFSContentMap(Map<Long, Message> contentMap, Long[] resourceIds, String fileType) {
		List<DFSContentMap> dfsContentMaps = new ArrayList<>();
		for(Long resourceId : resourceIds) {
			DFSContentMap dfsContentMap = new DFSContentMap(resourceId, null, null, "dat", fileType);
			dfsContentMap.setDataMessage(contentMap.get(resourceId));
			dfsContentMaps.add(dfsContentMap);
		}
		return dfsContentMaps;
		
	}
	

	/**
	 * The resource id and the stream are both looked up by file name, in the key order of fileIds;
	 * a name missing from contentMap gets a null stream.
	 */
	private List<DFSContentMap> getDFSContentMap(Map<String, InputStream> contentMap, Map<String, Long> fileIds, String fileType, String fileExtn) {
		List<DFSContentMap> dfsContentMaps = new ArrayList<>();
		for(String fileName : fileIds.keySet()) {
			DFSContentMap dfsContentMap = new DFSContentMap(fileIds.get(fileName), null, contentMap.get(fileName), fileExtn, fileType);
			dfsContentMaps.add(dfsContentMap);
		}
		return dfsContentMaps;
	}

	/**
	 * Image and media tables supply a map holding the stream under "DATA" and the extension under
	 * "EXTN". Other tables supply a Message stored as "dat". The file type is always null.
	 */
	private List<DFSContentMap> getDFSContentMap(HashMap contentMap) throws Exception {
		List<DFSContentMap> dfsContentMaps = new ArrayList<>();
		for(Object contents : contentMap.entrySet()) {
			Map.Entry pair = (Map.Entry)contents;
			Long resourceId  = (Long)pair.getKey();
			Object messageObj = pair.getValue();
			Message message = null;
			CommonDFSStore commonDFSStore = StoreLookUp.getDFSStore();
			InputStream is = null;
			String fileExtn;
			if(commonDFSStore.isImageOrMediaTable(storeTable)) {
				HashMap mediaMap = (HashMap)messageObj;
				is = (InputStream)mediaMap.get("DATA");
				fileExtn = (String)mediaMap.get("EXTN");
			} else {
				message = (Message)messageObj;
				fileExtn = "dat";
			}
			DFSContentMap dfsContentMap = new DFSContentMap(resourceId, null, is, fileExtn, null);
			dfsContentMap.setDataMessage(message);
			dfsContentMaps.add(dfsContentMap);
		}
		return dfsContentMaps;
	}

	@Override
	public void writeAtomicContentForNewMsg(UserInfo userInfo, HashMap contentMap, Long encryptionKey) throws Exception {
		logger.log(Level.FINE, " Attempting to write new atomic content ");
		if(contentMap.isEmpty()) {
			logger.log(Level.SEVERE, "No ContentMap found to write atomic messages for the User : {0}, DFS resourceSpace : {1}", new String[]{ userInfo.getCreatorId(), userInfo.getDFSOwnerSpace()});
			throw new Exception ("No ContentMap found to write atomic messages");
		}
		try {
			List<DFSContentMap> dfsContentMaps = getDFSContentMap(contentMap);
			writeAtomicContent(userInfo, null, dfsContentMaps, String.valueOf(encryptionKey));
		}  catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while attempting to perform atomic write : {0} ", new String[]{IOUtil.getExceptionAsString(e)});
			throw e;
		}
	}

	@Override
	public void writeAtomicMessages(UserInfo userInfo, Long[] keyArr, Map<Long, Message> contentMap, Long encryptionKey)
			throws Exception {
		writeAtomicMessages(userInfo, keyArr, contentMap, encryptionKey, null);
	}
	
	@Override
	public void writeAtomicMessages(UserInfo userInfo, Long[] keyArr, Map<Long, Message> contentMap, Long encryptionKey, String fileType) throws Exception {
		logger.log(Level.FINE, " Attempting to write new atomic content ");
		if(keyArr == null || keyArr.length == 0 || contentMap == null || contentMap.isEmpty()) {
			logger.log(Level.SEVERE, "No resource Ids found to write atomic messages for the User : {0}, DFS resourceSpace : {1}", new String[]{ userInfo.getCreatorId(), userInfo.getDFSOwnerSpace()});
			throw new Exception ("No ContentMap or resourceIds found to write atomic messages");
		}
		try {
			List<DFSContentMap> dfsContentMaps = getDFSContentMap(contentMap, keyArr, fileType);
			writeAtomicContent(userInfo, null, dfsContentMaps, String.valueOf(encryptionKey));
		}  catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while attempting to perform atomic write : creator {0} encryptionKey {1} exception is {2} ", new String[]{userInfo.getCreatorId(),encryptionKey.toString(), IOUtil.getExceptionAsString(e)});
			throw e;
		}
	}

	@Override
	public void writeAtomicFiles(UserInfo userInfo, String fileType, String extn,  Map<String, Long> fileIds, Map<String, InputStream> contentMap, Long encryptionKey)
			throws Exception {
		// Rejects empty or null file-id and content maps before building the entries.
		logger.log(Level.FINE, " Attempting to write new atomic content ");
		if(fileIds == null || fileIds.isEmpty() || contentMap == null || contentMap.isEmpty()) {
			logger.log(Level.SEVERE, "No filename found to write atomic messages for the User : {0}, DFS resourceSpace : {1}", new String[]{ userInfo.getCreatorId(), userInfo.getDFSOwnerSpace()});
			throw new Exception ("No ContentMap or resourceIds found to write atomic messages");
		}
		try {
			List<DFSContentMap> dfsContentMaps = getDFSContentMap(contentMap, fileIds, fileType, extn);
			writeAtomicContent(userInfo, null, dfsContentMaps, String.valueOf(encryptionKey));
		}  catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while attempting to perform atomic write : creator {0} encryptionKey {1} exception is {2} ", new String[]{ userInfo.getCreatorId(),encryptionKey.toString(), IOUtil.getExceptionAsString(e)});
			throw e;
		}
	}
	
	/**
	 * Loads the current store row for each written resource. A resource with no row gets a newly
	 * built info with no block id, so deleteOldSubPathFiles later skips it.
	 */
	private Map<Long, DFSFileInfo> getFileInfoFromDB(Map<Long, DFSFileInfo> newInfoMap) throws Exception {
		Map<Long, DFSFileInfo> infoInDB = new HashMap<>();
		for(Map.Entry<Long, DFSFileInfo> entry : newInfoMap.entrySet()) {
			Long resourceId = entry.getKey();
			DFSFileInfo newInfo = entry.getValue();
			Row row = StoreUtil.getStoreRow(ownerInfo.getResourceSpace(), resourceId, newInfo.getFileType(), newInfo.getFileExtn(), storeTable, columnName);
			DFSFileInfo info = null;
			if(row == null) {
				info = createFileInfo(resourceId, newInfo.getFileType(), newInfo.getFileExtn(), newInfo.getUniqueKey(), newInfo.getEncryptionStatus());
			} else {
				info = (DFSFileInfo) convertToFileInfo(row, newInfo.getUniqueKey(), newInfo.getEncryptionStatus());
			}
			logger.log(Level.INFO, " getFileInfoFromDB called for the ResourceId: {0}, OldDFSResourceId : {1}, OldBlockId: {2}, OldPath: {3}, OldSubPath : {4}::::  newSubPath : {5}, ", new Object[] {resourceId.toString(), info.getDfsResourceId(), info.getBlockId(), info.getPath(), info.getSubPath(), newInfo.getSubPath() });
			infoInDB.put(resourceId, info);
		}
		return infoInDB;
	}
	
	/**
	 * The info is added to fileInfoMap only after its write succeeds, so a rollback resets only
	 * the files actually written.
	 */
	private WriteInfo writeBytes(DFSClient writedfsc, Long resourceId, String encryptionKey, String extn, String fileType, String dfsSubPath, byte[] content, String blockId, Map<Long, DFSFileInfo> fileInfoMap) throws Exception {
		DFSFileInfo info = getOrCreateFileInfo(resourceId, extn, fileType);
		WriteInfo writeInfo = atomicWrite(content, writedfsc, resourceId, blockId, encryptionKey, info, dfsSubPath);
		logger.log(Level.INFO, " Atomic write completed for ResourceId : {0}", new Object[] { resourceId.toString() });
		fileInfoMap.put(resourceId, info);
		return writeInfo;
	}
	/**
	 * Passes each resource's old path and ids to deleteResource when the sub path changed.
	 * Example: old "p1", new "p2" removes the p1 file if the config allows it.
	 */
	private void deleteOldSubPathFiles(Map<Long, DFSFileInfo> resourceInfoMap, DFSClient dfsClient, Map<Long, DFSFileInfo> oldInfoMap) throws Exception {
		for (Map.Entry<Long, DFSFileInfo> entry : resourceInfoMap.entrySet()) {
			Long resourceId = entry.getKey();
			DFSFileInfo oldInfo = oldInfoMap.get(resourceId);
			String oldSubPath = oldInfo.getSubPath();
			String newSubPath = entry.getValue().getSubPath();
			logger.log(Level.INFO, " DeleteOldSubPathFiles called for the ResourceId: {0}, OldDFSResourceId : {1}, OldBlockId: {2}, OldPath: {3}, OldSubPath : {4}::::  newSubPath : {5}, ",
					new Object[] { resourceId.toString(), oldInfo.getDfsResourceId(), oldInfo.getBlockId(), oldInfo.getPath(), oldSubPath, newSubPath});
			if (oldSubPath != null && newSubPath != null && !oldSubPath.equals(newSubPath)) {
				deleteResource(resourceId, dfsClient, oldInfo.getDfsResourceId(), oldInfo.getBlockId(), oldInfo.getPath());
			}
		}
	}

	/**
	 * Inserts new rows when there was no existing block and tableName differs from storeTable;
	 * otherwise it updates the loaded rows with del time -1. The stored size of each file is
	 * measured with a read client, and the encryption key is then updated for all ids.
	 */
	private void addOrUpdateStoreTable(UserInfo userInfo, Map<Long, DFSFileInfo> fileInfoMap, String existingBlockId, String encryptionKey) throws Exception {
		Long resourceId = null;
		DFSClient dfsClient = getDFSClientForRead(userInfo.getResourceSpace());
		logger.log(Level.INFO, " AddOrUpdateStoreTable method called for the BlockId : {0}, TableName : {1}, StoreTableName : {2}, fileMap size : {3}",new String[] { existingBlockId, tableName, storeTable, String.valueOf(fileInfoMap.size()) });
		try {
			Set<Long> resourceIds = fileInfoMap.keySet();
			Iterator i = fileInfoMap.entrySet().iterator();
			boolean isNewRow = (existingBlockId == null) && !tableName.equalsIgnoreCase(storeTable);
			DataObject dataObject = null;
			if (isNewRow) {
				dataObject = DataAccess.constructDataObject();
			} else {
				Criteria cri = new Criteria(Column.getColumn(storeTable, columnName), resourceIds.toArray(new Long[0]), QueryConstants.IN);
				if (isDataFromCache) {
					// With cached data, data is reloaded before use and the whole reloaded object
					// is updated, not just the filtered rows.
					data = getResourceInfo();
					dataObject = data;
				} else {
					dataObject = data.getDataObject(storeTable, cri);
				}
			}
			while (i.hasNext()) {
				Map.Entry pair = (Map.Entry) i.next();
				resourceId = (Long) pair.getKey();
				DFSFileInfo info = (DFSFileInfo) pair.getValue();
				logger.log(Level.INFO, " Before get the file path {0}", info.getPath());
				long size = getEncryptedFileSize(resourceId, info.getPath(), info.getBlockId(), dfsClient, info.getDfsResourceId());
				if (isNewRow) {
					Row storeTableRow = StoreUtil.createStoreTableRow(userInfo, info.getBlockId(), resourceId, info.getFileType(),
							info.getFileExtn(), tableName, storeTable, columnName, hasFileSize, size, info.getDfsResourceId(), info.getSubPath());
					dataObject.addRow(storeTableRow);
				} else {
					Row storeRow = StoreUtil.getUpdatedStoreTableRow(userInfo, data, info.getBlockId(), resourceId, info.getFileType(),
							info.getFileExtn(), storeTable, columnName, -1l, hasFileSize, size, info.getDfsResourceId(), info.getSubPath());
					dataObject.updateRow(storeRow);
				}
			}
			if (isNewRow && dataObject != null) {
				StoreUtil.add(userInfo, dataObject);
			} else if (dataObject != null) {
				StoreUtil.update(userInfo, dataObject);
			}
			StoreUtil.updateEncryptionKey(userInfo, data, tableName, columnName, resourceIds, encryptionKey);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while update the file size int Store table. ResourceSpace : {0}, ResourceId : {1}, StoreTableName : {2}, Exception : {3}", new String[] { userInfo.getResourceSpace(), String.valueOf(resourceId), storeTable, IOUtil.getExceptionAsString(e) });
			throw e;
		} finally {
			DFSClientPool.returnDFSClient(dfsClient);
			logger.log(Level.FINE, " Returning the DFSClient ....");
		}
	}

	private void printFileSize(Long resourceId, DFSFileInfo fileInfo) {
		if(fileInfo != null) {
			logger.log(Level.INFO, "File size calculated before read/write. ResourceId : {0}, Existing BlockId : {1}, Size : {2}", new String[] { String.valueOf(resourceId), fileInfo.getBlockId(), String.valueOf(fileInfo.getSize()) });
		}
	}
	
	/**
	 * Returns the size DFS reports for the stored file, so for encrypted files it is the encrypted
	 * size. Errors are logged at INFO and give 0, not -1.
	 */
	private long getEncryptedFileSize(Long resourceId, String filePath, String blockId, DFSClient dfsClient, String dfsResourceId) {
		long size = 0;
		try {
			if(dfsResourceId != null) {
				FileResourceInfo fileResourceInfo = new FileResourceInfo(filePath, dfsResourceId);
				FileInfo fileInfo = dfsClient.getDetail(fileResourceInfo, blockId);
				size = fileInfo.getSize();
			} else {
				FileInfo fileInfo = dfsClient.getDetail(filePath, blockId);
				size = fileInfo.getSize();
			} 
			logger.log(Level.FINE, " Size after write content of resourceID: {0}  into blockid : {1}, filepath : {2} of type tableName : {3}, Size : {4}", new Object[] {String.valueOf(resourceId), blockId, filePath, tableName, size });
		} catch (Exception dfsException) {
			logger.log(Level.INFO, " Exception occurred while call the getDetails in atomicwrite. ResourceId : {0}, FilePath : {1}, BlockId : {2}, Exception : {3}", new String[] { String.valueOf(resourceId), filePath, blockId, IOUtil.getExceptionAsString(dfsException) });
		}
		return size;
	}
	
	/**
	 * A failed lookup yields null, which makes getDFSClient fall back to block-based selection.
	 */
	private String getClientType() {
		try {
			return StoreUtil.getClientType(ownerInfo.getResourceSpace());
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while getting the client type for the Resource Space : {0}, Exception : {1}", new String[] { ownerInfo.getResourceSpace(), IOUtil.getExceptionAsString(e) });
		}
		return null;
	}

	/**
	 * Prefers the file's own block id and falls back to its latest block id. Example: a new info
	 * with block null and latest "B9" asks the pool for a client bound to "B9".
	 */
	public DFSClient getDFSClientForWrite(String dfsOwnerSpace, DFSFileInfo fileInfo) throws DFSException {
		String latestBlockId = null;
		if(fileInfo != null) {
			latestBlockId = fileInfo.getBlockId();
			if(latestBlockId == null) {
				latestBlockId = fileInfo.getLatestDFSBlockId();
			}
		}
		logger.log(Level.INFO, "########### Getting DFS Client for write using latest blockId : {0}, ResourceSpace : {1} and serviceName : {2}", new String[] { latestBlockId, dfsOwnerSpace, serviceName });
		return getDFSClient(dfsOwnerSpace, latestBlockId);
	}
	
	private DFSClient getDFSClientForRead(String dfsOwnerSpace) throws DFSException {
		logger.log(Level.INFO, "Getting DFS Client for read. ResourceSpace : {0} and serviceName : {1}", new String[] { dfsOwnerSpace, serviceName });
		return getDFSClient(dfsOwnerSpace, null);
	}
	
	/**
	 * A configured client type wins over any block id. Next comes a write client bound to the
	 * block, and last the default client for the space and service.
	 */
	private DFSClient getDFSClient(String dfsOwnerSpace, String latestBlockId) throws DFSException {
		String clientType = getClientType();
		if (clientType != null) {
			return DFSClientPool.getDFSClient(dfsOwnerSpace, serviceName, ClientType.valueOf(clientType));
		} else if(latestBlockId != null) {
			return DFSClientPool.getDFSClientForWrite(dfsOwnerSpace, serviceName, latestBlockId);
		} else {
			return DFSClientPool.getDFSClient(dfsOwnerSpace, serviceName);
		}
		
	}

	private boolean checkIfExist(DFSClient dfsClient, String path, String existingBlockId) {
		boolean isExist = true;
		try {
			isExist = dfsClient.exists(path, existingBlockId);
		} catch (DFSException dfsEx) {
			logger.log(Level.SEVERE, "DFSException for path : {0}, existingBlockId : {1},  {2}",
					new String[] { path, existingBlockId, IOUtil.getExceptionAsString(dfsEx) });
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception for path : {0}, existingBlockId : {1},  {2}",
					new String[] { path, existingBlockId, IOUtil.getExceptionAsString(ex) });
		}
		return isExist;
	}
	
	/**
	 * Example: type "thumb" gives "thumb_plain"; a null or empty type gives "plain".
	 */
	private String populatePlainFileType(DFSFileInfo fileInfo) {
		String existingFileType = (fileInfo != null) ? fileInfo.getFileType() : null;
		String plainFileType = ((existingFileType != null) && !existingFileType.isEmpty()) ? existingFileType + "_plain" : "plain";
		return plainFileType;
	}
	
	private void deletePlainFile(Long resourceId, DFSFileInfo info) {
		deletePlainFileFromStore(resourceId, info);
		deletePlainFileFromDB(resourceId, info);
	}

	/**
	 * Runs only for encrypted files with no DFS resource id. The companion path is built through
	 * createFileInfo, which generates a sub path, and is deleted only when it exists under the
	 * file's block. Errors are logged and never propagate.
	 */
	private void deletePlainFileFromStore(Long resourceId, DFSFileInfo info) {
		DFSClient dfsClient = null;
		try {
			logger.log(Level.INFO, "Going to delete Plaing file write for the resourceId : {0}, DFSResourceId : {1}", new Object[]{ String.valueOf(resourceId), info.getDfsResourceId() });
			if (info.getEncryptionStatus() == FILE_ENCRYPTED && (info.getDfsResourceId() == null || info.getDfsResourceId().isEmpty())) {
				logger.log(Level.INFO, "Going to delete Plaing file write for the resourceId : {0}, DFSResourceId : {1}", new Object[]{ String.valueOf(resourceId), info.getDfsResourceId() });
				String fileExtn = info.getFileExtn();
				String blockId = info.getBlockId();
				String plainFileType = populatePlainFileType(info);
				DFSFileInfo plainFileInfo = createFileInfo(resourceId, plainFileType, fileExtn); 
				String plainPath = plainFileInfo.getPath();
				dfsClient = getDFSClient(ownerInfo.getDFSOwnerSpace(), blockId);
				boolean isExist = dfsClient.exists(plainPath, blockId); 
				if (blockId != null && isExist) {
					logger.log(Level.INFO, "Deleting plain file from Store path : {0}, blockId : {1}", new String[] { plainPath, blockId });
					boolean status = dfsClient.delete(plainPath, blockId);
					logger.log(Level.INFO, "Deleted plain file from Store path : {0}, blockId : {1}, status : {2}", new String[] { plainPath, blockId, String.valueOf(status) });
				}
			} else {
				logger.log(Level.INFO, " Plaing file delete skipped for the resourceId : {0}, DFSResourceId : {1}", new Object[]{ String.valueOf(resourceId), info.getDfsResourceId() });
			}
		} catch (DFSException dfse) {
			logger.log(Level.SEVERE, "DFSException while delete plain file for {0} : {1} ", new Object[] { String.valueOf(resourceId), IOUtil.getExceptionAsString(dfse) });
			return;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while delete plain file for {0} : {1} ", new Object[] { String.valueOf(resourceId), IOUtil.getExceptionAsString(e) });
			return;
		} finally {
			if (dfsClient != null) {
				DFSClientPool.returnDFSClient(dfsClient);
			}
		}
	}

	/**
	 * Deletes the companion row only for encrypted files and only when tableName differs from
	 * storeTable. Errors are logged and never propagate.
	 */
	private void deletePlainFileFromDB(Long resourceId, DFSFileInfo info) {
		if (info == null) {
			logger.log(Level.INFO,"GraphicsFileInfo is null in deletePlainFileFromDB() resourceId: {0}", new String[] {resourceId.toString()});
			return;
		}
		try {
			if (info.getEncryptionStatus() == FILE_ENCRYPTED) {
				String fileExtn = (info != null) ? info.getFileExtn() : null;
				String plainFileType = populatePlainFileType(info);
				if(!tableName.equals(storeTable)) {
					logger.log(Level.INFO, "Deleting plain file from DB resourceId: {0}, fileType : {1}, fileExtn : {2}, storeTable : {3}, columnName : {4}, tableName : {5}", new String[] { String.valueOf(resourceId), plainFileType, fileExtn, storeTable, columnName, tableName });
					StoreUtil.delete(ownerInfo, storeTable, columnName, resourceId, plainFileType, fileExtn);
					logger.log(Level.INFO, "Deleted plain file from DB resourceId: {0}, fileType : {1}, fileExtn : {2}", new String[] { String.valueOf(resourceId), plainFileType, fileExtn });
				}
			}
		} catch (DFSException dfse) {
			logger.log(Level.SEVERE, "DFSException while delete plain file for {0} : {1} ", new Object[] { String.valueOf(resourceId), IOUtil.getExceptionAsString(dfse) });
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while delete plain file for {0} : {1} ", new Object[] { String.valueOf(resourceId), IOUtil.getExceptionAsString(e) });
		}
	}
	
	/**
	 * Only for tables with the store cache enabled. When the cached data fails validation, data
	 * and map are reloaded, isDataFromCache is cleared and the fresh data is put back into the
	 * SASCacheAPI cache under the store query. Infos taken from the old map are not refreshed.
	 */
	private void validateDFSFileInfo(Long resourceId, String fileType, String fileExtn) throws Exception {
		if (StoreCacheUtil.isStoreCacheEnabled(storeTable)) {
			boolean isValidStore = StoreCacheValidation.isValidStore(data, storeTable, columnName, docId, resourceId, fileType, fileExtn);
			if (!isValidStore) {
				SelectQuery query = StoreUtil.getStoreQuery(docId, resourceIds, tableName, columnName, storeTable);
				String storeCachePersistence = StoreCacheUtil.getStoreCachePersistence(storeTable);
				logger.log(Level.INFO, "INVALID_STORE_FILE_INFO. dbSpace : {0} resourceId : {1} fileType : {2} fileExtn : {3} query : {4} storeCachePersistence : {5}", new Object[] { 
						ownerInfo.getResourceSpace(), String.valueOf(resourceId), fileType, fileExtn, query.toString(), storeCachePersistence });
				data = getResourceInfo();
				map = convertToFileInfo(data);
				isDataFromCache = false;
				CommonAPILookUp commonAPILookUp = CommonAPILookUp.getInstance();
				SASCacheAPI sasCacheAPI = commonAPILookUp.getSASCacheAPI(ownerInfo.getResourceSpace());
				sasCacheAPI.put(storeCachePersistence, query, data);
			}
		}
	}
	
	/**
	 * Holds the client and file info between getOutputStream and the later updateDFSInfos and
	 * returnDFSClient calls. An inner class, so each instance is tied to the DFSStore that created
	 * it.
	 */
	private class DFSClientVO {
		private DFSClient dfsClient;
		private DFSFileInfo fileInfo;
		
		public DFSClientVO(DFSClient dfsClient, DFSFileInfo fileInfo) {
			this.dfsClient = dfsClient;
			this.fileInfo = fileInfo;
		}
		
		public DFSClient getDfsClient() {
			return dfsClient;
		}
		
		public void setDfsClient(DFSClient dfsClient) {
			this.dfsClient = dfsClient;
		}
		
		public DFSFileInfo getFileInfo() {
			return fileInfo;
		}
		
		public void setFileInfo(DFSFileInfo fileInfo) {
			this.fileInfo = fileInfo;
		}
	}
}
