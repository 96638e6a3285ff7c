/*
 * Lets a logged-in user replace the phone number kept as their local username, in two stages. The
 * current number is shown masked, and the typed password is checked by posting a login request; an
 * "ok" code hides 验证手机号码布局 and slides in 修改手机号码布局. There, getCode asks for an SMS code for the new
 * number and starts a countdown that mHandler runs through the shared counter i. chengeregistered
 * then sends the new number with the code and, unless the server answers "error", writes the
 * number into the local User row and closes.
 */
package com.soldetia.oka;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.RequestParams;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.User;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.GlobalVar;
import com.soldetia.oka.util.PatternUtil;
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.ToastUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号码
 *
 */
@EActivity
@NoTitle
@Fullscreen
public class ChangePhoneNumActivity extends BaseActivity {
	@ViewById
	EditText etPassword,changeetPassword,code;
	@ViewById
	ImageView eyeOne;
	@ViewById
	TextView getCode,PhoneNum;
	/**
	 * Loaded in onCreate from the local database by the stored user id; its username is the
	 * account sent with the password check.
	 */
	User user;
	@OrmLiteDao(helper = DataHelper.class, model = User.class)
	 public RuntimeExceptionDao<User, Integer> userDao;
	@ViewById
	RelativeLayout 修改手机号码布局,验证手机号码布局;
	/**
	 * True while the password is shown as plain text; eyeOne flips it together with the icon and
	 * the input type.
	 */
	Boolean CHECKED = false;
	/**
	 * Seconds left before a new code may be requested; getCode sets it to 60 and mHandler counts
	 * it down.
	 */
	int i=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phonenum);
		initTitle("输入密码");
		//获取用户当前账号进行显示
		user = userDao.queryForId(PreferencesUtil.getUserId());
		String src = user.username;
		// Keeps the first three characters and those at indices 7 to 10, so a username of
		// "13812345678" is shown as "138 **** 5678".
		PhoneNum.setText(src.substring(0, 3)+" **** "+src.substring(7, 11));
	}

	/**
	 * 密码输入检测原手机号码
	 */
	@Click
	public void registered() {
		// An empty password only shows a toast and sends nothing.
		if (etPassword.getText().toString().equals("")) {
			ToastUtil.toast("请输入密码！");
		} else {
			showLoading();
			RequestParams rParam = new RequestParams();
			rParam.put("account", user.username);
			rParam.put("pwd", etPassword.getText().toString());
			rParam.put("imei", GlobalVar.getImei(this));
			rParam.put("platform", "android");
			RequestFactory.post(RequestFactory.Host_SERVER + "userLogin.do", rParam,
					new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject resp) {
							System.out.println("userLogin==" + resp);
							hideLoading();
							// The true flag makes the new panel enter from the left; the duration
							// is set to 500 ms before it starts.
							Animation inAnimation = AnimationUtils
									.makeInAnimation(ChangePhoneNumActivity.this,
											true);
							inAnimation.setDuration(500);

							
							try {
								//登录成功后隐藏验证布局,显示输入手机号布局并做展开动画
								if (resp.getString("code").equals("ok")) {
									验证手机号码布局.setVisibility(View.GONE);
									修改手机号码布局.setVisibility(View.VISIBLE);
									修改手机号码布局.startAnimation(inAnimation);
									
								}else if (resp.getString("code").equals("error")) {
									// An "error" code shows the server's msg; any other code
									// leaves both panels as they are.
									ToastUtil.toast(resp.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
	//点击显示密码
	@Click
	public void eyeOne() {
		if (CHECKED) {
			CHECKED = false;
			eyeOne.setImageResource(R.drawable.ic_small_viewed);
			etPassword.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			CHECKED = true;
			eyeOne.setImageResource(R.drawable.ic_small_viewed_s);
			etPassword.setInputType(InputType.TYPE_CLASS_TEXT);

		}
	}
	/**
	 * 短信验证码检测提交
	 */
	@Click
	public void chengeregistered()
	{

		// The user id comes from preferences, while the new number and the code are taken as
		// typed.
		RequestParams rParam = new RequestParams();
		rParam.put("userId", PreferencesUtil.getUserId());
		rParam.put("newMobile", changeetPassword.getText().toString());
		rParam.put("vcode", code.getText().toString());
		RequestFactory.post(RequestFactory.Host_SERVER + "changeMobile.do", rParam,
				new JsonHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject resp) {
						System.out.println("changeMobile==" + resp);

						try {
							// Any code other than "error" is treated as success.
							if (resp.getString("code").equals("error")) {
								ToastUtil.toast(resp.getString("msg"));
								
							}else
							{
								//修改数据库相应的值
								ToastUtil.toast("修改成功");
								// The row is read again and its username replaced by the new
								// number, so the local copy matches what the server now holds.
								User user = userDao.queryForId(PreferencesUtil.getUserId());
								user.username = changeetPassword.getText().toString();
								userDao.createOrUpdate(user);
								finish();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 获取修改手机验证码
	 */
	@Click
	public void getCode() {
		// Emptiness is checked first, then the format through PatternUtil.isMobile; a request is
		// sent only if both pass.
		if (changeetPassword.getText().toString().equals("")) {
			ToastUtil.toast("请输入手机号");
		} else if (!PatternUtil.isMobile(changeetPassword.getText().toString())) {
			ToastUtil.toast("手机号码格式不正确");
		} else {
			showLoading();
			RequestParams rParam = new RequestParams();
			rParam.put("account", changeetPassword.getText().toString());
			rParam.put("isRegister", "true");
			RequestFactory.post(RequestFactory.Host_SERVER + "getVCode.do", rParam,
					new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject resp) {
							hideLoading();
							System.out.println("getVCode==" + resp);
							try {
								if (resp.getString("code").equals("error")) {
									ToastUtil.toast(resp.getString("msg"));
									// Returning here skips the countdown, so the button stays
									// usable after an "error" reply; a JSONException falls through
									// and still starts it.
									return;
									
								}else
								{
									ToastUtil.toast("验证码下发成功,请注意查收");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						
							// The button is disabled and the first tick is sent at once, without
							// the one-second delay.
							getCode.setEnabled(false);
							i = 60;
							mHandler.sendEmptyMessage(0);
						}
					});
		}
	}
	/**
	 * Each tick shows i, then decrements it: starting from 60 the label reads 60, 59 … 1, one per
	 * second, and when i reaches 0 the button is re-enabled and its text reset.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			getCode.setText("重新获取(" + i + ")");
			i--;
			if (i == 0) {
				getCode.setEnabled(true);
				getCode.setText("获取验证码");
			} else
				mHandler.sendEmptyMessageDelayed(0, 1000);
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the countdown stops touching the views once the screen is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
	}
}
