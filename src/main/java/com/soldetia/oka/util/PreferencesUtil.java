/*
 * Reads and writes the signed-in user's data in the private login_info preferences file through
 * GlobalVar.appContext, which must be set first. Each call fetches the preferences, and each write
 * commits synchronously before returning. clearLoginInfo empties login_info and also the separate
 * draft file. When a key is absent, the getters return fixed defaults: 0 for the user ID and
 * SHANGBAN, null for mobile and token, and "on" for the push switch.
 */
package com.soldetia.oka.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferencesUtil {

	public static final String LOGIN_INFO="login_info";
	public static final String USERID="userid";
	/**
	 * No method here writes TOKEN, so getToken returns only a value stored under this key by other
	 * code.
	 */
	public static final String TOKEN="token";
	 public static final String MOBILE = "mobile";
	 public static final String SHANGBAN ="shanban";
	 public static final String PUSHONOFF ="pushonoff";
	
	public static void clearLoginInfo(){
		SharedPreferences sp = GlobalVar.appContext.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	    sp = GlobalVar.appContext.getSharedPreferences("draft", Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	
	/**
	 * Writes both fields in one commit so they are stored together; any stored token is left as it
	 * was.
	 */
	public static void saveLoginInfo(String mobile, int id){
		SharedPreferences sp = GlobalVar.appContext.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		Editor editor = sp.edit();		
		editor.putString(MOBILE, mobile);
		editor.putInt(USERID, id);
		editor.commit();
	}
	public static void savePushOnOff(String onoff){
		SharedPreferences sp = GlobalVar.appContext.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		Editor editor = sp.edit();	
		editor.putString(PreferencesUtil.PUSHONOFF, onoff);
		editor.commit();
	}
	public static void saveShanBan(int shanban){
		SharedPreferences sp = GlobalVar.appContext.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		Editor editor = sp.edit();	
		editor.putInt(SHANGBAN, shanban);
		editor.commit();
	}
	public static int getUserId(){
		SharedPreferences sp = GlobalVar.appContext.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		// Returns 0 when no user ID is stored, for example after clearLoginInfo.
		return sp.getInt(USERID, 0);
	}
	
	public static String getPushonoff(){
		SharedPreferences sp = GlobalVar.appContext.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		return sp.getString(PUSHONOFF, "on");
	}
	public static String getMobile(){
		SharedPreferences sp = GlobalVar.appContext.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		return sp.getString(MOBILE, null);
	}
	public static int getShanBan(){
		SharedPreferences sp = GlobalVar.appContext.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		return sp.getInt(SHANGBAN, 0);
	}
	
	public static String getToken(){
		SharedPreferences sp = GlobalVar.appContext.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		return sp.getString(TOKEN, null);
	}
	
}
