package com.soldetia.oka;

import android.app.Application;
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

/**
 * The daos are filled by MyApplication_ before onCreate runs.
 */
public class MyApplication extends Application {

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
		GlobalVar.appContext = getApplicationContext();

		DisplayImageOptions defaultOption = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCacheSize(50 * 1024 * 1024)
				.defaultDisplayImageOptions(defaultOption).build();
		ImageLoader.getInstance().init(config);

		// 网络状态变化时更新 GlobalVar.isNetworkConnected
		registerReceiver(new NetworkListener(), new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));
	}
}
