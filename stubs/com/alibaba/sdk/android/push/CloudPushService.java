package com.alibaba.sdk.android.push;

import android.content.Context;

/** Stand-in for the Aliyun push SDK (not served): no push server is reachable here. */
public class CloudPushService {
	public void register(Context context, CommonCallback callback) {
		callback.onFailed("-1", "no push server is reachable");
	}

	public String getDeviceId() {
		return null;
	}
}
