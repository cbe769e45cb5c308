/*
 * Bundles a type, a path, a list of cache parameters and a key, read from a JSON object by
 * getNimbusVO; the fields are final and have only getters.
 */
package com.zoho.graphics.common.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NimbusVO {

	private final String			nimbusType;
	private final String			path;
	private final List<String>	cacheParam;
	private final String			redisKey;

	public NimbusVO(String nimbusType, String path, List<String> cacheParam, String redisKey)
	{
		this.nimbusType = nimbusType;
		this.path = path;
		// The list is kept by reference, so later changes to the caller's list show through
		// getCacheParam.
		this.cacheParam = cacheParam;
		this.redisKey = redisKey;
	}

	public String getNimbusType()
	{
		return nimbusType;
	}

	public String getPath()
	{
		return path;
	}

	public List<String> getCacheParam()
	{
		return cacheParam;
	}

	public String getRedisKey()
	{
		return redisKey;
	}

	/**
	 * All four keys must be present or org.json throws JSONException. For example, cacheParams
	 * ["a","b"] becomes the list [a, b], and an empty array gives an empty list.
	 */
	public static NimbusVO getNimbusVO(JSONObject nimbusJson)
	{
		String type = nimbusJson.getString("type");
		String path = nimbusJson.getString("path");
		JSONArray cacheParamArray = nimbusJson.getJSONArray("cacheParams");
		String redisKey = nimbusJson.getString("redisKey");
		List<String> cacheParamList = new ArrayList<String>();
		for (int i = 0; i < cacheParamArray.length(); i++)
		{
			cacheParamList.add(cacheParamArray.getString(i));
		}
		return new NimbusVO(type, path, cacheParamList, redisKey);
	}

}
