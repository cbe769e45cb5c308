/*
 * Builds Store objects for each kind of stored resource by resolving a numeric store type to a
 * name and wrapping the matching registered stores in a StoreProxy. Every public getter is a thin
 * overload that fills in the document id, the resource ids and a StoreUtil type constant. They all
 * end in getStoreWithProxy, which looks up the available stores for the type name and returns the
 * dynamic proxy. The proxy keeps the user, document id and ids, and passes them to each store's
 * init before it forwards any call.
 */
package com.zoho.graphics.common.store;

import com.zoho.graphics.common.vo.UserInfo;

import java.util.List;
import java.util.Map;

/**
 * This class is used to retrieve the store objects
 */
public class StoreFactory {
	/**
	 * Shared instance, left null until getInstance first runs and then reused by later calls.
	 */
	public static StoreFactory factory = null;
	
	public static StoreFactory getInstance() {
		if (factory==null) {
			factory = new StoreFactory();
		}
		return factory;
	}
	
	/**
	 * Wraps the single id in a one-element array, so a caller passing null gets {null} rather than
	 * a null array.
	 */
	public Store getStore(UserInfo ownerInfo, Long resourceId, int storeType) throws Exception {
		Long resourceIds[]  = {resourceId};
		return getStore(ownerInfo, resourceIds, storeType);
	}
	
	/**
	 * Passes a null document id, so these stores are keyed by resource ids alone.
	 */
	public Store getStore(UserInfo ownerInfo, Long resourceIds[], int storeType) throws Exception {
		return this.getStoreWithProxy(ownerInfo, null, resourceIds, storeType);
	}
	
	/**
	 * The end point for every getter in this class; the Store returned is a fresh proxy, not a
	 * shared one.
	 */
	public Store getStoreWithProxy(UserInfo userInfo, Long docId, Long resourceIds[], int storeType) throws Exception {
		// Boxes the type so it can serve as the key into StoreUtil.storeTypes, which gives the
		// type name used to find the registered stores.
		Integer storeId = new Integer(storeType);
		String storeTypeName = StoreUtil.storeTypes.get(storeId);
		// The map goes from list names to stores; the proxy later picks entries whose names appear
		// in StoreDataUtil's read, write or delete lists.
		Map<String, List<AbstractStore>> availableStores = StoreDataUtil.getAvailableStores(storeTypeName);
		
		// Calls on the result are routed by method name. Read methods try stores in order until
		// one returns a stream. Write, overWrite and delete go to every listed store. Any other
		// method runs on the non-cache stores only.
		return StoreProxy.newStoreProxy(userInfo, docId, resourceIds, storeType, availableStores);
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
		// The cast picks the array overload, so the resource ids are null rather than {null};
		// without it the call would be ambiguous between the Long and Long[] forms.
		return getStore(ownerInfo, documentId, (Long[])null, StoreUtil.SLIDES_STORE);
	}
	
	/**
	 * Gets slide details
	 */
	public Store getSlideStore(UserInfo ownerInfo, Long documentId, Long slideId) throws Exception {
		// One slide id becomes a one-element resource array under the given document.
		return getStore(ownerInfo, documentId, slideId, StoreUtil.SLIDES_STORE);
	}
	
	/**
	 * Gets slide details
	 */
	public Store getSlideStore(UserInfo ownerInfo, Long documentId, Long[] slideIds) throws Exception {
		return getStore(ownerInfo, documentId, slideIds, StoreUtil.SLIDES_STORE);
	}
	
	/**
	 * Gets master slide details
	 */
	public Store getMasterSlideStore(UserInfo ownerInfo, Long documentId) throws Exception {
		return getStore(ownerInfo, documentId, (Long[])null, StoreUtil.MASTERSLIDE_STORE);
	}
	
	/**
	 * Gets master slide details
	 */
	public Store getMasterSlideStore(UserInfo ownerInfo, Long documentId, Long masterSlideId) throws Exception {
		return getStore(ownerInfo, documentId, masterSlideId, StoreUtil.MASTERSLIDE_STORE);
	}
	
