/*
 * Saves the context for AmsGlobalHolder; shares one CloudPushService.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.ams.common.global.AmsGlobalHolder;
import com.alibaba.sdk.android.push.CloudPushService;

/** Stand-in for the Aliyun push SDK (not served). */
public class PushServiceFactory {
	private static final CloudPushService service = new CloudPushService();

	public static void init(Context context) {
		AmsGlobalHolder.context = context;
	}

	public static CloudPushService getCloudPushService() {
		return service;
	}
}
