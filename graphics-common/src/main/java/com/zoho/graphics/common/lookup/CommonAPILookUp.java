/*
 * Hands out service objects for a given database space. Most getters fetch a bean from
 * BeanUtil.lookup under a fixed name and cast it to the expected interface. getFilesAPI and the
 * two-argument preview getters also set a resource file type on the fetched object before
 * returning it. getDeltaAPI builds its object directly with no lookup, and getDeltaHooks creates
 * an instance of a class named in configuration. Callers reach all of these through the shared
 * instance from getInstance.
 */
package com.zoho.graphics.common.lookup;

import com.adventnet.mfw.bean.BeanUtil;
import com.zoho.graphics.collaboration.DefaultDeltaHook;
import com.zoho.graphics.collaboration.DeltaAPI;
import com.zoho.graphics.collaboration.DeltaBackupAPI;
import com.zoho.graphics.collaboration.DeltaHook;
import com.zoho.graphics.collaboration.DocumentsMetaAPI;
import com.zoho.graphics.collaboration.container.CollabUtilAPI;
import com.zoho.graphics.collaboration.impl.DeltaAPIImpl;
import com.zoho.graphics.common.cache.api.SASCacheAPI;
import com.zoho.graphics.common.enums.ResourceFileType;
import com.zoho.graphics.common.files.api.FilesAPI;
import com.zoho.graphics.common.image.conversion.api.ImageConversionAPI;
import com.zoho.graphics.common.image.conversion.api.ImageConversionDataAPI;
import com.zoho.graphics.common.jobhandler.api.GraphikosSchedulerAPI;
import com.zoho.graphics.common.media.api.MediaFilesAPI;
import com.zoho.graphics.common.nosql.api.HBaseAPI;
import com.zoho.graphics.common.nosql.api.HBaseServiceAPI;
import com.zoho.graphics.common.previewengine.api.PreviewEngineAPI;
import com.zoho.graphics.common.previewengine.api.PreviewWrapperAPI;
import com.zoho.graphics.common.previewengine.api.VideoWrapperAPI;
import com.zoho.graphics.common.server.storagecalculation.api.ResourceSizeCalculationAPI;
import com.zoho.graphics.common.server.storagecalculation.api.UserStorageAPI;
import com.zoho.graphics.common.util.ConfigurationUtil;

public class CommonAPILookUp
{
	/**
	 * Shared instance, left null until getInstance first runs; the class keeps no other state.
	 */
	private static CommonAPILookUp commonAPILookUp = null;

	/**
	 * Creates the shared instance on the first call and returns that same object on later calls.
	 */
	public static CommonAPILookUp getInstance()
	{
		if (commonAPILookUp == null)
		{
			commonAPILookUp = new CommonAPILookUp();
		}
		return commonAPILookUp;
	}

	/**
	 * The bean name passed to lookup must match the interface cast to, or the cast throws
	 * ClassCastException; any lookup exception reaches the caller unchanged.
	 */
	public MediaFilesAPI getMediaFilesAPI(String dbSpace) throws Exception
	{
		return (MediaFilesAPI) BeanUtil.lookup("MediaFilesAPI", dbSpace);
	}

	public VideoWrapperAPI getVideoWrapperAPI(String dbSpace) throws Exception
	{
		return (VideoWrapperAPI) BeanUtil.lookup("VideoWrapperAPI", dbSpace);
	}

	public SASCacheAPI getSASCacheAPI(String dbSpace) throws Exception
	{
		return (SASCacheAPI) BeanUtil.lookup("SASCacheAPI", dbSpace);
	}

	public UserStorageAPI getUserStorageAPI(String dbSpace) throws Exception
	{
		return (UserStorageAPI) BeanUtil.lookup("UserStorageAPI", dbSpace);
	}

	/**
	 * Takes no dbSpace and does no lookup: each call builds a new DeltaAPIImpl, passing serialize
	 * straight to its constructor.
	 */
	public DeltaAPI getDeltaAPI(boolean serialize)
	{
		return new DeltaAPIImpl(serialize);
	}

	public HBaseAPI getHBaseAPI(String dbSpace) throws Exception
	{
		return (HBaseAPI) BeanUtil.lookup("HBaseAPI", dbSpace);
	}

