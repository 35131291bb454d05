/*
 * Holds what the data classes share: the service base path, the page size, one Gson instance, the
 * HTTP_ERR message, and the parser that turns a JSON reply into a Result.
 */
package com.garrador.client.data;

import cn.zalvino.async.Result;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garrador.client.App;
import com.garrador.client.R;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class BaseEntry {
	/**
	 * This is read from resources when the class is first initialized, so App.self must already be
	 * set by then.
	 */
	protected static final String HTTP_ERR = App.self.getResources().getString(
			R.string.http_err);
	public static final int PAGE_START = 1;
	public static final int PAGE_SIZE = 15;
	public static Gson gson;
	
	static {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}
	
	public static final String base_service_path = "http://api.fuelapp.example:8080/shipService/api/v1/";
	// 解析json数据
	public static <T> void parseObjectResult(Result<T> result, String jstr,
			Type typeofT) {
		try {
			JSONObject jObj = new JSONObject(jstr);
			result.code = jObj.getString("code");

			result.message = jObj.getString("msg");
			if (!jObj.isNull("totalPages")) {
				result.totalPage = jObj.getInt("totalPages");
			}
			if (result.isOk()) {
				if (null != typeofT) {
					result.data = gson.fromJson(jObj.getString("result"), typeofT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A missing code, msg or result key, or unparseable JSON, ends here, and code is
			// cleared to "" even if it had already been read.
			result.code = "";
			result.message = HTTP_ERR;
		}
	}
}
