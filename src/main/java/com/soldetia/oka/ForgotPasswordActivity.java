/*
 * Resets a forgotten password in two server steps: getCode asks the server for a verification code
 * for the typed account, and registered sends the account, new password and code. After a code
 * request succeeds, mHandler runs a one-second countdown that keeps the code button disabled until
 * it ends. Two click handlers switch each password field between hidden and plain text.
 */
package com.soldetia.oka;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.ToastUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:找回密码
 */
@NoTitle
@Fullscreen
@EActivity
public class ForgotPasswordActivity extends BaseActivity {
	@ViewById
	EditText etusername;
	@ViewById
	EditText ePassword;
	@ViewById
	EditText eSurePassword;
	@ViewById
	EditText vcode;
	@ViewById
	LinearLayout Password;
	@ViewById
	LinearLayout surePassword;
	@ViewById
	TextView getCode;
	JSONObject json;
	/**
	 * Each flag is true while its field shows plain text; both start false, matching hidden input.
	 */
	boolean CHECKED = false, SURE_CHECKED = false;
	/**
	 * Seconds left on the code-button countdown; mHandler reads and decrements it.
	 */
	int i = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		initTitle("找回密码");
	}

	@Click
	public void Password() {
		// Each click flips the flag and the input type together, so the first click reveals the
		// password and the next hides it again.
		if (CHECKED) {
			CHECKED = false;
			ePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			CHECKED = true;
			ePassword.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}

	@Click
	public void surePassword() {
		if (SURE_CHECKED) {
			SURE_CHECKED = false;
			eSurePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			SURE_CHECKED = true;
			eSurePassword.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}
	
	@Click
	public void getCode() {
		// Only an empty account is rejected here; any other text is sent to the server as it is.
		if (etusername.getText().toString().equals("")) {
			ToastUtil.toast("请输入手机号或邮箱");
		} else {
			showLoading();
			RequestParams rParam = new RequestParams();
			rParam.put("account", etusername.getText().toString());
			rParam.put("isRegister", "false");
			RequestFactory.post(RequestFactory.Host_SERVER + "getVCode.do", rParam, new JsonHandler() {
				@Override
				public void onSuccess(int code, Header[] header, JSONObject resp) {
					hideLoading();
					System.out.println("aaa+" + resp);
					try {
						json = resp.optJSONObject("data");
						// Only an "error" code returns before the countdown; if reading the code
						// throws, the countdown still starts.
						if (resp.getString("code").equals("error")) {
							ToastUtil.toast(resp.getString("msg"));
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					getCode.setEnabled(false);
					// Starting at 60, the first message shows 60 at once, then one more each
					// second down to 1; the message that shows 1 brings i to 0 and restores the
					// button.
					i = 60;
					mHandler.sendEmptyMessage(0);
				}

			});
		}

	}
	@Click
	public void registered() {
		// The mismatch check runs first; if both fields are empty they match, so the
		// empty-password check catches that case next.
		if (!ePassword.getText().toString().equals(eSurePassword.getText().toString())) {
			ToastUtil.toast("两次输入密码不一致");
		} else if (ePassword.getText().toString().equals("")) {
			ToastUtil.toast("请输入新密码");
		} else if (eSurePassword.getText().toString().equals("")) {
			ToastUtil.toast("请输入确认密码");
		} else if (vcode.getText().toString().equals("")) {
			ToastUtil.toast("请输入验证码");
		} else {
			showLoading();
			RequestParams rParam = new RequestParams();
			rParam.put("account", etusername.getText().toString());
			rParam.put("pwd", ePassword.getText().toString());
			rParam.put("vcode", vcode.getText().toString());
			RequestFactory.post(RequestFactory.Host_SERVER + "userResetPwd.do", rParam, new JsonHandler() {
				@Override
				public void onSuccess(int code, Header[] header, JSONObject resp) {
					hideLoading();
					System.out.println("BBB+" + resp);
					try {
						// On "ok" the app goes to the main screen; any code other than "ok" or
						// "error" does nothing.
						if (resp.getString("code").equals("ok")) {
							Intent intent = new Intent();
							intent.setClass(ForgotPasswordActivity.this,MainActivity_.class);
							startActivity(intent);
						}else if (resp.getString("code").equals("error")) {
							ToastUtil.toast(resp.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});
		}
	}
	/**
	 * Each message updates the label and, until the count reaches zero, posts the next message one
	 * second later, which makes a chain of delayed messages.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			getCode.setText("重新获取("+i+")");
			i--;
			if (i==0) {
				getCode.setEnabled(true);
				getCode.setText("获取验证码");
			} else {
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending countdown message so the chain stops and no longer touches the views
		// after the screen is gone.
		mHandler.removeCallbacksAndMessages(null);
	}
}