	public DocumentsMetaAPI getDocumentsMetaAPI(String dbSpace) throws Exception
	{
		return (DocumentsMetaAPI) BeanUtil.lookup("DocumentsMetaAPI", dbSpace);
	}

	public HBaseServiceAPI getHBaseServiceAPI(String dbSpace) throws Exception
	{
		return (HBaseServiceAPI) BeanUtil.lookup("HBaseServiceAPI", dbSpace);
	}

	public DeltaBackupAPI getDeltaBackupAPI(String dbSpace) throws Exception
	{
		return (DeltaBackupAPI) BeanUtil.lookup("DeltaBackupAPI", dbSpace);
	}

	/**
	 * The file type is set on the looked-up object after the lookup, so the caller receives it
	 * already configured with resourceFileType.
	 */
	public FilesAPI getFilesAPI(String dbSpace, ResourceFileType resourceFileType) throws Exception
	{
		FilesAPI filesAPI = (FilesAPI) BeanUtil.lookup("FilesAPI", dbSpace);
		filesAPI.setResourceFileType(resourceFileType);
		return filesAPI;
	}

	/**
	 * Follows the same lookup-then-configure order as getFilesAPI, using the PreviewEngineAPI
	 * bean.
	 */
	public PreviewEngineAPI getPreviewEngineAPI(String dbSpace, ResourceFileType resourceFileType) throws Exception
	{
		PreviewEngineAPI previewEngineAPI = (PreviewEngineAPI) BeanUtil.lookup("PreviewEngineAPI", dbSpace);
		previewEngineAPI.setResourceFileType(resourceFileType);
		return previewEngineAPI;
	}

	/**
	 * Same steps as getFilesAPI, applied to the PreviewWrapperAPI bean.
	 */
	public PreviewWrapperAPI getPreviewWrapperAPI(String dbSpace, ResourceFileType resourceFileType) throws Exception
	{
		PreviewWrapperAPI previewWrapperAPI = (PreviewWrapperAPI) BeanUtil.lookup("PreviewWrapperAPI", dbSpace);
		previewWrapperAPI.setResourceFileType(resourceFileType);
		return previewWrapperAPI;
	}

	/**
	 * Same lookup as the overload above, but no resource file type is set here.
	 */
	public PreviewWrapperAPI getPreviewWrapperAPI(String dbSpace) throws Exception
	{
		PreviewWrapperAPI previewWrapperAPI = (PreviewWrapperAPI) BeanUtil.lookup("PreviewWrapperAPI", dbSpace);
		return previewWrapperAPI;
	}

	public CollabUtilAPI getCollabUtilAPI(String dbSpace) throws Exception
	{
		return (CollabUtilAPI) BeanUtil.lookup("CollabUtilAPI", dbSpace);
	}

	public ImageConversionAPI getImageConversionAPI(String dbSpace) throws Exception
	{
		return (ImageConversionAPI) BeanUtil.lookup("ImageConversionAPI", dbSpace);
	}

	public ImageConversionDataAPI getImageConversionDataAPI(String dbSpace) throws Exception
	{
		return (ImageConversionDataAPI) BeanUtil.lookup("ImageConversionDataAPI", dbSpace);
	}

	/**
	 * Chooses the hook implementation from configuration, building a new object on each call.
	 */
	public DeltaHook getDeltaHooks() throws Exception
	{
		String impl = ConfigurationUtil.getProperty("DELTA_HOOKS_CLASS");
		// When DELTA_HOOKS_CLASS is set, loads that class by name and calls its public no-argument
		// constructor. A name that is not found, a class without such a constructor, or a class
		// that is not a DeltaHook makes this method throw. With the property unset, a new
		// DefaultDeltaHook is returned.
		if (impl != null)
		{
			return (DeltaHook) Class.forName(impl).getConstructor().newInstance();
		}
		return new DefaultDeltaHook();
	}

	public GraphikosSchedulerAPI getGraphikosSchedulerAPI(String dbSpace) throws Exception
	{
		return (GraphikosSchedulerAPI) BeanUtil.lookup("GraphikosSchedulerAPI", dbSpace);
	}

	public ResourceSizeCalculationAPI getResourceSizeCalculationAPI(String dbSpace) throws Exception
	{
		return (ResourceSizeCalculationAPI) BeanUtil.lookup("ResourceSizeCalculationAPI", dbSpace);
	}

}
