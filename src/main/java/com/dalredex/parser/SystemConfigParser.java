/*
 * Builds a SystemConfig from the server's configuration JSON through the shared singleton; blank
 * or whitespace-only input returns an empty SystemConfig without any parsing.
 */
package com.dalredex.parser;

import com.dalredex.bean.SystemConfig;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统配置的解析类.
 */
public final class SystemConfigParser implements Parser<SystemConfig> {

	private final static SystemConfigParser instance = new SystemConfigParser();

	public static SystemConfigParser getInstance() {
		return instance;
	}

	private SystemConfigParser() {
	}

	@Override
	public SystemConfig parse(String content) throws JSONException {
		SystemConfig systemConfig = new SystemConfig();
		if (StringUtils.isNotBlank(content)) {
			JSONObject json = new JSONObject(content);
			systemConfig.setAd_enable(json.optInt("ad_enable"));
			systemConfig.setAd_url(json.optString("ad_url"));

			// Unlike the lenient top-level reads, this step is strict: a missing or non-object
			// "formulaString" makes the JSONObject constructor throw, and a missing "limit" makes
			// getString throw, so the JSONException reaches the caller.
			JSONObject formulaJson = new JSONObject(
					json.optString("formulaString"));
			JSONArray jsonArray = new JSONArray(
					formulaJson.getString("limit"));
			systemConfig.setAd_url(json.optString("ad_url"));
		}
		return systemConfig;
	}
}
