package com.alibaba.sdk.android.ams.common.global;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for the Aliyun push SDK (not served): reads the app's manifest meta-data. */
public class AmsGlobalHolder {
	public static Context context;

	public static String getAppMetaData(String key) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(key);
		} catch (Exception e) {
			return null;
		}
	}
}
