/*
 * Builds preview-engine conversion events for files held in DFS and sends them out through
 * PreviewEngineEventProducer. Each public submitConversionEvent overload creates an event id. It
 * then calls constructEventProto, which assembles the service, file-association, file-metadata and
 * request-parameter messages through the private construct helpers, and submitEvent serializes and
 * sends the result. StoreUtil decides per resourceSpace whether a file is treated as encrypted;
 * the caller does not. That flag passes from the file metadata into the request parameters. The
 * class holds no mutable state, and failures are logged with the request details and rethrown.
 */
package com.zoho.graphics.common.previewengine.util;

import com.zoho.components.server.util.IOUtil;
import com.zoho.conf.Configuration;
import com.zoho.graphics.common.store.StoreUtil;
import com.zoho.graphics.common.util.ConfigurationUtil;
import com.zoho.previewengine.client.PreviewEngineEventProducer;
import com.zoho.viewer.association.FileProto;
import com.zoho.viewer.event.ConversionEventProto;
import com.zoho.viewer.event.ConversionEventProto.ConversionEvent;
import com.zoho.viewer.event.ConversionEventProto.ImageParams;
import com.zoho.viewer.event.ConversionEventProto.ImageParams.ImageDimension;
import com.zoho.viewer.event.ConversionEventProto.RequestParams;
import com.zoho.viewer.object.FileProto.File.DFSFileDetails;
import com.zoho.viewer.object.FileProto.File.EncryptionDetails;
import com.zoho.viewer.object.ServiceProto;
import com.zoho.viewer.object.ServiceProto.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PreviewEngineUtil {
	
	private static final Logger LOGGER = Logger.getLogger(PreviewEngineUtil.class.getName());
	
	/**
	 * Shared string keys exposed for callers; nothing in this class reads them.
	 */
	public static final String CAN_READ = "CAN_READ";
	public static final String SPACE_ID = "SPACE_ID";
	public static final String IS_VALID_DOMAIN = "IS_VALID_DOMAIN";
	
	/**
	 * Prefixes matched by isPreviewAuthRequest.
	 */
	private static final String AUTHORIZATION_URL = "/zviewerauthorize";
	private static final String PUBLIC_AUTHORIZATION_URL = "/zpublicviewerauthorize";
	
	/**
	 * This is a prefix match, so any URI beginning with either path counts, including longer ones
	 * such as /zviewerauthorize/x. The public prefix does not start with the other, so both checks
	 * are needed, and a null requestURI throws NullPointerException.
	 */
	public static boolean isPreviewAuthRequest(String requestURI) {
		return requestURI.startsWith(AUTHORIZATION_URL) || requestURI.startsWith(PUBLIC_AUTHORIZATION_URL);
	}

	/**
	 * The service id comes from the PEServiceId property first and falls back to the PE_SERVICE_ID
	 * configuration value with a null default; resourceSpace is recorded as the owner.
	 */
	private static Service constructServiceProto(String resourceSpace) {
		String serviceId = ConfigurationUtil.getProperty("PEServiceId");
		if(serviceId == null) {
			serviceId = Configuration.getString("PE_SERVICE_ID", null);
		}

		return ServiceProto.Service.newBuilder().setServiceId(serviceId).setOwnerZID(resourceSpace).build();	
	}

	private static FileProto.File constructFileAssociationProto(String fileId) {
		return FileProto.File.newBuilder().setFileId(fileId).build();
	}
	
	/**
	 * The DFS service name is read from configuration on every call. The resource id is optional:
	 * it is set only when dfsResourceId is neither null nor the literal text "null", otherwise the
	 * field stays unset.
	 */
	private static DFSFileDetails constructDFSFileProto(String resourceSpace, String blockId, String filePath, String dfsResourceId) {
		String dfsServiceName = ConfigurationUtil.getProperty("DFS_SERVICE_NAME");
		DFSFileDetails dfsFileDetails = com.zoho.viewer.object.FileProto.File.DFSFileDetails.newBuilder().setDfsSpace(resourceSpace).setBlockId(blockId).setFilePath(filePath).setDfsService(dfsServiceName).build();
		if(dfsResourceId != null && !dfsResourceId.equals("null")) {
			dfsFileDetails = dfsFileDetails.toBuilder().setDfsResourceId(dfsResourceId).build();
		}

		return dfsFileDetails;
	}

	/**
	 * setFileSize unboxes fileSize, so a null value throws NullPointerException before anything is
	 * sent.
	 */
	private static com.zoho.viewer.object.FileProto.File constructFileProto(String encryptionKey, Long fileSize, String extn, String resourceSpace, String blockId, Long orgId, String filePath, String dfsResourceId, boolean dfsCompression, EncryptionDetails.EncryptionType encryptionType) throws Exception {
		DFSFileDetails dfsFileDetails = constructDFSFileProto(resourceSpace, blockId, filePath, dfsResourceId);
		com.zoho.viewer.object.FileProto.File.Builder fileInfo = com.zoho.viewer.object.FileProto.File.newBuilder();
		fileInfo.setFileSystem(com.zoho.viewer.object.FileProto.File.FileSystem.DFS);
		fileInfo.setFileSize(fileSize);
		fileInfo.setExtension(extn);
		fileInfo.setDfsFileDetails(dfsFileDetails);

		// The storage settings of resourceSpace decide encryption, not the caller; encryptionKey,
		// encryptionType, orgId and dfsCompression only matter when this returns true.
		boolean isEncrypted = StoreUtil.isEncryptionEnabled(resourceSpace);
		fileInfo.setIsEncrypted(isEncrypted);

		String serviceId = ConfigurationUtil.getProperty("PEServiceId");
		if(serviceId == null) {
			serviceId = Configuration.getString("PE_SERVICE_ID", null);
		}
		if(isEncrypted) {
			EncryptionDetails.Builder encryptionDetailsBuilder = com.zoho.viewer.object.FileProto.File.EncryptionDetails.newBuilder().setEncryptionService(serviceId).setEncryptionType(encryptionType).setModuleKeyId(encryptionKey).setKMSKeyId(resourceSpace).setDfsCompression(dfsCompression);
			// The KMS org id is optional and added only when an orgId is given.
			if(orgId != null) {
				encryptionDetailsBuilder.setKMSOrgId(orgId);
			}

			fileInfo.setEncryptionDetails(encryptionDetailsBuilder.build());
			// For an encrypted file the compressed flag follows orgId: orgId 42 gives true with
			// KMSOrgId 42, while a null orgId gives false with no org id set. Unencrypted files
			// are always marked compressed.
			fileInfo.setIsCompressed(orgId != null);
		} else {
			fileInfo.setIsCompressed(true);
		}
		return fileInfo.build();
	}
	
	/**
	 * Returns a single thumbnail size taken from VideoConstants.
	 */
	private static ImageParams constructImageParams() {
		List<ImageDimension> thumbParamsList = new ArrayList<>();

		// Thumbnail dimensions of width 1280 and height 960 ( 4:3 ratio ) with quality 85
		ImageDimension thumbImgDims = ConversionEventProto.ImageParams.ImageDimension.newBuilder().setWidth(VideoConstants.THUMB_WIDTH).setHeight(VideoConstants.THUMB_HEIGHT).setQuality(VideoConstants.THUMB_QUALITY).build();
		thumbParamsList.add(thumbImgDims);

		return ConversionEventProto.ImageParams.newBuilder().addAllImageDimensions(thumbParamsList).build();
	}

	/**
	 * Preview and thumbnail generation are always requested. Thumbnail dimensions are attached
	 * only when needImageParams is true, and encryptPreview is set only for encrypted files;
	 * otherwise it keeps its default.
	 */
	private static RequestParams constructReqParams(boolean needImageParams, boolean isEncrypted) {
		ConversionEventProto.RequestParams.Builder reqParamsBuilder = ConversionEventProto.RequestParams.newBuilder();
		reqParamsBuilder.setGeneratePreview(true);
		reqParamsBuilder.setGenerateThumbnails(true);
		if(needImageParams) {
			ImageParams thImgParams = constructImageParams();
			reqParamsBuilder.setThumbnailParams(thImgParams);
		}
		
		if(isEncrypted) {
			reqParamsBuilder.setEncryptPreview(true);
		}
		
		return reqParamsBuilder.build();
	}

	private static ConversionEvent constructEventProto(String eventId, String resourceSpace, String fileId, String encryptionKey, String blockId, String filePath, String dfsResourceId, Long fileSize, String fileExtn, boolean needImageParams, boolean dfsCompression, EncryptionDetails.EncryptionType encryptionType, Long orgId) throws Exception {
		ServiceProto.Service serviceDetails = constructServiceProto(resourceSpace);
		
		FileProto.File fileAssociation = constructFileAssociationProto(fileId);
		
		com.zoho.viewer.object.FileProto.File fileInfo = constructFileProto(encryptionKey, fileSize, fileExtn, resourceSpace, blockId, orgId, filePath, dfsResourceId, dfsCompression, encryptionType);
		
		// Must run after constructFileProto, because the encrypted flag read here is the one
		// StoreUtil decided for the file metadata.
		RequestParams requestParams = constructReqParams(needImageParams, fileInfo.getIsEncrypted());
			
		// Every event is sent with HIGH priority.
		ConversionEventProto.ConversionEvent eventProto = ConversionEventProto.ConversionEvent.newBuilder().setServiceDetails(serviceDetails).setReqFileDetails(fileAssociation).setReqFileMeta(fileInfo).setRequestParams(requestParams).setEventId(eventId).setPriority(ConversionEvent.Priority.HIGH).build();

		return eventProto;
	}

	/**
	 * Overload without a DFS resource id; passing null means the resource id is never set on the
	 * DFS details.
	 */
	private static ConversionEvent constructEventProto(String eventId, String resourceSpace, String fileId, String encryptionKey, String blockId, String filePath, Long fileSize, String fileExtn, boolean needImageParams, boolean dfsCompression, EncryptionDetails.EncryptionType encryptionType, Long orgId) throws Exception {
		return constructEventProto(eventId, resourceSpace, fileId, encryptionKey, blockId, filePath, null, fileSize, fileExtn, needImageParams, dfsCompression, encryptionType, orgId);
	}

	/**
	 * Fixes dfsCompression to true, the encryption type to MULTIPLE_KEK_AND_MODULE_DEK and orgId
	 * to null, so an encrypted file sent through here is marked uncompressed and carries no KMS
	 * org id.
	 */
	public static void submitConversionEvent(String resourceSpace, String fileId, String encryptionKey, String blockId, String filePath , String dfsResourceId, Long fileSize, String fileExtn, boolean needImageParams) throws Exception {
		try {
			
			// The event id joins the prefix, the current time in milliseconds and the file id; at
			// time 12345 with fileId abc it is GRAPHIKOS_12345_abc.
			String eventId = "GRAPHIKOS_" + System.currentTimeMillis() + "_" + fileId;

			ConversionEvent eventProto = constructEventProto(eventId, resourceSpace, fileId, encryptionKey, blockId, filePath, dfsResourceId, fileSize, fileExtn, needImageParams, true, EncryptionDetails.EncryptionType.MULTIPLE_KEK_AND_MODULE_DEK, null);
	
			submitEvent(resourceSpace, eventProto);
		}
		catch (Exception e) {
			// Catches failures from both building and sending, logs the exception text with the
			// request details, then rethrows the same exception to the caller.
			LOGGER.log(Level.SEVERE, "Exception while sending conversion request :: {0} - fileId = {1}, filePath = {2}, extn = {3}, fileSize = {4}, encryptionKey = {5}, resourceSpace = {6}", new String[] {IOUtil.getExceptionAsString(e), fileId, filePath, fileExtn, String.valueOf(fileSize), encryptionKey, resourceSpace});

			throw e;
		}
	}

	/**
	 * Serializes the event to bytes and hands them to the producer together with resourceSpace.
	 * The success log is written only after the send returns without throwing.
	 */
	private static void submitEvent(String resourceSpace, ConversionEvent eventProto) throws Exception {
		PreviewEngineEventProducer.sendDataToKafka(resourceSpace, eventProto.toByteArray());
		
		LOGGER.log(Level.INFO, "Preview engine event produced to topic successfully, eventProto - {0}" , eventProto.toString());
	}

	/**
	 * Caller-controlled variant: compression, encryption type and orgId pass through unchanged,
	 * and no DFS resource id is set.
	 */
	public static void submitConversionEvent(String resourceSpace, String fileId, String encryptionKey, String blockId, String filePath, Long fileSize, String fileExtn, boolean needImageParams, boolean dfsCompression, EncryptionDetails.EncryptionType encryptionType, Long orgId) throws Exception {
		try {
			String eventId = "GRAPHIKOS_" + System.currentTimeMillis() + "_" + fileId;

			ConversionEvent eventProto = constructEventProto(eventId, resourceSpace, fileId, encryptionKey, blockId, filePath, fileSize, fileExtn, needImageParams, dfsCompression, encryptionType, orgId);
	
			submitEvent(resourceSpace, eventProto);
		
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while sending conversion request :: {0} - fileId = {1}, filePath = {2}, extn = {3}, fileSize = {4}, encryptionKey = {5}, resourceSpace = {6}", new String[] {IOUtil.getExceptionAsString(e), fileId, filePath, fileExtn, String.valueOf(fileSize), encryptionKey, resourceSpace});
			throw e;
		}
	}
}
