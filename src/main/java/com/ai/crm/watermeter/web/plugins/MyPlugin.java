/*
 * Routes calls from a Cordova web page to methods on the hosting WebActivity. Each recognized
 * action stores this plugin on the activity and forwards any string arguments, so the activity can
 * later reply through the saved callback context.
 */
package com.ai.crm.watermeter.web.plugins;

import com.ai.crm.watermeter.WebActivity;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MyPlugin extends CordovaPlugin {
	/**
	 * Overwritten on every execute call, so only the most recent call's context is kept.
	 */
	public CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		this.callbackContext = callbackContext;

		// getString throws JSONException if fewer than three arguments are passed.
		if (action.equals("printShow")) {
			// If the host is not a WebActivity, the action still reports as handled, but nothing
			// runs and no callback is sent.
			if (cordova.getActivity() instanceof WebActivity) {
				((WebActivity) cordova.getActivity()).plugin = this;
				((WebActivity) cordova.getActivity()).printShow(args.getString(0),args.getString(1),args.getString(2));
			}
			return true;
		}
		else if (action.equals("setCookie")) {
			if (cordova.getActivity() instanceof WebActivity) {
				((WebActivity) cordova.getActivity()).plugin = this;
				((WebActivity) cordova.getActivity()).setCookie(args.getString(0));
			}
			return true;
		}
		else if (action.equals("scanning")) {
			if (cordova.getActivity() instanceof WebActivity) {
				((WebActivity) cordova.getActivity()).plugin = this;
				((WebActivity) cordova.getActivity()).scanning();
			}
			return true;
		}
		else if (action.equals("picInvoke")) {
			if (cordova.getActivity() instanceof WebActivity) {
				((WebActivity) cordova.getActivity()).plugin = this;
				((WebActivity) cordova.getActivity()).picInvoke();
			}
			return true;
		}
		else if (action.equals("getDeviceInfo")) {
			if (cordova.getActivity() instanceof WebActivity) {
				((WebActivity) cordova.getActivity()).plugin = this;
				((WebActivity) cordova.getActivity()).getDeviceInfo();
			}
			return true;
		}
		else if (action.equals("downloadUrl")) {
			if (cordova.getActivity() instanceof WebActivity) {
				// An empty argument array gets an error reply instead of a download.
				if(args.length()>0){
					((WebActivity) cordova.getActivity()).plugin = this;
					((WebActivity) cordova.getActivity()).downloadUrl(args.getString(0));
				}else{
					((WebActivity) cordova.getActivity()).plugin = this;
					callbackContext.error("未传下载地址!");
				}
			}
			return true;
		}
		// False tells Cordova the action name was not recognized.
		return false;
	}
}
