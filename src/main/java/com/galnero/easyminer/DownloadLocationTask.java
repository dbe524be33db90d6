package com.galnero.easyminer;

import com.galnero.easyminer.util.HttpUtil;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class DownloadLocationTask implements Callable<String> {
	
	@Override
	public String call() throws Exception {
		JSONObject jsonObject = new JSONObject(HttpUtil.readJsonFromUrl("http://ip-api.com/json"));
		if (jsonObject != null)
			return jsonObject.getString("countryCode");
		return null;
	}
}
