/*
 * Sends a preview-engine conversion request for a video stored in DFS, assembling the whole event
 * inline in generatePreview. It reads the service ids from configuration and builds service,
 * file-association and DFS details. It then delegates the file metadata to constructFileProto,
 * adds request parameters with one fixed thumbnail size, and sends the serialized event through
 * PreviewEngineEventProducer. StoreUtil decides encryption per resourceSpace, and that decision
 * also sets the encryptPreview request flag. Failures are logged with the request details and
 * rethrown.
 */
package com.zoho.graphics.common.previewengine.util;

import com.zoho.components.server.util.IOUtil;
import com.zoho.conf.Configuration;
import com.zoho.graphics.common.store.StoreUtil;
import com.zoho.graphics.common.util.ConfigurationUtil;
import com.zoho.previewengine.client.PreviewEngineEventProducer;
import com.zoho.viewer.association.FileProto;
import com.zoho.viewer.event.ConversionEventProto;
import com.zoho.viewer.object.FileProto.File.DFSFileDetails;
import com.zoho.viewer.object.ServiceProto;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VideoUtil {

	public static final String CAN_READ = "CAN_READ";
	public static final String SPACE_ID = "SPACE_ID";
	public static final String IS_VALID_DOMAIN = "IS_VALID_DOMAIN";

	private static final String VIDEO_AUTHORIZATION_URL = "/zviewerauthorize";
	private static final String PUBLIC_VIDEO_AUTHORIZATION_URL = "/zpublicviewerauthorize";

	private static Logger logger = Logger.getLogger(VideoUtil.class.getName());

	/**
	 * Prefix match on either path; a null requestURI throws NullPointerException.
	 */
	public static boolean isVideoPreviewAuthRequest(String requestURI) {
		return requestURI.startsWith(VIDEO_AUTHORIZATION_URL) || requestURI.startsWith(PUBLIC_VIDEO_AUTHORIZATION_URL);
	}
	
	/**
	 * Thumbnail parameters are always attached here, with no option to leave them out. fileSize
	 * must be non-null because it is unboxed when the file metadata is built.
	 */
	public static void generatePreview(String videoId, String blockId, String filePath, String dfsResourceId, Long fileSize, String extn, String encryptionKey, String resourceSpace) throws Exception {
		try {
			String dfsServiceName = ConfigurationUtil.getProperty("DFS_SERVICE_NAME");

			// Looks up PEServiceId first and falls back to PE_SERVICE_ID with a null default.
			String serviceId = ConfigurationUtil.getProperty("PEServiceId");
			if(serviceId == null) {
				serviceId = Configuration.getString("PE_SERVICE_ID", null);
			}
			
			ServiceProto.Service serviceDetails = ServiceProto.Service.newBuilder().setServiceId(serviceId).setOwnerZID(resourceSpace).build();

			FileProto.File fileAssociation = FileProto.File.newBuilder().setFileId(videoId).build();

			DFSFileDetails dfsFileDetails = com.zoho.viewer.object.FileProto.File.DFSFileDetails.newBuilder().setDfsSpace(resourceSpace).setBlockId(blockId).setFilePath(filePath).setDfsService(dfsServiceName).build();
			// The resource id is set only when dfsResourceId is neither null nor the literal text
			// "null"; otherwise the field stays unset.
			if(dfsResourceId != null && !dfsResourceId.equals("null")) {
				dfsFileDetails = dfsFileDetails.toBuilder().setDfsResourceId(dfsResourceId).build();
			}
			
			com.zoho.viewer.object.FileProto.File fileInfo = constructFileProto(encryptionKey, fileSize, extn, dfsFileDetails, resourceSpace);
			
			ConversionEventProto.RequestParams.Builder reqParamsBuilder = ConversionEventProto.RequestParams.newBuilder();
			reqParamsBuilder.setGeneratePreview(true);
			reqParamsBuilder.setGenerateThumbnails(true);
			List<ConversionEventProto.ImageParams.ImageDimension> thumbParamsList = new ArrayList<>();

			// Thumbnail dimensions of 1280 * 960 with quality 85
			ConversionEventProto.ImageParams.ImageDimension thumbImgDimsSmall = ConversionEventProto.ImageParams.ImageDimension
					.newBuilder()
					.setWidth(VideoConstants.THUMB_WIDTH)
					.setHeight(VideoConstants.THUMB_HEIGHT)
					.setQuality(VideoConstants.THUMB_QUALITY).build();
			thumbParamsList.add(thumbImgDimsSmall);
			
			
			ConversionEventProto.ImageParams thImgParams = ConversionEventProto.ImageParams
					.newBuilder().addAllImageDimensions(thumbParamsList)
					.build();
			
			reqParamsBuilder.setThumbnailParams(thImgParams);
			
			// Relies on the encrypted flag that constructFileProto took from StoreUtil, so it must
			// come after that call.
			if(fileInfo.getIsEncrypted()) {
				reqParamsBuilder.setEncryptPreview(true);
			}
			
			// Built from the clock alone, e.g. 12345_showEventId at time 12345; videoId is not
			// part of it.
			String eventId = System.currentTimeMillis() + "_showEventId";
			ConversionEventProto.ConversionEvent eventProto = ConversionEventProto.ConversionEvent.newBuilder().setServiceDetails(serviceDetails).setReqFileDetails(fileAssociation).setReqFileMeta(fileInfo).setRequestParams(reqParamsBuilder.build()).setEventId(eventId).setPriority(ConversionEventProto.ConversionEvent.Priority.HIGH).build();

			// resourceSpace is passed along with the serialized bytes, and the INFO log below is
			// written only if this call returns normally.
			PreviewEngineEventProducer.sendDataToKafka(resourceSpace, eventProto.toByteArray());
			logger.log(Level.INFO, "Preview engine event produced to topic successfully, " + "key :: {0}, videoId - {1}, filePath - {2}, extn - {3}, encryptionKey - {4}, fileSize - {5}, eventId - {6}" , new String[] {resourceSpace, videoId, filePath, extn, encryptionKey, String.valueOf(fileSize) , eventId});

		}
		catch (Exception e) {
			// Covers failures in configuration lookup, building and sending alike; the same
			// exception is rethrown after logging.
			logger.log(Level.SEVERE, "Exception while sending conversion request. videoId {0}, filePath {1}, extn {2}, fileSize {3}, encryptionKey {4}, resourceSpace {5}. Exception : {6}",
			new String[]{videoId, filePath, extn, String.valueOf(fileSize), encryptionKey, resourceSpace, IOUtil.getExceptionAsString(e)});
			throw e;
		}
	}
	
	/**
	 * Encrypted files always get MULTIPLE_KEK_AND_MODULE_DEK with dfsCompression true,
	 * encryptionKey as the module key id and resourceSpace as the KMS key id, and are marked
	 * uncompressed. Unencrypted files are marked compressed and carry no encryption details.
	 */
	private static com.zoho.viewer.object.FileProto.File constructFileProto(String encryptionKey, Long fileSize, String extn, DFSFileDetails dfsFileDetails, String resourceSpace) throws Exception {
		com.zoho.viewer.object.FileProto.File.Builder fileInfo = com.zoho.viewer.object.FileProto.File.newBuilder();
		fileInfo.setFileSystem(com.zoho.viewer.object.FileProto.File.FileSystem.DFS);
		fileInfo.setFileSize(fileSize);
		fileInfo.setExtension(extn);
		fileInfo.setDfsFileDetails(dfsFileDetails);

		// The caller does not choose encryption; the storage settings for resourceSpace do.
		boolean isEncrypted = StoreUtil.isEncryptionEnabled(resourceSpace);
		fileInfo.setIsEncrypted(isEncrypted);
		
		String serviceId = ConfigurationUtil.getProperty("PEServiceId");
		if(serviceId == null) {
			serviceId = Configuration.getString("PE_SERVICE_ID", null);
		}
		if(isEncrypted) {
			com.zoho.viewer.object.FileProto.File.EncryptionDetails encryptionDetails = com.zoho.viewer.object.FileProto.File.EncryptionDetails.newBuilder().setEncryptionService(serviceId).setEncryptionType(com.zoho.viewer.object.FileProto.File.EncryptionDetails.EncryptionType.MULTIPLE_KEK_AND_MODULE_DEK).setModuleKeyId(encryptionKey).setKMSKeyId(resourceSpace).setDfsCompression(true).build();

			fileInfo.setEncryptionDetails(encryptionDetails);
			fileInfo.setIsCompressed(false);
		} else {
			fileInfo.setIsCompressed(true);
		}
		return fileInfo.build();
	}
}
