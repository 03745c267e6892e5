package org.apache.cordova.api;

import org.json.JSONArray;
import org.json.JSONException;

/** Stand-in for Cordova 2.x's plug-in API (not served): the host sets cordova, then calls execute. */
public abstract class CordovaPlugin {
	public CordovaInterface cordova;

	public abstract boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException;
}
