package com.zoho.graphics.common.store;

import com.zoho.components.server.util.IOUtil;
import com.zoho.graphics.common.exception.GraphicsSecurityException;
import com.zoho.graphics.common.vo.UserInfo;
import com.zoho.graphics.composer.util.ComposerSettings;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to get the store object and call the apis
 */
public class StoreProxy implements InvocationHandler{
	public static Logger logger = Logger.getLogger(StoreProxy.class.getName());
    private Map<String, List<AbstractStore>> stores =null;
    
	private StoreProxy(UserInfo ownerinfo, Long docId, Long resId[], int storeType, Map<String, List<AbstractStore>> stores) {
		this.ownerinfo = ownerinfo;
		this.docId = docId;
		this.resId = resId;
		this.storeType = storeType;
		this.stores = stores;
	}
	
	private UserInfo ownerinfo = null;
	private Long docId = null;
	private Long resId[] = null;
	private int storeType = 0;
	
	/**
	 * This method will the create the new store proxy instance for the respective store
	 */
	public static Store newStoreProxy(UserInfo ownerinfo, Long proId, Long resId[], int storeType, Map<String, List<AbstractStore>> stores) throws Exception {
		StoreProxy proxy = new StoreProxy(ownerinfo, proId, resId, storeType, stores);
		return (Store)Proxy.newProxyInstance(Store.class.getClassLoader(), new Class[]{Store.class}, proxy);
	}

	/**
	 * Dispatch is by name prefix. "read" walks the read list. "write" and "overWrite" use the
	 * write list. "delete" uses the delete list and always returns null. Anything else runs on the
	 * write list's non-cache stores.
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Exception {
		List<String> sl = null;
		String methodName = method.getName();
		if(methodName.startsWith("read")) {
			return proxyRead(method, args);
		}else if(methodName.startsWith("write") || methodName.startsWith("overWrite")) {
			 sl = StoreDataUtil.getWriteList();
			return proxyWriteAndDelete(method, args, sl);
		}else if(methodName.startsWith("delete")) {
			 sl = StoreDataUtil.getDeleteList();
			proxyWriteAndDelete(method, args, sl);
			return null;
		}else {
			 sl = StoreDataUtil.getWriteList();
			return proxyOtherMethods(method, args, sl);
		}
	}
	
	/**
	 * This method will initialize the store.
	 */
	private void initStore(AbstractStore st) throws Exception {
		st.init(ownerinfo, docId, resId, storeType);
	} 
	
	/**
	 * This method returns the instance of GraphicsFileInfo form store.
	 */
	private GraphicsFileInfo proxyGetFileInfo(Method method, Object[] args, List<String> stores) throws Exception {
		List<AbstractStore> s = getStoreList(stores);
		GraphicsFileInfo fileInfo = null;
		for (AbstractStore abstractStore : s) {
			if(abstractStore == null ||  abstractStore.isCache()) {
				continue;
			}
			initStore(abstractStore);
			fileInfo = (GraphicsFileInfo) method.invoke(abstractStore, args);
		}
		return fileInfo;
	}
	
	/**
	 * This method will take the responsibility of reading the file from the available stores.
	 */
	private Object proxyRead(Method method, Object[] args) throws Exception {
		List<AbstractStore> s = getStoreList(StoreDataUtil.getReadList());
		Iterator<AbstractStore> storeIterator = s.iterator();
		if(storeIterator.hasNext()) {	
			return proxyRead(method, args, storeIterator.next(), storeIterator);
		}
		return null;
	}
	
