/*
 * Creates, shows and returns a ProgressDialog with the given message, or a default submitting
 * message when text is null; the caller has to dismiss it.
 */
package com.soldetia.oka.util;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {

	
	public static ProgressDialog showLoading(Context context,String text){
		if(text==null){
			text = "正在提交，请稍后...";
		}
		ProgressDialog mProgressDialog;
		mProgressDialog = new ProgressDialog(context);  
        mProgressDialog.setMessage(text);  
        mProgressDialog.show(); 
        return mProgressDialog;
	}
	
}
