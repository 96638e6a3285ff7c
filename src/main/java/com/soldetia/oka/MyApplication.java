/*
 * Does process-wide setup when the application starts. It publishes the application context to
 * GlobalVar and configures the shared ImageLoader with memory and disk caches. It also registers
 * two receivers that stay registered for the life of the process: one for connectivity changes and
 * one for the "com.soldetia.logout" broadcast. The logout receiver uses the four DAO fields, so
 * they must be set before such a broadcast arrives.
 */
package com.soldetia.oka;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.soldetia.oka.db.EduExp;
import com.soldetia.oka.db.ProjectExp;
import com.soldetia.oka.db.User;
import com.soldetia.oka.db.WorkExp;
import com.soldetia.oka.logic.NetworkListener;
import com.soldetia.oka.util.GlobalVar;
import com.soldetia.oka.util.PreferencesUtil;

import java.sql.SQLException;

/**
 * The daos are filled by MyApplication_ before onCreate runs.
 */
public class MyApplication extends Application {

	/**
	 * These fields are public so that activities can reach the local tables through the
	 * Application instance.
	 */
	public RuntimeExceptionDao<User, Integer> userDao;
	public RuntimeExceptionDao<EduExp, Integer> eduDao;
	public RuntimeExceptionDao<WorkExp, Integer> workDao;
	public RuntimeExceptionDao<ProjectExp, Integer> projectDao;

	/**
	 * 圆形头像
	 */
	public static DisplayImageOptions roundDispOption = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(500)).build();

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so that code relying on GlobalVar.appContext, such as ToastUtil and
		// ImageUtil, works from this point on.
		GlobalVar.appContext = getApplicationContext();

		DisplayImageOptions defaultOption = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		// Uses a 2 MiB memory cache and a 50 MiB disk cache. defaultOption applies to any display
		// call that passes no options of its own, while roundDispOption has to be passed
		// explicitly.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCacheSize(50 * 1024 * 1024)
				.defaultDisplayImageOptions(defaultOption).build();
		// Must run before any image load, which is why it is done in the earliest application
		// code.
		ImageLoader.getInstance().init(config);

		// 网络状态变化时更新 GlobalVar.isNetworkConnected
		registerReceiver(new NetworkListener(), new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));

		// 远程下线(推送type为-1)：清除登录数据，打开登录页面
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Runs in this order: clear stored login data, empty the local tables, finish open
				// activities, then open the login screen.
				PreferencesUtil.clearLoginInfo();
				try {
					// A deleteBuilder with no where clause deletes every row. If one delete
					// throws, the tables after it in this sequence keep their rows.
					userDao.deleteBuilder().delete();
					eduDao.deleteBuilder().delete();
					workDao.deleteBuilder().delete();
					projectDao.deleteBuilder().delete();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Only activities recorded in GlobalVar.activityList are closed.
				for (Activity activity : GlobalVar.activityList) {
					activity.finish();
				}
				Intent login = new Intent(context, MainActivity_.class);
				// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
				// non-activity context.
				login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(login);
			}
		}, new IntentFilter("com.soldetia.logout"));
	}
}