	/**
	 * This private method will try to read the file using the given method name. If the store is not available then it will take the next store to read the file.
	 */
	private InputStream proxyRead(Method method, Object[] args, AbstractStore st, Iterator<AbstractStore> iter) throws Exception {
		// Stores are tried in list order, and nulls are skipped. If this store returns null and a
		// later one returns a stream, a cache store copies it on the way back, so every cache
		// ahead of the hit is filled.
		if(st ==  null) {
			if(iter.hasNext()) {
				return proxyRead(method, args, iter.next(), iter);
			}
			return null;
		}
		initStore(st);
		InputStream is = (InputStream) method.invoke(st, args);
		if(is == null && iter.hasNext()) {
			is = proxyRead(method, args, iter.next(), iter);
			if(is == null) {
				return null;
			}
			boolean isCacheStore = st.isCache();
			if(isCacheStore) {
				is = storeInCache(st, args, is, true);
			}
		}
		else if(is == null && args[1] != null && args[1].equals("projectconfiguration") && !st.isCache()) {
			// Reached only when this non-cache store is last in the list. Needs args[3] numeric
			// and resId non-empty.
			return new ByteArrayInputStream(ComposerSettings.getComposerStore().handleProjectConfigurations(ownerinfo,resId[0],Long.parseLong(String.valueOf(args[3]))).toByteArray());
		}
		return is;
	}
	
	/**
	 * This private method take the responsibility of reading the available stores and calls the required method call on the store.
	 */
	private Object proxyWriteAndDelete(Method method, Object[] args,  List<String> stores) throws Exception {
		Exception dfsSecurityException = null;
		Object response = null;
		
		List<AbstractStore> s = getStoreList(stores);
		
		// "overWrite" is excluded, so rewinding and closing apply to write calls only. A single
		// store reads the stream once and needs no rewind.
		boolean isWriteMethod = method.getName().startsWith("write");
		boolean streamReset = isWriteMethod && s.size() > 1;
		
		for (AbstractStore abstractStore : s) {
			
			initStore(abstractStore);
			String methodName = method.getName();
			try{
				// After a primary store fails, later stores are skipped. For writes, a skipped
				// cache store has its entry deleted so it keeps no stale data.
				if(dfsSecurityException == null && (!abstractStore.isBackUp() || abstractStore.isBackUpWriteEnabled())) {
					
					if(streamReset) {
						markStream(args);
					}
					Object o = null;
					try {
						o = method.invoke(abstractStore, args);
					}
					finally {
						if(streamReset) {
							resetStream(args);
						}
					}

					// Cache results never reach the caller.
					if(!abstractStore.isCache()){
						response = o;
					}
				} else if ((methodName.startsWith("write") || methodName.startsWith("overWrite"))) {
					if (abstractStore.isCache()) {
						deleteFromStore(abstractStore, args);
					}
				}
			}catch (Exception e) {
				logger.log(Level.SEVERE, "Exception while invoke method or deleting from the cache store. Exception : {0}", 
						new String[] { IOUtil.getExceptionAsString(e)}); 
				// Only the first failure of a non-backup, non-cache store is rethrown. Other
				// failures are only logged.
				if(dfsSecurityException == null && !abstractStore.isBackUp() && !abstractStore.isCache()) {
					dfsSecurityException = e;
				}
				
				if ((methodName.startsWith("write") || methodName.startsWith("overWrite"))) {
					if(abstractStore.isCache()){
						try {
							deleteFromStore(abstractStore, args); // remove cache store data if the store is not available
						}
						catch(Exception ex) {
							logger.log(Level.SEVERE, "Exception while deleting from the cache store. Exception : {0}", 
									new String[] { IOUtil.getExceptionAsString(ex)});
						}
					}
				}
			}	
		}
		if(isWriteMethod) {
			closeStream(args);
		}
		if(dfsSecurityException != null) {
			// Reflection wraps store exceptions in InvocationTargetException, so a
			// GraphicsSecurityException cause is thrown unwrapped. Anything else stays wrapped.
			Throwable causeError = dfsSecurityException.getCause();
			if(causeError instanceof GraphicsSecurityException) {
				throw  (GraphicsSecurityException)causeError;
			}else {
				throw dfsSecurityException;
			}
		}
		return response;
	}

	/**
	 * This private method is used to mark the InputStream arguments for reset operation.
	 */
	private void markStream(Object[] args) {
		// Only the first InputStream argument is marked. A stream without mark support is wrapped
		// and put back into args, so the store and resetStream use the same object. Its whole
		// content may be buffered.
		for(int i=0;i<args.length;++i) {
			if(args[i] instanceof InputStream) {
					InputStream is = (InputStream) args[i];
					if(!is.markSupported()) {
						is = new BufferedInputStream(is);
						args[i] = is;
					}
					is.mark(Integer.MAX_VALUE);
					break;
			}
		}
	}
	
