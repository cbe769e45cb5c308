/*
 * Store that does nothing with content. Every read returns null, the stream writes return -1, the
 * stream form of writeBigFile returns 0, file sizes are -1, and deletes and the other writes do
 * nothing. It still inherits AbstractStore.init, so resource rows and unique keys are loaded, and
 * getUniqueKey answers from that map. Both conversion hooks add nothing, so each entry carries
 * only the type, extension, resource id and unique key set by the base class, and no file info
 * lookup ever matches.
 */
package com.zoho.graphics.common.store;

import com.adventnet.persistence.Row;
import com.show.protobuf.Message;
import com.zoho.graphics.common.store.dfs.WriteInfo;
import com.zoho.graphics.common.vo.UserInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DefaultStore extends AbstractStore {

    @Override
    public InputStream read(Long resourceId, String fileExtn, String encryptionKey) throws Exception {
        // Returns null rather than an empty stream, so any caller reading the result has to handle
        // null.
        return null;
    }

    @Override
    public InputStream read(Long resourceId, String fileType, String fileExtn, String encryptionKey) throws Exception {
        return null;
    }

    @Override
    public InputStream read(Long resourceId, String fileType, String fileExtn, String encryptionKey, int offset) throws Exception {
        return null;
    }

    @Override
    public long write(Long resourceId, String fileExtn, InputStream is, String encryptionKey) throws Exception {
        // Returns -1 when nothing is written; the other stream write overloads below return the
        // same value.
        return -1;
    }

    @Override
    public long write(Long resourceId, String fileExtn, InputStream is, String encryptionKey, boolean closeStream)
            throws Exception {
        return -1;
    }

    @Override
    public long write(Long resourceId, String fileType, String fileExtn, InputStream is, String encryptionKey, boolean closeStream)
            throws Exception {
        return -1;
    }

    @Override
    public long write(Long resourceId, String fileType, String fileExtn, InputStream is, String encryptionKey)
            throws Exception {
        return -1;
    }

    @Override
    public void delete(Long resourceId, String fileExtn) throws Exception {
    }

    @Override
    public void delete(Long resourceId, String fileType, String fileExtn) throws Exception {
    }

    @Override
    public void delete(List<Long> resourceIds) throws Exception {

    }

    @Override
    public void deleteResource(Long resourceId, boolean deleteFromDB) throws Exception{

    }

    @Override
    public void deleteResource(Long resourceId) throws Exception{

    }

    @Override
    public void deleteResources()throws Exception{

    }

    @Override
    public void deleteAllResources() throws Exception {
        // Goes through deleteResources, so a subclass that overrides only deleteResources changes
        // both calls.
        deleteResources();
    }

    @Override
    public void write(Long resourceId, String fileType, String fileExtn, Message message, String encryptionKey)
            throws Exception {

    }

    @Override
    public void write(Long resourceId, String fileExtn, Message message, String encryptionKey) throws Exception {

    }

    @Override
    public void write(Long resourceId, String fileExtn, byte[] data, String encryptionKey)
            throws Exception {

    }

    @Override
    public void write(Long resourceId, String fileType, String fileExtn, byte[] data, String encryptionKey) throws Exception {

    }

    @Override
    public void writeBigFile(Long resourceId, String fileExtn, byte[] data, String encryptionKey)
            throws Exception {

    }

    @Override
    public void writeBigFile(Long resourceId, String fileType, String fileExtn, byte[] data, String encryptionKey) throws Exception{

    }

    @Override
    public InputStream readBigFile(Long resourceId, String fileExtn, String encryptionKey) throws Exception {
        return null;
    }

    @Override
    public InputStream readBigFile(Long resourceId, String fileType, String fileExtn, String encryptionKey) throws Exception {
        return null;
    }

    @Override
    public long writeBigFile(Long resourceId, String fileExtn, InputStream is, String encryptionKey) throws Exception {
        // Returns 0 here, whereas the other stream writes return -1.
        return 0;
    }

    @Override
    public String getUniqueKey(Long resourceId) throws Exception {
        // Needs init to have run, since the map is only built there. Uses the first file info of
        // the resource. Every entry of a resource gets the same unique key from AbstractStore, and
        // the hook here leaves it unchanged, so the first is as good as any. Unknown ids and empty
        // lists give null.
        List<GraphicsFileInfo> list = map.get(resourceId);
        if (list != null && !list.isEmpty()) {
            Iterator<GraphicsFileInfo> iter = list.iterator();
            GraphicsFileInfo info = iter.next();

            return info.getUniqueKey();
        }
        return null;
    }

    @Override
    public Map<String, Map<Long, WriteInfo>> overWriteAtomicContent(UserInfo userInfo, Map<String, List<DFSContentMap>> contentMap, String encryptionKey)
            throws Exception {
        // Both atomic writes return null, not an empty map.
        return null;
    }

    @Override
    public Map<Long, WriteInfo> writeAtomicContent(UserInfo userInfo, String existingBlockId, List<DFSContentMap> contentMap, String encryptionKey) throws Exception {
        return null;
    }

    @Override
    public void writeAtomicContentForNewMsg(UserInfo userInfo, HashMap contentMap, Long encryptionKey) throws Exception
    {

    }



	@Override
	public void writeAtomicMessages(UserInfo userInfo, Long[] toStoreResourceIds, Map<Long, Message> messages, Long encryptionKey) throws Exception
	{

	}
	
	@Override
	public void writeAtomicMessages(UserInfo userInfo, Long[] toStoreResourceIds, Map<Long, Message> newMsgMap, Long encryptionKey, String fileType) throws Exception
	{
		
	}
	
	@Override
	public void writeAtomicFiles(UserInfo userInfo, String fileType, String fileExtn, Map<String, Long> copiedOldBlockFilesId, Map<String, InputStream> oldBlockFilesMap, Long encryptionKey) throws Exception
	{
		
	}

	@Override
	public GraphicsFileInfo getFileInfo(Long resourceId, String fileType, String fileExtn) throws Exception {
		// The superclass loops over the resource's entries and asks the hook below, which always
		// returns null. This method therefore returns null for every resource id, file type and
		// extension.
		return super.getFileInfo(resourceId, fileType, fileExtn);
	}

	@Override
	public OutputStream getOutputStream(Long resourceId, String fileType, String fileExtn, String encryptionKey, boolean isForceOverwrite) throws Exception {
		// No stream is offered; the result is null whatever isForceOverwrite says.
		return null;
	}

	@Override
	public void updateDFSInfos() throws Exception{

	}

	@Override
	public void updateDFSInfos(String fileExtn) throws Exception {

	}

	@Override
	public void returnDFSClient() {

	}

    @Override
    public Map copyFile(String srcOwnerId, Long srcDocId, Long srcResourceId, String srcBlockId, String srcPath, String srcEncryptionKey, int srcEncryptionStatus,
                        String srcDfsResourceId, String destOwnerId, Long destDocId, String destFilePath, int destEncryptionStatus, String destEncryptionKey, String destUniqueKey, Long destResourceId) throws Exception {
        // Returns null, while the inherited copyImage returns an empty map.
        return null;
    }

 	@Override
	protected GraphicsFileInfo convertToFileInfo(Row rw, int encryptedStatus, GraphicsFileInfo info) throws Exception {
		// Returns the info built by the base class unchanged and reads nothing more from the row.
		return info;
	}

	@Override
	protected GraphicsFileInfo getFileInfo(GraphicsFileInfo info, String fileType, String fileExtn) throws Exception {
		// Never matches, which is why getFileInfo above always yields null.
		return null;
	}

    @Override
    public long getFileSize(Long resourceId, String fileType, String fileExtn, String encryptionKey, String blockId, String dfsResourceId, String path) throws Exception {
        // Returns -1 for any input, as does the overload that also takes the unique key row.
        return -1;
    }

    @Override
    public long getFileSize(Long resourceId, String fileType, String fileExtn, String encryptionKey, String blockId, String dfsResourceId, String path, Row uniqueKeyRow) throws Exception {
        return -1;
    }
}
