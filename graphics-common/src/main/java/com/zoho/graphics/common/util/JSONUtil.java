/*
 * Converts between JSON text, org.json objects and plain Java maps and lists. The toJSONString
 * methods build JSON text by hand: each one starts a StringBuffer and hands it to a family of
 * overloaded private jsonAppend methods. A dispatcher picks the overload by runtime type, and
 * collections and maps recurse back into it. Each call appends its own trailing comma when told
 * more items follow. The reverse direction (toMap, JSONToMap, the array helpers) walks org.json
 * objects and rebuilds nested HashMaps and ArrayLists.
 */
package com.zoho.graphics.common.util;

import com.show.protobuf.Message;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {
	/**
	 * Used only to report values the dispatcher cannot serialize; such values are logged and leave
	 * nothing in the output.
	 */
	private static Logger logger = Logger.getLogger(JSONUtil.class.getName());

	public static String toJSONString(Map map) throws Exception {
		return toJSONString(map, false);
	}

	/**
	 * With no key, the map is written as a bare top-level object, e.g. {"a":"1"}.
	 */
	public static String toJSONString(Map map, boolean omitWhiteSpace) throws Exception {
		StringBuffer stBuf = new StringBuffer();
		jsonAppend(stBuf, null, map, false, omitWhiteSpace);
		return stBuf.toString();

	}

	public static String toJSONString(Collection c) throws Exception {
		return toJSONString(c, false);
	}

	public static String toJSONString(Collection c, boolean omitWhiteSpace) throws Exception {
		StringBuffer stBuf = new StringBuffer();
		jsonAppend(stBuf, null, c, false, omitWhiteSpace);
		return stBuf.toString();

	}

	public static String toJSONString(String key, Collection c) throws Exception {
		return toJSONString(key, c, false);
	}

	/**
	 * Wraps the keyed array in braces so the result is a one-member object, e.g. key "ids" with
	 * [1,2] gives {"ids":["1","2"]}.
	 */
	public static String toJSONString(String key, Collection c, boolean omitWhiteSpace) throws Exception {
		StringBuffer stBuf = new StringBuffer();
		stBuf.append("{");
		jsonAppend(stBuf, key, c, false, omitWhiteSpace);
		stBuf.append("}");
		return stBuf.toString();
	}

	public static String toJSONString(String key, String value) throws Exception {
		StringBuffer stBuf = new StringBuffer();
		stBuf.append("{");
		jsonAppend(stBuf, key, value, false);
		stBuf.append("}");
		return stBuf.toString();
	}

	/**
	 * Integer and Long go through the general dispatcher, so the number is written as a quoted
	 * string: key "n", value 7 gives {"n":"7"}.
	 */
	public static String toJSONString(String key, Integer value) throws Exception {
		StringBuffer stBuf = new StringBuffer();
		stBuf.append("{");
		jsonAppend(stBuf, key, value, false, false);
		stBuf.append("}");
		return stBuf.toString();
	}

	public static String toJSONString(String key, Long value) throws Exception {
		StringBuffer stBuf = new StringBuffer();
		stBuf.append("{");
		jsonAppend(stBuf, key, value, false, false);
		stBuf.append("}");
		return stBuf.toString();
	}


	/**
	 * An empty input yields an empty HashMap without invoking the parser.
	 */
	public static Map toMap(String jsonStr) throws Exception {
		Map map = new HashMap();
		if(!jsonStr.isEmpty()) {
			JSONObject jsonObj = new JSONObject(jsonStr);
			map = JSONToMap(jsonObj, null);
		}
		return map;
	}
	
	private static void jsonAppend(StringBuffer stBuf, Object obj, boolean commaNeeded, boolean omitWhiteSpace)
			throws Exception {
		jsonAppend(stBuf, null, obj, commaNeeded, omitWhiteSpace);
	}

	/**
	 * Dispatches on runtime type. Integer, Long, Double, Boolean and Float are turned into their
	 * toString text and emitted as quoted JSON strings, not bare numbers or literals. Collections,
	 * maps and Messages are written structurally, and the flag omitWhiteSpace is finally consumed
	 * only by the Message branch.
	 */
	private static void jsonAppend(StringBuffer stBuf, String key, Object obj, boolean commaNeeded, boolean omitWhiteSpace)
			throws Exception {				
		if (obj instanceof String) {

			String value = (String) obj;
			jsonAppend(stBuf, key, value, commaNeeded);

		} else if (obj instanceof Integer) {

			String value = ((Integer) obj).intValue() + "";
			jsonAppend(stBuf, key, value, commaNeeded);

		} else if (obj instanceof Long) {

			String value = ((Long) obj).longValue() + "";
			jsonAppend(stBuf, key, value, commaNeeded);
		} else if (obj instanceof Double) {

			String value = ((Double) obj).doubleValue() + "";
			jsonAppend(stBuf, key, value, commaNeeded);

		} else if (obj instanceof Collection) {

			jsonAppend(stBuf, key, (Collection) obj, commaNeeded, omitWhiteSpace);

		} else if (obj instanceof Map) {

			jsonAppend(stBuf, key, (Map) obj, commaNeeded, omitWhiteSpace);

		} else if (obj instanceof Message) {

			jsonAppend(stBuf, key, (Message) obj, commaNeeded, omitWhiteSpace);

		} else if (obj instanceof Boolean) {

			String value = ((Boolean) obj).booleanValue() + "";
			jsonAppend(stBuf, key, value, commaNeeded);

		} else if (obj instanceof Float) {

			String value = ((Float) obj).floatValue() + "";
			jsonAppend(stBuf, key, value, commaNeeded);
		} else if(obj instanceof JSONObject) {
			String value = obj.toString();
			jsonAppend(stBuf, key, value, commaNeeded);
		}
		else {
			logger.log(Level.SEVERE, "obj {0} not supported for key {1}", new String[] { obj + "", key });
		}
	}

	private static void jsonAppend(StringBuffer stBuf, String key, Collection c, boolean commaNeeded, boolean omitWhiteSpace)
			throws Exception {
		// A null collection still produces an entry, with the key followed by an empty array.
		if (c == null) {
			stBuf.append("\"");
			stBuf.append(key);
			stBuf.append("\"");
			stBuf.append(":[]");
			if (commaNeeded) {
				stBuf.append(",");
			}
			return;
		}
		Iterator iter = c.iterator();
		if (key != null) {
			stBuf.append("\"");
			stBuf.append(jsonEscape(key));
			stBuf.append("\"");
			stBuf.append(":");
		}
		stBuf.append("[");
		while (iter.hasNext()) {
			Object obj = iter.next();
			// Null elements are skipped, but the previous element was already told another item
			// follows, so it may have left a trailing comma.
			if (obj == null) {
				continue;
			}
			jsonAppend(stBuf, obj, iter.hasNext(), omitWhiteSpace);
		}
		// Removes a comma left by skipped null or unsupported trailing elements. With [a, null],
		// "a" is written with a comma and nothing follows it. An empty collection ends in '['
		// here, so nothing is removed.
		if (stBuf.charAt(stBuf.length() - 1) == ',') {
			stBuf.deleteCharAt(stBuf.length() - 1);
		}
		stBuf.append("]");
		if (commaNeeded) {
			stBuf.append(",");
		}
	}

	/**
	 * Keys are converted with toString, and entries with null values are omitted. The same
	 * trailing-comma cleanup as the collection overload applies.
	 */
	private static void jsonAppend(StringBuffer stBuf, String key, Map map, boolean commaNeeded, boolean omitWhiteSpace)
			throws Exception {
		Set set = map.keySet();
		Iterator iter = set.iterator();

		if (key != null) {
			stBuf.append("\"");
			stBuf.append(jsonEscape(key));
			stBuf.append("\"");
			stBuf.append(":");
		}
		stBuf.append("{");
		while (iter.hasNext()) {
			Object key1 = iter.next();

			Object obj = map.get(key1);
			if (obj == null) {
				continue;
			}
			jsonAppend(stBuf, key1.toString(), obj, iter.hasNext(), omitWhiteSpace);
		}

		if (stBuf.charAt(stBuf.length() - 1) == ',') {
			stBuf.deleteCharAt(stBuf.length() - 1);
		}

		stBuf.append("}");
		if (commaNeeded) {
			stBuf.append(",");
		}
	}

	private static void jsonAppend(StringBuffer stBuf, String value, boolean commaNeeded) throws Exception {
		jsonAppend(stBuf, null, value, commaNeeded);
	}

	private static void jsonAppend(StringBuffer stBuf, String key, String value) throws Exception {
		jsonAppend(stBuf, key, value, true);
	}

	/**
	 * Both the value and the key are escaped before being wrapped in quotes. A null key means the
	 * value is an array element, so no "key": prefix is written.
	 */
	private static void jsonAppend(StringBuffer stBuf, String key, String value, boolean commaNeeded) throws Exception {
		
		value = jsonEscape(value);

		if (key != null) {
			stBuf.append("\"");
			stBuf.append(jsonEscape(key));
			stBuf.append("\"");
			stBuf.append(":");
		}

		stBuf.append("\"");
		stBuf.append(value);
		stBuf.append("\"");
		if (commaNeeded) {
			stBuf.append(",");
		}
	}

	/**
	 * The protobuf message text from JSONFormatUtil is inserted raw, unquoted and unescaped, as a
	 * nested JSON value.
	 */
	private static void jsonAppend(StringBuffer stBuf, String key, Message message, boolean commaNeeded, boolean omitWhiteSpace)
			throws Exception {
		if (key != null) {
			stBuf.append("\"");
			stBuf.append(jsonEscape(key));
			stBuf.append("\"");
			stBuf.append(":");
		}
		String value = JSONFormatUtil.printToString(message, omitWhiteSpace);
		stBuf.append(value);
		if (commaNeeded) {
			stBuf.append(",");
		}

	}
	
	private static String jsonEscape(String str) throws Exception {
		
		StringBuffer result = new StringBuffer();
		StringCharacterIterator iterator = new StringCharacterIterator(str);
		char character = iterator.current();
		while (character != CharacterIterator.DONE) {
			if (character == '\n') {
				result.append("\\n");
			} else if (character == '\r') {
				result.append("\\r");
			} else if (character == '\\') {
				result.append("\\\\");
			} else if (character == '\"') {
				result.append("\\\"");
			} else if (character < ' ') {
				result.append(String.format("\\u%04x", (int) character));
			} else {
				result.append(character);
			}
			character = iterator.next();
		}
		return result.toString();
	}

	/**
	 * Recursively turns nested Maps into JSONObjects; other values are passed to put unchanged.
	 * Keys are cast to String, so a non-String key throws ClassCastException. A failing put is
	 * printed and that entry is skipped while the rest continue.
	 */
	public static JSONObject getJSONObject(Map map) {

		Set set = map.keySet();
		Iterator iter = set.iterator();

		JSONObject obj = new JSONObject();

		while (iter.hasNext()) {
			String key = (String) iter.next();

			Object value = map.get(key);
			if (value instanceof Map) {
				value = getJSONObject((Map) value);
			}

			try {
				obj.put(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;

	}

	public static String getAsJSON(Map map) {
		return getJSONObject(map).toString();
	}

	/**
	 * Fills the supplied map, or a new HashMap when it is null, and returns it. Only values whose
	 * class is exactly JSONObject or JSONArray are converted. Nested objects become maps, and
	 * array elements that are JSONObjects become maps. Other array elements, including nested
	 * JSONArrays, are kept as they are.
	 */
	public static Map JSONToMap(JSONObject jObj, Map<String, Object> map) throws Exception {

		if (map == null) {
			map = new HashMap<>();
		}

		Iterator it = jObj.keys();
		while (it.hasNext()) {
			String key = (String) it.next();
			Object val = jObj.get(key);
			if (val.getClass() == JSONObject.class) {
				Map<String, Object> sub = new HashMap<>();
				JSONToMap((JSONObject) val, sub);
				map.put(key, sub);
			} else if (val.getClass() == JSONArray.class) {
				List<Object> list = new ArrayList<>();
				JSONArray arr = (JSONArray) val;

				for (int i = 0; i < arr.length(); i++) {
					Map<String, Object> sub = new HashMap<>();
					Object element = arr.get(i);

					if (element instanceof JSONObject) {
						JSONToMap((JSONObject) element, sub);
						list.add(sub);
					} else {
						list.add(element);
					}
				}
				map.put(key, list);
			} else {
				map.put(key, val);
			}
		}

		return map;
	}

	/**
	 * Every element must be a JSONObject; any other element throws ClassCastException at the cast.
	 */
	public static List<Map> arrayToListOfMaps(JSONArray array) throws Exception {

		List<Map> list = new ArrayList<Map>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = (JSONObject) array.get(i);
			Map map = JSONUtil.JSONToMap(json, null);
			list.add(map);
		}
		return list;

	}

	/**
	 * Every element must be a String; a number or nested value in the array throws
	 * ClassCastException.
	 */
	public static List<String> arrayToList(JSONArray array) throws Exception {

		List<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			String value = (String) array.get(i);
			list.add(value);
		}
		return list;

	}

	/**
	 * Accepts text that parses as either a JSON object or a JSON array; the array parse is tried
	 * only after the object parse fails.
	 */
	public static boolean isValidJSON(String jsonStr) {
		try {
			new JSONObject(jsonStr);
		} catch (Exception ex) {
			try {
				new JSONArray(jsonStr);
			} catch (Exception ex1) {
				return false;
			}
		}
		return true;
	}
}