	/**
	 * Gets master slide details
	 */
	public Store getMasterSlideStore(UserInfo ownerInfo, Long documentId, Long[] masterSlideIds) throws Exception {
		return getStore(ownerInfo, documentId, masterSlideIds, StoreUtil.MASTERSLIDE_STORE);
	}
	
	public Store getDocumentStore(UserInfo ownerInfo, Long docId) throws Exception {
		return getStore(ownerInfo, docId, (Long[])null, StoreUtil.DOCUMENTS_STORE);
	}
	
	public Store getImportStore(UserInfo ownerInfo, Long id) throws Exception {
		// With only one id, that id is the resource and the document id is null; the next overload
		// supplies both.
		return getStore(ownerInfo, id, StoreUtil.IMPORT_STORE);
	}
	
	public Store getImportStore(UserInfo ownerInfo, Long docId, Long id) throws Exception {
		return getStore(ownerInfo, docId, id, StoreUtil.IMPORT_STORE);
	}
	
	public Store getImageStore(UserInfo ownerInfo, Long docId, Long imageId) throws Exception {
		return getStore(ownerInfo, docId, imageId, StoreUtil.IMAGES_STORE);
	}
	
	public Store getImageStore(UserInfo ownerInfo, Long docId, Long[] imageIds) throws Exception {
		return getStore(ownerInfo, docId, imageIds, StoreUtil.IMAGES_STORE);
	}
	
	/**
	 * Gets VersionStore
	 */
	public Store getVersionStore(UserInfo ownerinfo, Long docId, Long versionId) throws Exception{
		return getStore(ownerinfo, docId, versionId, StoreUtil.VERSION_STORE);
	}

	/**
	 * Gets VersionStore
	 */
	public Store getVersionStore(UserInfo ownerinfo, Long docId) throws Exception{
		return getStore(ownerinfo, docId, (Long[])null, StoreUtil.VERSION_STORE);
	}

	public Store getClipBoardStore(UserInfo ownerInfo, Long clipId) throws Exception{
		// Clipboard entries have no document, so clipId is the only key.
		return getStore(ownerInfo, clipId, StoreUtil.CLIPBOARD_STORE);
	}
	
	public Store getClipBoardStore(UserInfo ownerInfo, Long[] clipIds) throws Exception{
		return getStore(ownerInfo, clipIds, StoreUtil.CLIPBOARD_STORE);
	}
	
	public Store getUserDataStore(UserInfo ownerInfo, Long documentId) throws Exception{
		// Here documentId goes in as the resource id, with a null document id; the videos,
		// showcast, slide document, font and slide meta getters below follow the same shape.
		return getStore(ownerInfo, documentId, StoreUtil.USERDATA_STORE);
	}
	
	public Store getCustomFilesStore(UserInfo ownerInfo, Long documentId, Long id) throws Exception{
		return getStore(ownerInfo, documentId, id, StoreUtil.CUSTOMFILES_STORE);
	}
	
	public Store getCustomFilesStore(UserInfo ownerInfo, Long documentId, Long[] ids) throws Exception{
		return getStore(ownerInfo, documentId, ids, StoreUtil.CUSTOMFILES_STORE);
	}
	
	public Store getVideosStore(UserInfo ownerInfo, Long documentId) throws Exception{
		return getStore(ownerInfo, documentId, StoreUtil.VIDEOS_STORE);
	}
	
	public Store getShowcastStore(UserInfo ownerInfo, Long documentId) throws Exception{
		return getStore(ownerInfo, documentId, StoreUtil.SHOWCAST_STORE);
	}
	
	public Store getPartialVideosStore(UserInfo ownerInfo, Long documentId) throws Exception{
		return getStore(ownerInfo, documentId, StoreUtil.PARTIAL_VIDEOS_STORE);
	}
	
	public Store getResizedImageStore(UserInfo ownerInfo, Long docId, Long imageId) throws Exception {
		return getStore(ownerInfo, docId, imageId, StoreUtil.RESIZED_IMAGES_STORE);
	}
	
	public Store getResizedImageStore(UserInfo ownerInfo, Long docId, Long[] imageIds) throws Exception {
		return getStore(ownerInfo, docId, imageIds, StoreUtil.RESIZED_IMAGES_STORE);
	}
	
