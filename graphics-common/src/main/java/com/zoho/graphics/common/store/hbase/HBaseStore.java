/*
 * Stores and fetches resource files through the HBase API for the owner's resource space. Each
 * operation turns a resource id, file type and extension into a row key with getFilePath, then
 * reads, writes or deletes that key. The row keys come from the inherited storeTable and from
 * per-resource file descriptions in the inherited map. This class never sets any of these itself,
 * so init must run before the other methods. Single-resource and convenience overloads all funnel
 * into a few full-signature methods.
 */
package com.zoho.graphics.common.store.hbase;

import com.adventnet.persistence.Row;
import com.show.protobuf.Message;
import com.zoho.graphics.common.lookup.CommonAPILookUp;
import com.zoho.graphics.common.nosql.api.HBaseAPI;
import com.zoho.graphics.common.nosql.util.HBaseUtil;
import com.zoho.graphics.common.store.DefaultStore;
import com.zoho.graphics.common.store.GraphicsFileInfo;
import com.zoho.graphics.common.store.StoreLookUp;
import com.zoho.graphics.common.store.StoreUtil;
import com.zoho.graphics.common.vo.UserInfo;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HBaseStore extends DefaultStore {
	
	private static final Logger LOGGER = Logger.getLogger(HBaseStore.class.getName());
	
	public void init (UserInfo ownerInfo, Long docId, Long resourceId, int storeType) throws Exception {
		this.init(ownerInfo, docId, new Long[] {resourceId}, storeType);
	}
	
	@Override
	public void init (UserInfo ownerInfo, Long docId, Long[] resourceIds, int storeType) throws Exception {
		// The initialized guard makes repeated init calls do nothing, so the first call's owner,
		// document and resources stay in effect.
		if (!this.initialized) {
			super.init(ownerInfo, docId, resourceIds, storeType);
		}
	}
	
	public void init (UserInfo ownerInfo, Long resourceId, int storeType) throws Exception {
		this.init(ownerInfo, new Long[] {resourceId}, storeType);
	}
	
	@Override
	public void init (UserInfo ownerInfo, Long[] resourceIds, int storeType) throws Exception {
		if (!this.initialized) {
			super.init(ownerInfo, resourceIds, storeType);
		}
	}

	@Override
	protected GraphicsFileInfo convertToFileInfo(Row row, int encryptType, GraphicsFileInfo fileInfo) {
		return new HBaseFileInfo(fileInfo);
	}

	@Override
	public HBaseFileInfo getFileInfo(Long resourceId, String fileType, String fileExtn) throws Exception {
		// The cast assumes the base lookup returns an entry built by convertToFileInfo.
		return (HBaseFileInfo) super.getFileInfo(resourceId, fileType, fileExtn);
	}

	@Override
	public HBaseFileInfo getFileInfo(GraphicsFileInfo fileInfo, String fileType, String fileExtn) {
		HBaseFileInfo alamoFileInfo = (HBaseFileInfo) fileInfo;
		// Extensions match case-insensitively, and fileExtn must be non-null because
		// equalsIgnoreCase is called on it. A null fileType matches a stored type that is null or
		// empty. For example, (null, "DAT") matches a stored type of "" with extension "dat". A
		// non-null type must equal the stored type ignoring case.
		if (fileExtn.equalsIgnoreCase(alamoFileInfo.getFileExtn()) &&
				((fileType == null && (alamoFileInfo.getFileType() == null || alamoFileInfo.getFileType().isEmpty())) ||
				(fileType != null && fileType.equalsIgnoreCase(alamoFileInfo.getFileType())))) {
			return alamoFileInfo; 
		}
		return null;
	}

	@Override
	public InputStream read(Long resourceId, String fileExtn, String encKey) throws Exception {
		return read(resourceId, null, fileExtn, encKey);
	}

	@Override
	public InputStream read(Long resourceId, String fileType, String fileExtn, String encKey) throws Exception {
		// The HBase API instance is chosen per resource space, and the same space is passed again
		// on the call itself.
		HBaseAPI hBaseAPI = CommonAPILookUp.getInstance().getHBaseAPI(this.ownerInfo.getResourceSpace());
		String key = getFilePath(resourceId, fileType, fileExtn);
		// The stream is returned as is, and the log records whether it was null.
		InputStream is = hBaseAPI.read(this.ownerInfo.getResourceSpace(), key, HBaseUtil.getModuleName(), HBaseUtil.getEntityName());
		LOGGER.log(Level.INFO, "File Read in HBase ended with resourceSpace : {0}, isDataAvail : {1} resourceId :{2} fileType :{3} extension :{4}, key - {5}",
			new String[] {this.ownerInfo.getResourceSpace(), String.valueOf(is!=null), String.valueOf(resourceId), String.valueOf(fileType), String.valueOf(fileExtn), key});
		return is;
	}
	
	@Override
	public void write(Long resourceId, String fileType, String fileExtn, Message message, String encKey)
			throws Exception {
		// Serializes the protobuf message to bytes and reuses the byte-array path, so both forms
		// use the same row key.
		write(resourceId, fileType, fileExtn, message.toByteArray(), encKey);
	}

	@Override
	public void write(Long resourceId, String fileExtn, Message message, String encKey) throws Exception {
		write(resourceId, null, fileExtn, message, encKey);
	}

	@Override
	public void write(Long resourceId, String fileExtn, byte data[], String encKey) throws Exception {
		write(resourceId, null, fileExtn, data, encKey);
	}

	@Override
	public void write(Long resourceId, String fileType, String fileExtn, byte data[], String encKey) throws Exception {
		HBaseAPI hBaseAPI = CommonAPILookUp.getInstance().getHBaseAPI(this.ownerInfo.getResourceSpace());
		String key = getFilePath(resourceId, fileType, fileExtn);
		long size = hBaseAPI.write(this.ownerInfo.getResourceSpace(), key, data, HBaseUtil.getModuleName(), HBaseUtil.getEntityName());
		LOGGER.log(Level.INFO, "File write in HBase ended with resourceSpace : {0}, resourceId :{1} fileType :{2} extension :{3} size :{4}, key - {5}",
			new String[] {this.ownerInfo.getResourceSpace(), String.valueOf(resourceId), String.valueOf(fileType), String.valueOf(fileExtn), String.valueOf(size), key});
	}

	@Override
	public long write(Long resourceId, String fileExtn, InputStream is, String encKey) throws Exception {
		return write(resourceId, null, fileExtn, is, encKey);
	}
	
	@Override
	public long write(Long resourceId, String fileExtn, InputStream is, String encKey, boolean is_Mapped) throws Exception { 
		return write(resourceId, null, fileExtn, is, encKey, is_Mapped);
	}

	@Override
	public long write(Long resourceId, String fileType, String fileExtn, InputStream is, String encKey) throws Exception {
		return write(resourceId, fileType, fileExtn, is, encKey, false);
	}

	@Override
	public long write(Long resourceId, String fileType, String fileExtn, InputStream is, String encKey, boolean is_Mapped) throws Exception {
		HBaseAPI hBaseAPI = CommonAPILookUp.getInstance().getHBaseAPI(this.ownerInfo.getResourceSpace());
		String key = getFilePath(resourceId, fileType, fileExtn);
		// The caller's stream is wrapped in a BufferedInputStream before being handed to HBase;
		// the returned size is what the API reports as written.
		long size = hBaseAPI.write(this.ownerInfo.getResourceSpace(), key, new BufferedInputStream(is), HBaseUtil.getModuleName(), HBaseUtil.getEntityName());
		LOGGER.log(Level.INFO, "File write in HBase ended with resourceSpace : {0}, resourceId :{1} fileType :{2} extension :{3} size :{4}, key - {5}",
			new String[] {this.ownerInfo.getResourceSpace(), String.valueOf(resourceId), String.valueOf(fileType), String.valueOf(fileExtn), String.valueOf(size), key});
		return size;
	}
	

	@Override
	public void writeAtomicContentForNewMsg(UserInfo userInfo, HashMap resourceContentMap, Long encryReference) throws Exception {
		// The map is raw, so each key is cast to Long and unboxed; a null key fails here.
		for (Object entry : resourceContentMap.entrySet()) {
			Map.Entry<Object, Object> entry1 = (Map.Entry<Object, Object>) entry;
			long resourceId = (Long) entry1.getKey();
			Object data = entry1.getValue();
			
			// The DFS store decides the value's shape. For image or media tables, the value is a
			// map with the stream under "DATA" and the extension under "EXTN". For other tables,
			// it is a protobuf Message stored with extension "dat" and no file type.
			if (StoreLookUp.getDFSStore().isImageOrMediaTable(this.storeTable)) {
				HashMap map = (HashMap) data;
				InputStream inp = (InputStream) map.get("DATA");
				String fileExtn = (String) map.get("EXTN");
				write(resourceId, null, fileExtn, inp, String.valueOf(encryReference), true);
			}
			else {
				Message msg = (Message) data;
				String fileExtn = "dat";
				write(resourceId, fileExtn, msg, String.valueOf(encryReference));
			}
		}
	}
	
	private String getFilePath(long resourceId, String fileType, String fileExtn) throws Exception {
		String key = null;
		// Rows of these three tables are keyed by the resource id alone, so files with different
		// types or extensions for one resource share a single key.
		if (storeTable.equals("Images") || storeTable.equals("ImageResize") || storeTable.equals("ImageConversion")) {
			key = String.valueOf(resourceId);
		} else {
			// Other tables need a matching file description, since its fields are read directly.
			// The path is built from the stored unique key, type and extension, not from the
			// arguments, so the stored spelling of type and extension wins.
			HBaseFileInfo fileInfo = this.getFileInfo(resourceId, fileType, fileExtn);
			key = StoreUtil.constructPath(fileInfo.getUniqueKey(), fileInfo.getFileType(), fileInfo.getFileExtn());
		}
		return key;
	}
	
	@Override
	public void delete(Long resourceId, String fileExtn) throws Exception {
		delete(resourceId, null, fileExtn);
	}

	@Override
	public void delete(Long resourceId, String fileType, String fileExtn) throws Exception {
		HBaseAPI hBaseAPI = CommonAPILookUp.getInstance().getHBaseAPI(this.ownerInfo.getResourceSpace());
		// Unlike read and write, delete passes only the module name and no entity name to the API.
		hBaseAPI.delete(this.ownerInfo.getResourceSpace(), getFilePath(resourceId, fileType, fileExtn), HBaseUtil.getModuleName());
		LOGGER.log(Level.INFO, "File delete in HBase ended with resourceSpace : {0}, resourceId :{1} fileType :{2} extension :{3}",
			new String[] {this.ownerInfo.getResourceSpace(), String.valueOf(resourceId), String.valueOf(fileType), String.valueOf(fileExtn)});
	}

	@Override
	public void deleteResource(Long resourceId, boolean deleteFromDB) throws Exception {
		// Deletes every file recorded for the resource by delegating to the list form with that
		// one id.
		delete(List.of(resourceId));
	}

	@Override
	public void deleteResource(Long resourceId) throws Exception {
		deleteResource(resourceId, true);
	}

	@Override
	public void deleteResources() throws Exception {
		Set<Long> keySet = map.keySet();
		// Copies the map's keys into a new list, so every resource known to this store is deleted.
		delete(new ArrayList<>(keySet));
	}
	
	@Override
	public void delete(List<Long> resourceIds) throws Exception {
		// Each id must have an entry in map, because its list of file descriptions is iterated
		// without a null check; each description triggers one HBase delete by its type and
		// extension.
		for (Long resourceId : resourceIds) {
			List<GraphicsFileInfo> list = map.get(resourceId);
			for (GraphicsFileInfo fileInfo: list) {
				HBaseFileInfo alamoFileInfo = (HBaseFileInfo) fileInfo;
				delete(resourceId, alamoFileInfo.getFileType(), alamoFileInfo.getFileExtn());
			}
		}
	}
}
