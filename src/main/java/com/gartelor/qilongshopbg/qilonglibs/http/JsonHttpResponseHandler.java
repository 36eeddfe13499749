package com.gartelor.qilongshopbg.qilonglibs.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import org.apache.http.Header;

/**
 * Only a body that parses to a JSON object reaches onSuccess(JSONObject); any other body (an
 * array, empty or invalid text) goes to onFailure(error, body).
 */
public class JsonHttpResponseHandler extends HttpResponseHandler {

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseBody) {
		Object json;
		try {
			json = JSON.parse(responseBody);
		} catch (Exception ex) {
			onFailure(ex, responseBody);
			return;
		}
		if (json instanceof JSONObject)
			onSuccess((JSONObject) json);
		else
			onFailure(new JSONException("not a JSON object"), responseBody);
	}

	public void onSuccess(JSONObject response) {
	}
}
