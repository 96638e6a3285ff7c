// A plain stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): only the broadcast
// action/extra names that jpush/MyReceiver reads and the calls the app makes (setAlias, stopPush,
// resumePush). No push service behind it: setAlias answers success on the main thread, and the
// stopped state is kept in SharedPreferences.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION_ID";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	static final String PREFS = "jpush_stand_in";
	static final String KEY_STOPPED = "stopped";

	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, null);
			}
		});
	}

	public static void stopPush(Context context) {
		setStopped(context, true);
	}

	public static void resumePush(Context context) {
		setStopped(context, false);
	}

	private static void setStopped(Context context, boolean stopped) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_STOPPED, stopped).commit();
	}
}
