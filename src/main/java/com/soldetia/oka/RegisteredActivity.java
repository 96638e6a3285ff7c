/*
 * Registers a new account with a phone number, an SMS code and a password. getCode checks the
 * number, asks the server for a code and starts a countdown on the getCode button, driven by
 * mHandler. registered validates the form and the agreement checkbox, then posts the account. On
 * success, the returned id is stored as a local User row and in preferences, the push alias is
 * bound, and the user is sent on to PerfectInformationActivity_. Two eye toggles switch each
 * password field between hidden and plain text.
 */
package com.soldetia.oka;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.RequestParams;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.User;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.GlobalVar;
import com.soldetia.oka.util.LogX;
import com.soldetia.oka.util.PatternUtil;
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.ToastUtil;

import java.util.Date;
import java.util.Set;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
@NoTitle
@Fullscreen
public class RegisteredActivity extends BaseActivity {
	// 用户名、验证码、密码、重复密码
	@ViewById
	LinearLayout Password, surePassword;
	@ViewById
	EditText username, code, ePassword, eSurePassword;
	@ViewById
	ImageView eyeOne, eyeTwo;
	@ViewById
	Button registered;
	@ViewById
	TextView getCode;
	@ViewById
	CheckBox checkbox;
	
	@OrmLiteDao(helper = DataHelper.class, model = User.class)
	public RuntimeExceptionDao<User, Integer> userDao;

	/**
	 * Track whether each password field is currently shown as plain text; true means visible.
	 */
	boolean CHECKED = false, SURE_CHECKED = false;
	JSONObject json;
	/**
	 * Seconds left in the resend countdown; mHandler reads it and decrements it.
	 */
	int i = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The @EActivity annotation names no layout here, so the layout is set by hand;
		// AndroidAnnotations binds the @ViewById fields once setContentView runs.
		setContentView(R.layout.activity_registered);

		initTitle("注册");

