/*
 * Parses the server's JSON envelope, taking the status from "result" (default -1) and text from
 * "message". It then maps the payload with Gson to the caller's class and reports through the
 * matching callback. Any parse or mapping failure is reported as code -100 with the localized
 * network-error string.
 */
package com.tg.yj.personal.net;

import com.google.gson.Gson;
import com.tg.yj.personal.R;
import com.tg.yj.personal.app.TgApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

	public static void parseJsonList(String result, Class<?> clazz, JsonListCallback callback) {

		try {
			JSONObject jObject = new JSONObject(result);
			int code = jObject.optInt("result", -1);
			String message = jObject.optString("message");
			List<Object> list = new ArrayList<Object>();
			// Records are mapped only when code is 0; any other code reaches the callback with an
			// empty list, while the failure path passes null instead.
			if (code == 0) {
				String data = jObject.optString("recordList");
				Gson gson = new Gson();
				JSONArray jList = new JSONArray(data);

				for (int i = 0; i < jList.length(); i++) {
					Object record = gson.fromJson(jList.getJSONObject(i).toString(), clazz);
					list.add(record);
				}
			}
			callback.resp(code, message, list);

		} catch (Exception e) {
			e.printStackTrace();
			callback.resp(-100, TgApplication.getContext().getString(R.string.errcode_network_error), null);
		}
	}
	
	public static void parseJsonNoData(String result, JsonNoDataCallback callback){
		try {
			
			JSONObject jObject;
			jObject = new JSONObject(result);
			int code = jObject.optInt("result", -1);
			String message = jObject.optString("message");
			callback.resp(code, message);
					
		} catch (Exception e) {
			e.printStackTrace();
			callback.resp(-100, TgApplication.getContext().getString(R.string.errcode_network_error));
		}
	}
	
	public static void parseJsonObject(String result, Class<?> clazz, JsonObjectCallback callback) {

		try {
			JSONObject jObject = new JSONObject(result);
			int code = jObject.optInt("result", -1);
			String message = jObject.optString("message");
			Object object = null;
			if (code == 0) {
				// The single object comes from the "msg" field; a code other than 0 leaves it
				// null.
				String data = jObject.optString("msg");
				Gson gson = new Gson();
				object = gson.fromJson(data, clazz);
			}
			callback.resp(code, message, object);

		} catch (Exception e) {
			e.printStackTrace();
			callback.resp(-100, TgApplication.getContext().getString(R.string.errcode_network_error), null);
		}
	}
}
