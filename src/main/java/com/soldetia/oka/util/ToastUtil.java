/*
 * Shows a short toast through the application context stored in GlobalVar, so it works without an
 * activity but only after MyApplication.onCreate has run.
 */
package com.soldetia.oka.util;

import android.widget.Toast;

public class ToastUtil {
	/**
	 * 短时间提示，GlobalVar.appContext 须已设置
	 */
	public static void toast(String str) {
		Toast.makeText(GlobalVar.appContext, str, Toast.LENGTH_SHORT).show();
	}
}
