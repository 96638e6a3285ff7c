/*
 * Settings screen whose click handlers open the other account screens, clear the image disk cache,
 * toggle push messages, check the server for a newer app version and sign out. The push switch
 * state lives in PreferencesUtil as the string "on" or "off". init draws the switch from that
 * value, and JPushOnOff flips both the stored value and the push service. Signing out sends a
 * logout request, clears saved login data, empties six local tables through the injected DAOs and
 * then jumps to MainActivity_.
 */
package com.soldetia.oka;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.EduExp;
import com.soldetia.oka.db.NotifyMsg;
import com.soldetia.oka.db.ProjectExp;
import com.soldetia.oka.db.SearchRecord;
import com.soldetia.oka.db.User;
import com.soldetia.oka.db.WorkExp;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.LogX;
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.ToastUtil;

import java.sql.SQLException;

import org.androidannotations.annotations.AfterViews;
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
 * 设置界面
 */
@EActivity(R.layout.activity_settings)
@Fullscreen
@NoTitle
public class SettingsActivity extends BaseActivity {

	/**
	 * One DAO per locally cached table. quit deletes every row from each of them.
	 */
	@OrmLiteDao(helper = DataHelper.class, model = EduExp.class)
	public RuntimeExceptionDao<EduExp, Integer> eduDao;

	@OrmLiteDao(helper = DataHelper.class, model = ProjectExp.class)
	public RuntimeExceptionDao<ProjectExp, Integer> projectDao;

	@OrmLiteDao(helper = DataHelper.class, model = WorkExp.class)
	public RuntimeExceptionDao<WorkExp, Integer> workDao;

	@OrmLiteDao(helper = DataHelper.class, model = NotifyMsg.class)
	public RuntimeExceptionDao<NotifyMsg, Integer> msgDao;

	@OrmLiteDao(helper = DataHelper.class, model = SearchRecord.class)
	public RuntimeExceptionDao<SearchRecord, Integer> searchDao;

	@OrmLiteDao(helper = DataHelper.class, model = User.class)
	public RuntimeExceptionDao<User, Integer> userDao;

	@ViewById
	ImageView JPushOnOff;

	@ViewById
	LinearLayout clearCache;

	@AfterViews
	public void init() {
		initTitle("设置");
		// Any stored value other than "on" draws the switch as off.
		if (PreferencesUtil.getPushonoff().equals("on")) {
			JPushOnOff.setBackgroundResource(R.drawable.on);
		} else {
			JPushOnOff.setBackgroundResource(R.drawable.close);
		}
	}

	@Click
	public void changePwd() {
		jumpToActivity(ChangePwdActivity_.class);
	}

    @Click
    public void tvYiJianFanKui() {
        jumpToActivity(FeedBackActivity_.class);
    }

    @Click
	public void xiugaishoujihao() {
		jumpToActivity(ChangePhoneNumActivity_.class);
	}

	@Click
	public void clearCache() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("清除缓存后下次使用可能会耗费更多的流量，您确定要清除吗?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Clears only Universal Image Loader's disk cache, and only after
								// the user confirms. The in-memory cache is left as it is.
								ImageLoader.getInstance().clearDiskCache();
								ToastUtil.toast("清除成功");
							}
						}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Asynchronous notice to the server whose response is only logged. quit carries on with the
	 * local sign-out without waiting for it.
	 */
	private void logout() {
		RequestParams rParam = new RequestParams();
		rParam.put("userId", PreferencesUtil.getUserId() + "");
		RequestFactory.post(RequestFactory.Host_SERVER + "userLogout.do", rParam,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogX.print("user logout======");
					}
				});
	}

	@Click
	public void quit() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("退出账户后相关数据将被清除，您确定要退出账户吗?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// logout builds its request parameters before clearLoginInfo runs,
								// so the request carries the user id as it was before clearing.
								logout();
								PreferencesUtil.clearLoginInfo();
								// A SQLException on any table is printed and skips the deletes
								// after it, but the screen still moves on to MainActivity_.
								try {
									userDao.deleteBuilder().delete();
									eduDao.deleteBuilder().delete();
									workDao.deleteBuilder().delete();
									projectDao.deleteBuilder().delete();
									msgDao.deleteBuilder().delete();
									searchDao.deleteBuilder().delete();
								} catch (SQLException e) {
									e.printStackTrace();
								}
								finishAll();
								jumpToActivity(MainActivity_.class);
							}
						}).setNegativeButton("取消", null).create().show();
	}

	@Click
	public void aboutus() {
		Intent intent = new Intent(SettingsActivity.this,
				WebAppActivity_.class);
		// Passes a bundled asset page and its title to WebAppActivity_ as extras.
		intent.putExtra("url", "file:///android_asset/aboutus.html");
		intent.putExtra("titleVal", "关于我们");
		startActivity(intent);
	}

	@Click
	public void JPushOnOff() {
		// Compared against exact strings: "off" turns push on, "on" turns it off, and any other
		// stored value leaves the switch, the service and the preference unchanged.
		if (PreferencesUtil.getPushonoff().equals("off")) {
			JPushOnOff.setBackgroundResource(R.drawable.on);
			JPushInterface.resumePush(SettingsActivity.this);
			ToastUtil.toast("消息开");

			PreferencesUtil.savePushOnOff("on");
		} else if (PreferencesUtil.getPushonoff().equals("on")) {
			JPushOnOff.setBackgroundResource(R.drawable.close);
			JPushInterface.stopPush(SettingsActivity.this);
			ToastUtil.toast("消息关");
			PreferencesUtil.savePushOnOff("off");
		}
	}

	@Click
	public void checkVersion() {
		RequestParams rParam = new RequestParams();
		try {
			// Sends the installed versionName with platform id "1". If the package info lookup
			// fails, the error is printed and no request is made.
			rParam.put("version", getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName);
			rParam.put("platformId", "1");
			RequestFactory.post(RequestFactory.Host_SERVER + "checkVersion.do", rParam, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					LogX.print(response.toString());
					try {
						// A code of "ok" is treated as an upgrade offer, with data.version used in
						// the message and data.url used for the download. Any other code shows the
						// already-latest toast.
						if (response.getString("code").equals("ok")) {
							final JSONObject json = response
									.getJSONObject("data");
							new AlertDialog.Builder(SettingsActivity.this)
									.setTitle("版本升级")
									.setMessage(
											"检测到新版本V"
													+ json.getString("version")
													+ ",您是否要升级?")
									.setPositiveButton("下载",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Opens the download address with a generic VIEW
													// intent, leaving the choice of app to the system. A
													// missing url field is printed and nothing opens.
													Intent intent = new Intent(
															"android.intent.action.VIEW");
													try {
														intent.setData(Uri
																.parse(json
																		.getString("url")));
														startActivity(intent);
													} catch (JSONException e) {
														e.printStackTrace();
													}

												}
											}).setNegativeButton("取消", null)
									.create().show();
						} else {
							ToastUtil.toast("当前已经是最新版本");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Click
	public void myQr() {
		jumpToActivity(QRActivity_.class);
	}
}
