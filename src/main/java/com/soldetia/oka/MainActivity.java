/*
 * Login entry screen. On start, a stored non-zero user id sends the user to the main page, or to
 * profile completion when the cached User has no name, and a first install goes to the welcome
 * screen. Otherwise the login form shows. login() posts the credentials and the device IMEI, then
 * caches the returned user and its education, work and project records through the four DAOs. It
 * binds the IMEI as the push alias, and only inside that callback picks the next screen and saves
 * the login info.
 */
package com.soldetia.oka;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.RequestParams;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.EduExp;
import com.soldetia.oka.db.ProjectExp;
import com.soldetia.oka.db.User;
import com.soldetia.oka.db.WorkExp;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.GlobalVar;
import com.soldetia.oka.util.LogX;
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.ToastUtil;

import java.util.Date;
import java.util.Set;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OK客户端第一个页面
 * 
 */
@EActivity
@NoTitle
@Fullscreen
public class MainActivity extends BaseActivity {
	@ViewById
	EditText etUserName, etPassWord;
	@ViewById
	TextView menu;
	@ViewById
	ImageView back;
	/**
	 * Login responses are written through these DAOs with createOrUpdate, so logging in again
	 * overwrites rows with the same id instead of duplicating them.
	 */
	@OrmLiteDao(helper = DataHelper.class, model = User.class)
	public RuntimeExceptionDao<User, Integer> userDao;
	@OrmLiteDao(helper = DataHelper.class, model = EduExp.class)
	public RuntimeExceptionDao<EduExp, Integer> eduDao;
	@OrmLiteDao(helper = DataHelper.class, model = WorkExp.class)
	public RuntimeExceptionDao<WorkExp, Integer> workDao;
	@OrmLiteDao(helper = DataHelper.class, model = ProjectExp.class)
	public RuntimeExceptionDao<ProjectExp, Integer> projectDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A stored id of 0 means nobody is logged in; any other id is looked up locally, and a
		// null name sends the user to complete the profile first.
		if (PreferencesUtil.getUserId() != 0) {
			// 如果APP已经登录则直接跳转到相应界面
			User user = userDao.queryForId(PreferencesUtil.getUserId());
			if (user.name == null) {
				startActivity(new Intent(MainActivity.this,
						PerfectInformationActivity_.class));
			} else {
				startActivity(new Intent(MainActivity.this,
						MainPageActivity_.class));
			}
			// finish() only schedules closing; the method keeps running into the first-run check
			// and the layout setup below.
			finish();
		}
		// 判断是否为第一次登录程序
		SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		// The flag defaults to true when the "login" preferences have no entry, so a fresh install
		// goes to the welcome screen; this class only reads the flag, never writes it.
		boolean isFirst = sp.getBoolean("isFirst", true);
		if (isFirst) {
			jumpToActivity(WelcomeActivity_.class);
			finish();
		}
		setContentView(R.layout.activity_main);
		initTitle("O卡客户端");
		// The title bar's back arrow is hidden on this root screen, and its right-hand menu text
		// becomes the register button handled by menu().
		back.setVisibility(View.INVISIBLE);
		menu.setText("注册");
		menu.setTextColor(Color.WHITE);
	}

	/**
	 * 跳转注册页面
	 */
	@Click
	public void menu() {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, RegisteredActivity_.class);
		startActivity(intent);
		// The login screen is closed, so backing out of registration does not return here through
		// the back stack.
		finish();
	}

	@Click
	public void login() {
		// Both fields are checked for empty text before any request is made; whitespace-only input
		// passes the check.
		if (etUserName.getText().toString().equals("")) {
			ToastUtil.toast("请输入账号");
			return;
		}
		if (etPassWord.getText().toString().equals("")) {
			ToastUtil.toast("请输入密码");
			return;
		}

		showLoading();
		RequestParams rParam = new RequestParams();
		rParam.put("account", etUserName.getText().toString());
		rParam.put("pwd", etPassWord.getText().toString());
		// The IMEI sent here is reused below as the push alias, tying the account to this device.
		rParam.put("imei", GlobalVar.getImei(MainActivity.this));
		rParam.put("platform", "android");
		String userDir = RequestFactory.Host_SERVER + "userLogin.do";
		RequestFactory.post(userDir, rParam, new JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject resp) {
				hideLoading();
				try {
					// Only code "ok" proceeds; "error" toasts the server's msg, and any other code
					// is dropped silently with the loading indicator already hidden.
					if (resp.getString("code").equals("ok")) {
						com.alibaba.fastjson.JSONObject jObj = JSON
								.parseObject(resp.getJSONObject("data")
										.toString());
						User user = JSON.toJavaObject(jObj, User.class);
						// A missing indate is filled with the current time before the user row is
						// saved.
						if (user.indate == null) {
							user.indate = new Date();
						}
						userDao.createOrUpdate(user);
						
						// Each list is optional. When present, every element is converted by the
						// entity's jsonToJava and upserted, so a response without eduList leaves
						// previously cached education records untouched.
						JSONArray array;
						JSONObject json = resp.getJSONObject("data");
						// 获取教育经历列表
						if (json.has("eduList")) {
							array = json.getJSONArray("eduList");
							for (int i = 0; i < array.length(); i++) {
								EduExp record = EduExp.jsonToJava(array
										.getJSONObject(i));
								eduDao.createOrUpdate(record);
							}
						}
						// 获取工作经历列表
						if (json.has("workList")) {
							array = json.getJSONArray("workList");
							for (int i = 0; i < array.length(); i++) {
								WorkExp record = WorkExp.jsonToJava(array
										.getJSONObject(i));
								workDao.createOrUpdate(record);
							}
						}
						// 获取项目经历列表
						if (json.has("projectList")) {
							array = json.getJSONArray("projectList");
							for (int i = 0; i < array.length(); i++) {
								ProjectExp record = ProjectExp.jsonToJava(array
										.getJSONObject(i));
								projectDao.createOrUpdate(record);
							}
						}
						// 绑定极光
						LogX.print("开始绑定Jpush");
						// Navigation waits for the alias callback, whatever responseCode it
						// reports, so the screen stays on the login form until the push service
						// answers.
						JPushInterface.setAlias(MainActivity.this,
								GlobalVar.getImei(MainActivity.this),
								new TagAliasCallback() {
									@Override
									public void gotResult(int responseCode,
											String alias, Set<String> tags) {
										LogX.print("绑定Jpush=" + alias);
										try {
											// A present, non-null name means the profile is
											// complete and the main page opens; otherwise the
											// profile-completion page opens. Both get the id as
											// the "userid" extra.
											if (resp
													.getJSONObject("data")
													.has("name")
													&& !resp.getJSONObject(
															"data")
															.isNull("name")) {
												Intent intent = new Intent();
												intent.putExtra("userid", resp.getJSONObject(
														"data").getInt("id"));
												intent.setClass(
														MainActivity.this,
														MainPageActivity_.class);
												startActivity(intent);
												finish();
											} else {
												Intent intent = new Intent();
												// 传递用户id至完善信息页面
												intent.putExtra("userid", resp.getJSONObject(
														"data").getInt("id"));
												intent.setClass(
														MainActivity.this,
														PerfectInformationActivity_.class);
												startActivity(intent);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// Login info is saved after navigation, even when reading
										// the response threw. The next launch then sees a non-zero
										// id and skips this form.
										PreferencesUtil.saveLoginInfo(
												user.username, user.id);
										finish();
									}
								});
					} else if (resp.getString("code").equals("error")) {
						ToastUtil.toast(resp.getString("msg") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Beyond what JsonHandler's own onFailure does, the failure is only logged here.
				LogX.print("resp==" + responseString);
			}
		});
	}

	/**
	 * 忘记密码
	 */
	@Click
	public void forgotPassword() {
		Intent intent = new Intent();
		intent.setClass(this, ForgotPasswordActivity_.class);
		// Unlike menu(), this leaves the login screen open beneath the forgot-password screen.
		startActivity(intent);
	}

	@UiThread
	public void showMsg(String msg) {
		// @UiThread runs this toast on the main thread even when it is called from a background
		// thread. The application context is used, so the toast does not keep this activity alive.
		Toast.makeText(GlobalVar.appContext, msg, Toast.LENGTH_LONG).show();
	}
}
