package com.zoho.graphics.common.store;

import com.zoho.graphics.common.vo.UserInfo;

import java.util.List;
import java.util.Map;

/**
 * This class is used to retrieve the store objects
 */
public class StoreFactory {
	public static StoreFactory factory = null;
	
	public static StoreFactory getInstance() {
		if (factory==null) {
			factory = new StoreFactory();
		}
		return factory;
	}
	
	public Store getStore(UserInfo ownerInfo, Long resourceId, int storeType) throws Exception {
		Long resourceIds[]  = {resourceId};
		return getStore(ownerInfo, resourceIds, storeType);
	}
	
	public Store getStore(UserInfo ownerInfo, Long resourceIds[], int storeType) throws Exception {
		return this.getStoreWithProxy(ownerInfo, null, resourceIds, storeType);
	}
	
	public Store getStoreWithProxy(UserInfo userInfo, Long docId, Long resourceIds[], int storeType) throws Exception {
		Integer storeId = new Integer(storeType);
		String stores = StoreUtil.storeTypes.get(storeId);
		Map<String, List<AbstractStore>> stSet = StoreDataUtil.getAvailableStores(stores);
		
		return (Store)StoreProxy.newStoreProxy(userInfo, docId, resourceIds, storeType, stSet);
	}
	
	public Store getStore(UserInfo ownerInfo, Long docId, Long resourceId, int storeType) throws Exception {
		Long resourceIds[]  = {resourceId};
		return getStoreWithProxy(ownerInfo, docId, resourceIds, storeType);
	}
	
	public Store getStore(UserInfo ownerInfo, Long docId, Long resourceIds[], int storeType) throws Exception {
		return getStoreWithProxy(ownerInfo, docId, resourceIds, storeType);
	}
	
	/**
	 * Gets slide details
	 */
	public Store getSlideStore(UserInfo ownerInfo, Long documentId) throws Exception {
		return getStore(ownerInfo, documentId, (Long[])null, 2);
	}
	
	/**
	 * Gets slide details
	 */
	public Store getSlideStore(UserInfo ownerInfo, Long documentId, Long slideId) throws Exception {
		return getStore(ownerInfo, documentId, slideId, 2);
	}
	
	/**
	 * Gets slide details
	 */
	public Store getSlideStore(UserInfo ownerInfo, Long documentId, Long[] slideIds) throws Exception {
		return getStore(ownerInfo, documentId, slideIds, 2);
	}
	
	/**
	 * Gets master slide details
	 */
	public Store getMasterSlideStore(UserInfo ownerInfo, Long documentId) throws Exception {
		return getStore(ownerInfo, documentId, (Long[])null, 3);
	}
	
	/**
	 * Gets master slide details
	 */
	public Store getMasterSlideStore(UserInfo ownerInfo, Long documentId, Long masterSlideId) throws Exception {
		return getStore(ownerInfo, documentId, masterSlideId, 3);
	}
	
	/**
	 * Gets master slide details
	 */
	public Store getMasterSlideStore(UserInfo ownerInfo, Long documentId, Long[] masterSlideIds) throws Exception {
		return getStore(ownerInfo, documentId, masterSlideIds, 3);
	}
	
	public Store getDocumentStore(UserInfo ownerInfo, Long docId) throws Exception {
		return getStore(ownerInfo, docId, (Long[])null, 1);
	}
	
	public Store getImportStore(UserInfo ownerInfo, Long id) throws Exception {
		return getStore(ownerInfo, id, 6);
	}
	
	public Store getImportStore(UserInfo ownerInfo, Long docId, Long id) throws Exception {
		return getStore(ownerInfo, docId, id, 6);
	}
	
	public Store getImageStore(UserInfo ownerInfo, Long docId, Long imageId) throws Exception {
		return getStore(ownerInfo, docId, imageId, 5);
	}
	
	public Store getImageStore(UserInfo ownerInfo, Long docId, Long[] imageIds) throws Exception {
		return getStore(ownerInfo, docId, imageIds, 5);
	}
	
	/**
	 * Gets VersionStore
	 */
	public Store getVersionStore(UserInfo ownerinfo, Long docId, Long versionId) throws Exception{
		return getStore(ownerinfo, docId, versionId, 4);
	}

	/**
	 * Gets VersionStore
	 */
	public Store getVersionStore(UserInfo ownerinfo, Long docId) throws Exception{
		return getStore(ownerinfo, docId, (Long[])null, 4);
	}