		// Back closes this screen and explicitly opens MainActivity_ rather than relying on the
		// previous screen.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				jumpToActivity(MainActivity_.class);
			}
		});
	}

	/**
	 * Bound to the view with id Password; each click flips CHECKED. Adding
	 * TYPE_TEXT_VARIATION_PASSWORD masks the text, while plain TYPE_CLASS_TEXT shows it.
	 */
	@Click
	public void Password() {
		if (CHECKED) {
			CHECKED = false;
			eyeOne.setBackgroundResource(R.drawable.ic_small_viewed);
			ePassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
		} else {
			CHECKED = true;
			eyeOne.setBackgroundResource(R.drawable.ic_small_viewed_s);
			ePassword.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}

	/**
	 * Same toggle as Password, applied to the confirmation field through SURE_CHECKED and eyeTwo.
	 */
	@Click
	public void surePassword() {
		if (SURE_CHECKED) {
			SURE_CHECKED = false;
			eyeTwo.setBackgroundResource(R.drawable.ic_small_viewed);
			eSurePassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
		} else {
			SURE_CHECKED = true;
			eyeTwo.setBackgroundResource(R.drawable.ic_small_viewed_s);
			eSurePassword.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}

	@Click
	public void checkbox() {

	}

	@Click
	public void registered() {
		// Checks run in order and stop at the first failure, which shows a single toast. The order
		// is: empty username, code, password or confirmation, then a password mismatch, then an
		// unchecked agreement box. The request is sent only when every check passes.
		if (username.getText().toString().equals("")) {
			ToastUtil.toast("请输入用户名");
		} else if (code.getText().toString().equals("")) {
			ToastUtil.toast("验证码不能为空");
		} else if (ePassword.getText().toString().equals("")) {
			ToastUtil.toast("密码不能为空");
		} else if (eSurePassword.getText().toString().equals("")) {
			ToastUtil.toast("新密码不能为空");
		} else if (!eSurePassword.getText().toString()
				.equals(ePassword.getText().toString())) {
			ToastUtil.toast("两次输入密码不一致");
		} else if (checkbox.isChecked()) {
			showLoading();
			RequestParams rParam = new RequestParams();
			rParam.put("account", username.getText().toString()); // 用户名，手机号码
			rParam.put("pwd", ePassword.getText().toString()); // 密码
			rParam.put("platform", "android");
			rParam.put("imei", GlobalVar.getImei(this));
			rParam.put("vcode", code.getText().toString()); // 短信验证码

			RequestFactory.post(RequestFactory.Host_SERVER + "userRegister.do", rParam,
					new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] header,
								JSONObject resp) {
							System.out.println("bbb+" + resp);
							hideLoading();
							try {
								// Only "ok" and "error" are acted on; any other code just hides
								// the loading view. A missing field throws JSONException, which is
								// caught and printed.
								if (resp.getString("code").equals("ok")) {
									// 存入数据库
									User user = new User();
									user.ocardNum = resp.getJSONObject("data")
											.getString("ocardNum");
									user.id = resp.getJSONObject("data")
											.getInt("id");
									user.username = username.getText()
											.toString();
									user.indate = new Date();
									userDao.createOrUpdate(user);

									Intent intent = new Intent();
									intent.putExtra("userid", resp
											.getJSONObject("data")
											.getInt("id"));
									intent.setClass(RegisteredActivity.this,
											PerfectInformationActivity_.class);
									startActivity(intent);

									// The username and id are saved as login info. The push alias
									// is set to the device IMEI, the same value sent as imei in
									// the request, and the callback only logs the alias.
									PreferencesUtil.saveLoginInfo(
											user.username, user.id);
									//绑定推送
									JPushInterface.setAlias(RegisteredActivity.this, GlobalVar.getImei(RegisteredActivity.this),
											new TagAliasCallback() {

												@Override
												public void gotResult(int responseCode,
														String alias,
														Set<String> tags) {
													LogX.print("绑定Jpush="+alias);
												}
												
												
											});
									finish();

								} else if (resp.getString("code").equals(
										"error")) {
									ToastUtil.toast(resp.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// Failures go through JsonHandler's own handling first and are then logged
						// here.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							LogX.print("resp==" + responseString);
						}
					});
		} else {
			ToastUtil.toast("请先阅读协议");
		}
	}

	@Click
	public void getCode() {
		// The number must be non-empty and pass PatternUtil.isMobile before any request is made.
		if (username.getText().toString().equals("")) {
			ToastUtil.toast("请输入手机号");
		} else if (!PatternUtil.isMobile(username.getText().toString())) {
			ToastUtil.toast("手机号码格式不正确");
		} else {
			showLoading();
			RequestParams rParam = new RequestParams();
			rParam.put("account", username.getText().toString()); // 用户名，手机号码
			rParam.put("isRegister", "true");
			RequestFactory.post(RequestFactory.Host_SERVER + "getVCode.do", rParam,
					new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] header,
								JSONObject resp) {
							hideLoading();
							System.out.println("getVCode==" + resp);
							try {
								json = resp.optJSONObject("data");
								// An "error" code shows the server's message and returns before
								// the countdown, so the button stays usable. If reading the code
								// throws, the exception is caught and the countdown still starts.
								if (resp.getString("code").equals("error")) {
									ToastUtil.toast(resp.getString("msg"));
									return;
								} else {
									ToastUtil.toast("验证码下发成功,请注意查收");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The button stays disabled during the countdown; i is set to 60 and
							// the first tick is sent with no delay.
							getCode.setEnabled(false);
							i = 60; // 验证码倒计时
							mHandler.sendEmptyMessage(0);
						}

					});
		}
	}

	/**
	 * Each tick shows i and then decrements it. Trace: the ticks show 60, 59, and so on down to 1,
	 * one per second. After 1 is shown, i reaches 0, so the button is re-enabled and its label
	 * reset, about 59 seconds after the first tick.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			getCode.setText("重新获取(" + i + ")");
			i--;
			if (i == 0) {
				getCode.setEnabled(true);
				getCode.setText("获取验证码");
			} else {
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending countdown ticks are dropped so the handler does not update getCode after the
		// activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Click
	public void tvXieYi() {
		// Opens the service agreement from a page bundled in the app's assets, shown in
		// WebAppActivity_.
		Intent intent = new Intent(this, WebAppActivity_.class);
		intent.putExtra("titleVal", "服务协议");
		intent.putExtra("url", "file:///android_asset/oka.html");
		startActivity(intent);
	}
}
