/*
 * Loads the store configuration XML into static lookups: store types by element name, stores by
 * name (each mapping store ids to implementation classes), and the read, write and delete store
 * orders. parseStoreXml must run before any getter returns useful data; until then the maps and
 * lists are empty. getAvailableStores joins a store type's supported store ids with each
 * configured store's classes and creates a fresh AbstractStore per match, flagged for cache and
 * backup.
 */
package com.zoho.graphics.common.store;

import com.zoho.components.server.util.IOUtil;
import com.zoho.graphics.common.util.XMLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StoreDataUtil
{

	private static Logger logger = Logger.getLogger(StoreDataUtil.class.getName());

	/**
	 * Start empty; each parse replaces them with unmodifiable collections instead of mutating them
	 * in place.
	 */
	private static Map<String,StoreType> storeTypes = new HashMap<String,StoreType>();
	private static Map<String,StoreObject> stores = new HashMap<String,StoreObject>();
	private static List<String> readList = new ArrayList<String>();
	private static List<String> writeList = new ArrayList<String>();
	private static List<String> deleteList = new ArrayList<String>();
	
	/**
	 * Compiled once in the static block. If compilation fails it is only logged, these stay null,
	 * and parseStoreXml then throws NullPointerException.
	 */
	private static XPathExpression storeTypesXPath = null;;
	private static XPathExpression storesXPath = null;;
	private static XPathExpression readStoreXPath=null;
	private static XPathExpression writeStoreXPath=null;
	private static XPathExpression deleteStoreXPath=null;

	static {
		try {
		XPathFactory factory = XPathFactory.newInstance();
		XPath xPath =  factory.newXPath();
		storeTypesXPath = xPath.compile("/root/storetypes/*");
		storesXPath = xPath.compile("/root/stores/store");
		readStoreXPath=xPath.compile("/root/storeorder/read/store");
		writeStoreXPath=xPath.compile("/root/storeorder/write/store");
		deleteStoreXPath=xPath.compile("/root/storeorder/delete/store");
		}catch(Exception e){
			logger.log(Level.INFO,"Exception in StoreDataUtil: {0} ",new Object[] {IOUtil.getExceptionAsString(e)});
		}
	}
	
	/**
	 * Fields are replaced in order: types, stores, then the read, write and delete lists. An
	 * exception part way leaves the earlier fields already updated and the later ones unchanged.
	 */
	public static void parseStoreXml(String sFile) throws Exception
	{
		Element root = XMLUtils.loadXML(sFile);
		populateStoreTypes((NodeList)storeTypesXPath.evaluate(root, XPathConstants.NODESET));
		populateStores((NodeList)storesXPath.evaluate(root, XPathConstants.NODESET));
		// Filled as a local list and only then wrapped, so a published list is never seen half
		// built.
		List<String> _readList = new ArrayList<String>();
		populateStoreOrder((NodeList)readStoreXPath.evaluate(root,XPathConstants.NODESET),_readList);
		readList = Collections.unmodifiableList(_readList);
		List<String> _writeList = new ArrayList<String>();
		populateStoreOrder((NodeList)writeStoreXPath.evaluate(root,XPathConstants.NODESET),_writeList);
		writeList = Collections.unmodifiableList(_writeList);
		List<String> _deleteList = new ArrayList<String>();
		populateStoreOrder((NodeList)deleteStoreXPath.evaluate(root, XPathConstants.NODESET), _deleteList);
		deleteList = Collections.unmodifiableList(_deleteList);
	}

	private static void populateStoreTypes(NodeList list)
	{
		int len = list.getLength();
		Map<String,StoreType> stTypes = new HashMap<String,StoreType>();
		for(int i=0;i<len;i++)
		{
			Element storeTypeEle = (Element)list.item(i);
			populateStoreType(storeTypeEle,stTypes);
		}
		storeTypes = Collections.unmodifiableMap(stTypes);
	}

	private static void populateStoreType(Element ele,Map<String,StoreType> stTypes)
	{
		// The key is the element name lower-cased, so <Image> becomes "image". getStoreType does
		// an exact lookup and needs the lower-case form.
		String name = ele.getNodeName().toLowerCase();
		String tableName = ele.getAttribute("tablename");
		String columnName = ele.getAttribute("columnname");
		String storeTable = ele.getAttribute("storetable");
		String hasFileSizeStr = ele.getAttribute("hasfilesize");
		String supportedStoresStr = ele.getAttribute("supportedStores");
		
		String backUpStore = ele.getAttribute("backUpStore");

		// Boolean.parseBoolean is true only for "true", ignoring case; a missing attribute reads
		// as "" and gives false.
		boolean backUpWriteEnabled = Boolean.parseBoolean(ele.getAttribute("backUpWrite"));
		
		// LinkedHashSet keeps the listed order and drops repeats: "a,b,a" becomes [a, b].
		// getAvailableStores relies on this order.
		LinkedHashSet<String> supportedStoresSet = new LinkedHashSet<String> (Arrays.asList(supportedStoresStr.split(",") ) );
		logger.log(Level.INFO, " HasFileSize value ...... : {0}", hasFileSizeStr);
		boolean hasFileSize = Boolean.parseBoolean(hasFileSizeStr);
		StoreType stype = new StoreType();
		stype.setName(name);
		stype.setTableName(tableName);
		stype.setColumnName(columnName);
		stype.setStoreTable(storeTable);
		stype.setHasFileSize(hasFileSize);
		stype.setSupportedStores(supportedStoresSet);
		stype.setBackUpStore(backUpStore);
		stype.setBackUpWrite(backUpWriteEnabled);
		stTypes.put(name,stype);
	}

	public static class StoreType
	{
		private String name;
		private String tableName;
		private String columnName;
		private String storeTable;
		private boolean hasFileSize;
		private LinkedHashSet<String> supportedStores;
		private String backUpStore;
		/**
		 * Raw flag from the XML; getStore turns it on for a store only when that store is also the
		 * backup.
		 */
		private boolean backUpWrite;
		
		public boolean isBackUpWriteEnabled() {
			return backUpWrite;
		}
		public void setBackUpWrite(boolean backUpWrite) {
			this.backUpWrite = backUpWrite;
		}
		public String getBackUpStore() {
			return backUpStore;
		}
		public void setBackUpStore(String backUp) {
			this.backUpStore = backUp;
		}
		public LinkedHashSet<String> getSupportedStores() {
			return supportedStores;
		}
		public void setSupportedStores(LinkedHashSet<String> supportedStores) {
			this.supportedStores = supportedStores;
		}
		void setTableName(String tableName)
		{
			this.tableName=tableName;
		}
		public String getTableName()
		{
			return tableName;
		}
		public void setName(String name)
		{
			this.name = name;
		}
		public void setColumnName(String columnName)
		{
			this.columnName = columnName;
		}
		public void setHasFileSize(boolean hasFileSize)
		{
			this.hasFileSize = hasFileSize;
		}
		public String getColumnName()
		{
			return columnName;
		}
		void setStoreTable(String storeTable)
		{
			this.storeTable = storeTable;
		}
		public String getStoreTable()
		{
			return storeTable;
		}
		public boolean getHasFileSize()
		{
			return hasFileSize;
		}
	}

	private static void populateStores(NodeList list) throws Exception
	{
		Map<String,StoreObject> strs = new HashMap<String,StoreObject>();
		int len = list.getLength();
		for(int i=0;i<len;i++)
		{
			Element store = (Element)list.item(i);
			populateStore(store,strs);
		}
		stores = Collections.unmodifiableMap(strs);
	}

	private static void populateStore(Element ele,Map<String,StoreObject> strs ) throws Exception
	{
		StoreObject sobj = new StoreObject();
		sobj.setName(ele.getAttribute("name"));
		sobj.setCache(ele.getAttribute("cache"));
		// getChildNodes also returns text and comment nodes; populateSTypes skips everything that
		// is not an element.
		sobj.setStoreTypes(populateSTypes(ele.getChildNodes()));
		// Stores with the same name overwrite earlier ones, so the last one in the XML wins.
		strs.put(sobj.getName(), sobj);
	}

	private static Class loadClass(String className) throws Exception
	{
		// Class.forName throws if the class is absent, failing the whole parse rather than
		// skipping the store.
		return Class.forName(className);	
	}

	public static class StoreObject
	{
		private String name;
		private boolean cache;
		public String getName()
		{
			return name;
		}
		public void setName(String name)
		{
			this.name = name;
		}
		public boolean isCache()
		{
			return cache;
		}
		public void setCache(String cache)
		{
			this.cache = Boolean.parseBoolean(cache);
		}
		/**
		 * Store id to implementation class, matched against a store type's supportedStores.
		 */
		private Map<String,Class> storeTypesMap = new HashMap<String,Class>();

		void setStoreTypes(Map<String,Class> storeTypesMap)
		{
			this.storeTypesMap = storeTypesMap;
		}

		Map<String,Class> getStoreTypes()
		{
			return storeTypesMap;
		}
	}

	private static Map<String,Class> populateSTypes(NodeList list) throws Exception
	{
		Map<String,Class> storeTypesMap = new HashMap<String,Class>();;
		int len = list.getLength();
		for(int i=0;i<len;i++)
		{
			Node node = list.item(i);
			short type = node.getNodeType();
			if(type==Node.ELEMENT_NODE)
			{
				String className = ((Element)node).getAttribute("classname");
				// A repeated storeId keeps only the last class. Classes are loaded here, at parse
				// time, not when a store is first used.
				storeTypesMap.put(((Element)node).getAttribute("storeId"),loadClass(className));
			}
		}
		return storeTypesMap;
	}

	private static void populateStoreOrder(NodeList list, List<String> orList)
	{
		int len = list.getLength();
		for(int i=0;i<len;i++)
		{
			Element ele = (Element)list.item(i);
			String text = ele.getTextContent();
			// Trimmed so indentation and line breaks inside <store> text do not end up in the
			// name.
			orList.add(text.trim());
		}
	}

	public static StoreType getStoreType(String storeType)
	{
		// Returns null for an unknown or wrongly cased name.
		return storeTypes.get(storeType);
	}

	static List<String> getReadList()
	{
		return readList;
	}

	static List<String> getWriteList()
	{
		return writeList;
	}

	static List<String> getDeleteList()
	{
		return deleteList;
	}

	/**
	 * Throws NullPointerException for an unknown storeType. Example: supportedStores [a, b], store
	 * X maps {b, c}, store Y maps {a, b}. X gets one instance (b) and Y gets two (a then b);
	 * stores with no overlap get no entry. Outer order follows HashMap, and each call creates new
	 * instances.
	 */
	static Map<String,List<AbstractStore>> getAvailableStores(String storeType) throws Exception
	{
		Map<String,List<AbstractStore>> map = new HashMap<String,List<AbstractStore>>();
		StoreType storeTypeObj = getStoreType(storeType);
		LinkedHashSet<String> supportedStores = storeTypeObj.getSupportedStores();
		Set<String> keys = stores.keySet();
		for(String key : keys)
		{
			StoreObject sObj = stores.get(key);
			Map<String,Class> storeTypesMap = sObj.getStoreTypes();
			Set<String> stKeys = storeTypesMap.keySet();
			if(! Collections.disjoint(stKeys, supportedStores))
			{
				// Built by streaming supportedStores, so the list follows the store type's order,
				// not the store's map order.
				LinkedHashSet<String> intersection = supportedStores.stream().filter(stKeys::contains)
				                                 .collect(Collectors.toCollection(LinkedHashSet::new));
				
				for(String storeTypeKey : intersection)
				{
					Class clazz = storeTypesMap.get(storeTypeKey);
					String backUp = storeTypeObj.getBackUpStore();
					// A store counts as the backup when its store id equals the type's backUpStore
					// value.
					AbstractStore store = getStore(clazz, sObj.isCache(), storeTypeKey.equals(backUp), storeTypeObj.isBackUpWriteEnabled());
					map.computeIfAbsent(key, k -> new ArrayList<>()).add(store);
				}
			}
		}
		return map;
	}

	private static AbstractStore getStore(Class clazz, boolean isCache, boolean isBackUp, boolean isBackUpWriteEnabled) throws Exception
	{
		// newInstance needs an accessible no-argument constructor; a class that is not an
		// AbstractStore fails the cast with ClassCastException.
		AbstractStore store = (AbstractStore) clazz.newInstance();
		store.setCache(isCache);
		store.setBackUp(isBackUp);
		// Backup writing applies only to the backup store and only when the type enables it.
		store.setBackUpWrite(isBackUp && isBackUpWriteEnabled);
		return store;
	}
}
