package org.apache.cordova.api;

import android.util.Log;

import org.json.JSONObject;

/** Stand-in for Cordova 2.x's plug-in API (not served): logs what the web page would receive. */
public class CallbackContext {
	public void success(String message) {
		Log.i("CallbackContext", "success: " + message);
	}

	public void success(JSONObject message) {
		success(message.toString());
	}

	public void error(String message) {
		Log.e("CallbackContext", "error: " + message);
	}
}
