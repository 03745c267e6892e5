package org.apache.cordova.api;

import android.app.Activity;

/** Stand-in for Cordova 2.x's plug-in API (not served): what a plug-in asks of its host. */
public interface CordovaInterface {
	Activity getActivity();
}