	/**
	 * This private method is used to reset the InputStream arguments after a successful operation.
	 */
	private void resetStream(Object[] args) throws IOException	{
		for (Object arg : args) {
			if(arg instanceof InputStream) {
				((InputStream) arg).reset();
				break;
			}
		}
	}
	
	/**
	 * This private method is used to close the InputStream arguments.
	 */
	private void closeStream(Object[] args) throws IOException {
		boolean closeStream = true;
		// A Boolean in the last slot of five- or six-argument writes can keep the stream open. The
		// default is to close it.
		if(args.length == 5 && args[4] instanceof Boolean) {
			closeStream = (Boolean) args[4];
		}
		else if(args.length == 6 && args[5] instanceof Boolean) {
			closeStream = (Boolean) args[5];
		}
		
		if(closeStream) {
			for (Object arg : args) {
				if(arg instanceof InputStream) {
					((InputStream) arg).close();
					break;
				}
			}
		}
	}
	
	/**
	 * This will delete the file from the given store with the given read arguments.
	 */
	private void deleteFromStore(AbstractStore st, Object[] args) throws Exception {
		if (args.length == 4) {
			st.delete((Long)args[0], (String)args[1], (String)args[2]);
		} else if (args.length == 3) {
			st.delete((Long)args[0], (String)args[1]);
		}
	}
	
	/**
	 * This method will call the given method on store and return it's result.
	 */
	private Object proxyOtherMethods(Method method, Object[] args, List<String> stores) throws Exception {
		Object o = null;
		List<AbstractStore> s = getStoreList(stores);
		for (AbstractStore abstractStore : s) {
			if(abstractStore == null ||  abstractStore.isCache()) {
				continue;
			}
			initStore(abstractStore);
			o = method.invoke(abstractStore, args);
		}
		return o;
	}
	
	/**
	 * Will write the given input stream to the given store from read operation.
	 */
	private InputStream storeInCache(AbstractStore abstractStore, Object[] args, InputStream inputStream, boolean storeToCache) throws Exception {
		// The inputstream has to be stored in cache store
		if(storeToCache) {
			// The reset hands the caller the stream from its start even if the cache write failed.
			// That failure is only logged.
			BufferedInputStream bis = new BufferedInputStream(inputStream);
			bis.mark(Integer.MAX_VALUE); 
			try {
				storeInCache(abstractStore, args, bis);
			}
			catch(Exception e) {
				logger.log(Level.SEVERE, "Exception while writing into the cache store. Exception : {0}", 
						new String[] { IOUtil.getExceptionAsString(e)});
			}
			finally {
				bis.reset();
			}
			return bis;
		}
		else {
			storeInCache(abstractStore, args, inputStream);
			return inputStream;
		}
		
	}
		
	/**
	 * Will write the given input stream to the given store from read operation.
	 */
	private void storeInCache(AbstractStore abstractStore, Object[] args, InputStream inputStream) throws Exception {
			// Three-argument reads have no second name, so null fills that slot. Other arities
			// write nothing.
			if (args.length == 4) {
				abstractStore.write((Long)args[0], (String)args[1], (String)args[2], inputStream, (String)args[3], false);
			} else if (args.length == 3) {
				abstractStore.write((Long)args[0], null, (String)args[1], inputStream, (String)args[2], false);
		}
	}
	
	/**
	 * This method will return the stores registered under the given list names.
	 */
   private List<AbstractStore> getStoreList(List<String> stores) {
   // Name order sets store order and so read priority. Unknown names are skipped.
   List<AbstractStore> s = new ArrayList<AbstractStore>();
   for (String string : stores) {
	if(this.stores.containsKey(string)) {
		 s.addAll((this.stores.get(string)));
	 }
	}
   return s;
   }
}
