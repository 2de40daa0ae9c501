/*
 * Wraps a server reply made of status, message and result, parsed from a JSON string or object.
 * status starts at -1, so isOK stays false until a parsed or set status equals 0.
 */
package com.ixrabex.android.data;

import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseData {
	private static final String TAG = "OI:ResponseData";
	/** 0 = success, else failed **/
	private int status = -1;
	private String message;
	private JSONObject jsonObjectResult;
	private JSONArray jsonArrayResult;
	
	public boolean isOK(){
		return getStatus() == 0;
	}
	
	/** 0 = success, else failed **/
	public int getStatus() {
		return status;
	}

	/** 0 = success, else failed **/
	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public JSONObject getJsonObjectResult() {
		return jsonObjectResult;
	}

	public void setJsonObjectResult(JSONObject jsonObjectResult) {
		this.jsonObjectResult = jsonObjectResult;
	}

	public JSONArray getJsonArrayResult() {
		return jsonArrayResult;
	}

	public void setJsonArrayResult(JSONArray jsonArrayResult) {
		this.jsonArrayResult = jsonArrayResult;
	}

	/**
	 * Any failure, including a string that is not a JSON object, is logged and returns null
	 * instead of throwing.
	 */
	public static ResponseData parse( String responseString ){
		try {
			return parse(new JSONObject(responseString));
		} catch (Exception e) {
			Log.e(TAG, "Exception ", e);
			return null;
		}
	}
	
	public static ResponseData parse(JSONObject responseObject) {
		if ( responseObject == null ){
			return null;
		}

		ResponseData responseData = new ResponseData();
		
		responseData.setStatus(Util.getIntFromJson(responseObject, "status"));
		responseData.setMessage(Util.getStringFromJson(responseObject, "message"));
		// Both result fields are read from the same result key. Which of them ends up holding a
		// value depends on Util's helpers and on the JSON type stored under that key.
		responseData.setJsonObjectResult(Util.getJSONFromJson(responseObject, "result"));
		responseData.setJsonArrayResult(Util.getJSONArrayFromJson(responseObject, "result"));

		return responseData;
	}
}