	/**
	 * Lets a caller choose the document store type by flag while still asking for all resources of
	 * the document.
	 */
	public Store getDocumentStore(UserInfo ownerInfo, Long docId, boolean avoidCache) throws Exception {
		int stType = StoreUtil.DOCUMENTS_STORE;
		// For example, avoidCache true resolves the NO_CACHE_DOCUMENT_STORE name instead of
		// DOCUMENTS_STORE, so a different set of stores can be found in getAvailableStores.
		if(avoidCache) {
			stType = StoreUtil.NO_CACHE_DOCUMENT_STORE;
		}
		return getStore(ownerInfo, docId, (Long[])null, stType);
	}
	
	public Store getSlideDocumentsStore(UserInfo ownerInfo, Long documentId) throws Exception{
		return getStore(ownerInfo, documentId, StoreUtil.SLIDEDOCUMENTS_STORE);
	}
	
	public Store getSlideDocumentsStore(UserInfo ownerInfo, Long[] documentIds) throws Exception{
		return getStore(ownerInfo, documentIds, StoreUtil.SLIDEDOCUMENTS_STORE);
	}
	
	public Store getMediaFileStore(UserInfo ownerInfo, Long fileId) throws Exception{
		return getStore(ownerInfo, fileId, StoreUtil.MEDIAFILE_STORE);
	}
	
	public Store getMediaFileStore(UserInfo ownerInfo, Long[] fileId) throws Exception{
		return getStore(ownerInfo, fileId, StoreUtil.MEDIAFILE_STORE);
	}
	
	public Store getPNGConversionStore(UserInfo ownerInfo, Long projectId) throws Exception{
		return getStore(ownerInfo,projectId,StoreUtil.PNG_CONVERSION_STORE);
	}
	
	public Store getFontDocumentsStore(UserInfo ownerInfo, Long documentId) throws Exception{
		return getStore(ownerInfo, documentId, StoreUtil.FONTDOCUMENTS_STORE);
	}
	
	public Store getFontDocumentsStore(UserInfo ownerInfo, Long[] documentIds) throws Exception{
		return getStore(ownerInfo, documentIds, StoreUtil.FONTDOCUMENTS_STORE);
	}
	
	public Store getFontFilesStore(UserInfo ownerInfo, Long fontFileId) throws Exception{
		return getStore(ownerInfo, fontFileId, StoreUtil.FONTFILES_STORE);
	}
	
	public Store getFontFilesStore(UserInfo ownerInfo, Long[] fontFileIds) throws Exception{
		return getStore(ownerInfo, fontFileIds, StoreUtil.FONTFILES_STORE);
	}
	
	public Store getNotificationsStore(UserInfo ownerInfo, Long entityid) throws Exception{
		return getStore(ownerInfo, entityid, StoreUtil.NOTIFICATIONS_STORE);
	}
	
	public Store getBroadcastCommentStore(UserInfo ownerInfo, Long entityid) throws Exception{
		return getStore(ownerInfo, entityid, StoreUtil.BROADCASTCOMMENT_STORE);
	}
	
	public Store getConvertedImageStore(UserInfo ownerInfo, Long projectId, Long scheduleId) throws Exception{
		// The project id fills the document slot and the schedule id is the one resource.
		return getStore(ownerInfo, projectId, scheduleId, StoreUtil.CONVERTED_IMAGE_STORE);
	}
	
	public Store getResourceVersionStore(UserInfo ownerInfo,
			Long entityId) throws Exception{
		// An explicit null document with one id; it has the same effect as the two-argument
		// getStore form.
		return getStore(ownerInfo, null, entityId, StoreUtil.RESOURCE_VERSION_STORE);
	}
	
	public Store getBroadcastStore(UserInfo ownerInfo, Long entityId) throws Exception{
		return getStore(ownerInfo, null, entityId, StoreUtil.BROADCAST_STORE);
	}
	
	public Store getSlideMetaStore(UserInfo ownerInfo, Long documentId) throws Exception{
		return getStore(ownerInfo, documentId, StoreUtil.SLIDE_META_STORE);
	}
}
