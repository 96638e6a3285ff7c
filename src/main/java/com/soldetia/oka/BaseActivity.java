/*
 * Base class for the app's activities. It keeps GlobalVar's activity list and current-activity
 * reference in step with the lifecycle, and it shows and hides one progress dialog around server
 * requests. Server replies use a code/msg/data shape, where code "error" means failure. Subclasses
 * call showLoading before posting a request. Either getRespData, a subclass's success handler, or
 * JsonHandler's failure callbacks (through onReqFail) then hide the dialog again.
 */
package com.soldetia.oka;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.soldetia.oka.util.GlobalVar;
import com.soldetia.oka.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {
	public static final String ERROR = "error";
	public static final String OK = "ok";
	protected ProgressDialog mProgressDialog;
	protected AlertDialog mDialog;
	public ProgressDialog pBar;

	/**
	 * A null or empty text falls back to the default loading message. Each call builds a new
	 * dialog and overwrites mProgressDialog, so hideLoading can only dismiss the most recent one.
	 */
	public void showLoading(String text) {
		if ("".equals(text) || text == null) {
			text = "正在加载...";
		}
		this.mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(text);
		mProgressDialog.show();
	}

	public void showLoading() {
		showLoading(null);
	}

	public void hideLoading() {
		if (mProgressDialog != null) {
			if (mProgressDialog.getWindow() != null)
				mProgressDialog.dismiss();
		}
	}

	/**
	 * 通用的返回后的数据处理类，流程为：第一步，隐藏进度框，第二步处理错误返回，如果是错误，则直接return
	 * null,第三部返回json对象中的data数据，如果失败解析json则return null
	 * 
	 * @param resp
	 * @return
	 */
	protected Object getRespData(JSONObject resp) {
		hideLoading();
		try {
			// Any code other than "error" counts as success, and data is returned. A missing code
			// or data key throws JSONException, and the method returns null without a toast.
			String code = resp.getString("code");
			if (!"error".equals(code)) {
				return resp.get("data");
			} else {
				ToastUtil.toast(resp.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void onReqFail(String msg) {
		hideLoading();
		ToastUtil.toast(msg);
	};

	/**
	 * 请求失败（网络错误或服务器错误）时隐藏进度框并提示用户
	 */
	public class JsonHandler extends JsonHttpResponseHandler {
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			onReqFail("网络异常，请稍后重试");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			onReqFail("网络异常，请稍后重试");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so finishAll reaches every live BaseActivity.
		GlobalVar.activityList.add(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (GlobalVar.currentActivity != this) {
			GlobalVar.currentActivity = this;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clears the reference only if this activity still owns it. If the next activity's onStart
		// ran first, the reference belongs to that activity and is kept.
		if (GlobalVar.currentActivity == this) {
			synchronized (GlobalVar.currentActivity) {
				GlobalVar.currentActivity = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalVar.activityList.remove(this);
	}

	public void jumpToActivity(Class cls) {
		startActivity(new Intent(this, cls));
	}

	public void setTextViewInfo(int Rid, String info) {
		TextView tv = (TextView) findViewById(Rid);
		tv.setText(info);
	}

	/**
	 * Walks the tree depth-first, adding each TextView child (including subclasses such as Button
	 * and EditText) before its descendants. A root that is not a ViewGroup yields an empty list,
	 * and the root itself is never included.
	 */
	public List<TextView> getAllTextViews(View v) {
		List<TextView> allchildren = new ArrayList<TextView>();
		if (v instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) v;
			for (int i = 0; i < vp.getChildCount(); i++) {

				View viewchild = vp.getChildAt(i);
				if (viewchild instanceof TextView) {
					allchildren.add((TextView) viewchild);
				}
				allchildren.addAll(getAllTextViews(viewchild));
			}
			return allchildren;
		}

		return allchildren;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void initTitle(String title) {
		// The layout must contain views with ids back and barTitle; back simply finishes this
		// activity.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView titleV = (TextView)findViewById(R.id.barTitle);
		titleV.setText(title);
	}

	protected void initTitle(String title, String rightBtn) {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView titleV = (TextView)findViewById(R.id.barTitle);
		titleV.setText(title);
		
		// The menu view is also made visible, but its click handling is left to the subclass, e.g.
		// through a @Click method named menu.
		TextView rightMenu = (TextView)findViewById(R.id.menu);
		rightMenu.setText(rightBtn);
		rightMenu.setVisibility(View.VISIBLE);
	}

	public void finishAll() {
		// Each activity removes itself from the list in its own onDestroy, which runs after this
		// loop rather than during it.
		for (Activity activity : GlobalVar.activityList) {
			activity.finish();
		}
	}
}
