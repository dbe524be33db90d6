/*
 * Looks up the caller's country by IP through a public JSON service and returns its countryCode
 * field, or null when no response text comes back.
 */
package com.galnero.easyminer;

import com.galnero.easyminer.util.HttpUtil;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class DownloadLocationTask implements Callable<String> {
	
	@Override
	public String call() throws Exception {
		String location = HttpUtil.readJsonFromUrl("http://ip-api.com/json");
		JSONObject jsonObject = location == null ? null : new JSONObject(location);
		if (jsonObject != null)
			return jsonObject.getString("countryCode");
		return null;
	}
}