	public Store getClipBoardStore(UserInfo ownerInfo, Long clipId) throws Exception{
		return getStore(ownerInfo, clipId, 7);
	}
	
	public Store getClipBoardStore(UserInfo ownerInfo, Long[] clipIds) throws Exception{
		return getStore(ownerInfo, clipIds, 7);
	}
	
	public Store getUserDataStore(UserInfo ownerInfo, Long documentId) throws Exception{
		return getStore(ownerInfo, documentId, 8);
	}
	
	public Store getCustomFilesStore(UserInfo ownerInfo, Long documentId, Long id) throws Exception{
		return getStore(ownerInfo, documentId, id, 10);
	}
	
	public Store getCustomFilesStore(UserInfo ownerInfo, Long documentId, Long[] ids) throws Exception{
		return getStore(ownerInfo, documentId, ids, 10);
	}
	
	public Store getVideosStore(UserInfo ownerInfo, Long documentId) throws Exception{
		return getStore(ownerInfo, documentId, 11);
	}
	
	public Store getShowcastStore(UserInfo ownerInfo, Long documentId) throws Exception{
		return getStore(ownerInfo, documentId, 12);
	}
	
	public Store getPartialVideosStore(UserInfo ownerInfo, Long documentId) throws Exception{
		return getStore(ownerInfo, documentId, 13);
	}
	
	public Store getResizedImageStore(UserInfo ownerInfo, Long docId, Long imageId) throws Exception {
		return getStore(ownerInfo, docId, imageId, 14);
	}
	
	public Store getResizedImageStore(UserInfo ownerInfo, Long docId, Long[] imageIds) throws Exception {
		return getStore(ownerInfo, docId, imageIds, 14);
	}
	
	public Store getDocumentStore(UserInfo ownerInfo, Long docId, boolean avoidCache) throws Exception {
		int stType = 1;
		if(avoidCache) {
			stType = 15;
		}
		return getStore(ownerInfo, docId, (Long[])null, stType);
	}
	
	public Store getSlideDocumentsStore(UserInfo ownerInfo, Long documentId) throws Exception{
		return getStore(ownerInfo, documentId, 19);
	}
	
	public Store getSlideDocumentsStore(UserInfo ownerInfo, Long[] documentIds) throws Exception{
		return getStore(ownerInfo, documentIds, 19);
	}
	
	public Store getMediaFileStore(UserInfo ownerInfo, Long fileId) throws Exception{
		return getStore(ownerInfo, fileId, 20);
	}
	
	public Store getMediaFileStore(UserInfo ownerInfo, Long[] fileId) throws Exception{
		return getStore(ownerInfo, fileId, 20);
	}
	
	public Store getPNGConversionStore(UserInfo ownerInfo, Long projectId) throws Exception{
		return getStore(ownerInfo,projectId,21);
	}
	
	public Store getFontDocumentsStore(UserInfo ownerInfo, Long documentId) throws Exception{
		return getStore(ownerInfo, documentId, 22);
	}
	
	public Store getFontDocumentsStore(UserInfo ownerInfo, Long[] documentIds) throws Exception{
		return getStore(ownerInfo, documentIds, 22);
	}
	
	public Store getFontFilesStore(UserInfo ownerInfo, Long fontFileId) throws Exception{
		return getStore(ownerInfo, fontFileId, 23);
	}
	
	public Store getFontFilesStore(UserInfo ownerInfo, Long[] fontFileIds) throws Exception{
		return getStore(ownerInfo, fontFileIds, 23);
	}
	
	public Store getNotificationsStore(UserInfo ownerInfo, Long entityid) throws Exception{
		return getStore(ownerInfo, entityid, 26);
	}
	
	public Store getBroadcastCommentStore(UserInfo ownerInfo, Long entityid) throws Exception{
		return getStore(ownerInfo, entityid, 24);
	}
	
	public Store getConvertedImageStore(UserInfo ownerInfo, Long projectId, Long scheduleId) throws Exception{
		return getStore(ownerInfo, projectId, scheduleId, 25);
	}
	
	public Store getResourceVersionStore(UserInfo ownerInfo,
			Long entityId) throws Exception{
		return getStore(ownerInfo, null, entityId, 27);
	}
	
	public Store getBroadcastStore(UserInfo ownerInfo, Long entityId) throws Exception{
		return getStore(ownerInfo, null, entityId, 29);
	}
	
	public Store getSlideMetaStore(UserInfo ownerInfo, Long documentId) throws Exception{
		return getStore(ownerInfo, documentId, 30);
	}
}
