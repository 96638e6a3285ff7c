/*
 * Holds app-wide mutable state as public static fields that the other utilities share, and derives
 * a device identifier. getImei prefers the telephony device ID. When that is null, it falls back
 * to a random identifier kept in the private "imei" preferences, so later calls return the same
 * fallback value.
 */
package com.soldetia.oka.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class GlobalVar {
	public static final boolean isTest = false;
	
	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String imei = tm.getDeviceId();

		if (imei == null) {
			SharedPreferences sp = context.getSharedPreferences("imei",
					Context.MODE_PRIVATE);
			String imeiTemp = sp.getString("imei", null);
			if (imeiTemp == null) {
				imeiTemp = UUID.randomUUID().toString().replaceAll("-", "");
				sp.edit().putString("imei", imeiTemp).commit();
			}
			// Re-reads the stored value instead of using imeiTemp; after a successful commit both
			// are the same 32-character hex string, which is a UUID with its four dashes removed.
			imei = sp.getString("imei", null);
		}
		return imei;
	}
	
	public static List<Activity> activityList = new ArrayList<Activity>();
	public static boolean isNetworkConnected = false;
	public static boolean hasNewVersion = false;
	public static String versionName;
	public static String versionUrl;
	public static int curConvUserId;
	public static String currentCity;
	/**
	 * PreferencesUtil and the gallery branch of ImageCapturer call methods on this context, so it
	 * must be set before they run or they throw NullPointerException.
	 */
	public static Context appContext;
	public static boolean isLastUploadFail =false;
	public static int lastUploadSteps=0;//上一次同步时的服务器中用户的总步数
	public static double lat,lng;
	public static Activity currentActivity;
	public static  Set<String> Tags = new HashSet<String>();

	public static String address;  
	public static boolean hasMenuKey = true;
	public static String mobile;
}
