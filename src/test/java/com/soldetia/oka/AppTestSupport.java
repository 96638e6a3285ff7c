package com.soldetia.oka;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.EduExp;
import com.soldetia.oka.db.Industry;
import com.soldetia.oka.db.JobType;
import com.soldetia.oka.db.NotifyMsg;
import com.soldetia.oka.db.ProjectExp;
import com.soldetia.oka.db.Salary;
import com.soldetia.oka.db.SearchRecord;
import com.soldetia.oka.db.SortModel;
import com.soldetia.oka.db.User;
import com.soldetia.oka.db.WorkExp;
import com.soldetia.oka.http.RequestFactory;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import oksystem.OkServer;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: one in-process stub server, the device's part, and waiting for answers. */
public class AppTestSupport {
	private static OkServer server;
	private static Application lastApp;

	/** The stub server, started once per JVM; the app is pointed at it before RequestFactory loads. */
	public static synchronized OkServer server() {
		if (server == null) {
			try {
				server = new OkServer(0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			server.start();
			System.setProperty("oka.server", "http://127.0.0.1:" + server.getPort() + "/OKSystem/");
			contextPerThread();
		}
		return server;
	}

	/**
	 * loopj 1.4.8 gives one HttpContext to all the requests it runs at once, so one request can read the connection
	 * of another that has just been released ("Connection has been shut down"): here each thread has its own.
	 */
	private static void contextPerThread() {
		ThreadLocal<HttpContext> own = ThreadLocal.withInitial(BasicHttpContext::new);
		try {
			Field client = RequestFactory.class.getDeclaredField("client"), context = AsyncHttpClient.class.getDeclaredField("httpContext");
			client.setAccessible(true);
			context.setAccessible(true);
			context.set(client.get(null), new HttpContext() {
				@Override
				public Object getAttribute(String id) {
					return own.get().getAttribute(id);
				}

				@Override
				public void setAttribute(String id, Object obj) {
					own.get().setAttribute(id, obj);
				}

				@Override
				public Object removeAttribute(String id) {
					return own.get().removeAttribute(id);
				}
			});
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Does the device's part: phone-state permission granted, connectivity broadcast sent; empties the tables. */
	public static OkServer deviceReady() {
		OkServer s = server();
		Application app = RuntimeEnvironment.getApplication();
		freshDatabase(app);
		s.failCalls();
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		return s;
	}

	/** ORMLite keeps its open helper in a static field across tests: each test starts with empty tables. */
	private static void freshDatabase(Application app) {
		if (app == lastApp) {
			return;
		}
		lastApp = app;
		DataHelper h = OpenHelperManager.getHelper(app, DataHelper.class);
		try {
			for (Class<?> c : new Class<?>[] { User.class, SortModel.class, JobType.class, EduExp.class, WorkExp.class,
					ProjectExp.class, Industry.class, Salary.class, SearchRecord.class, NotifyMsg.class }) {
				TableUtils.clearTable(h.getConnectionSource(), c);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		OpenHelperManager.releaseHelper();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper, with short sleeps for the server's answers, until done (at most 15 s). */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the next screen the activity starts and returns its intent. */
	public static Intent waitForStarted(Activity activity) {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for what a failed request shows: its loading dialog gone and the failure toast. */
	public static void waitForFailureShown(BaseActivity activity) {
		waitFor(() -> ShadowToast.showedToast("网络异常，请稍后重试") && !activity.mProgressDialog.isShowing());
	}

	/** Clicks with this call failing on the server, waits for the failure to be shown, then lets the call through again. */
	public static void clickWhileFailing(BaseActivity activity, int id, String call) {
		server().failCalls(call);
		click(activity, id);
		waitForFailureShown(activity);
		server().failCalls();
	}

	/** Waits for a toast with this text. */
	public static void waitForToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertTrue(v.performClick());
	}

	/** Registers an account straight on the server (getVCode.do, then userRegister.do); returns the answer. */
	public static String registerOnServer(String mobile, String pwd) {
		post("getVCode.do", "account=" + mobile + "&isRegister=true");
		return post("userRegister.do", "account=" + mobile + "&pwd=" + pwd + "&platform=android&imei=setup&vcode="
				+ server().lastVCode(mobile));
	}

	public static String post(String endpoint, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server().getPort()
					+ "/OKSystem/" + endpoint).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream os = c.getOutputStream()) {
				os.write(form.getBytes(StandardCharsets.UTF_8));
			}
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** Signs in through the login screen (MainActivity.login) and returns the screen it opens. */
	public static Intent signIn(String mobile, String pwd) {
		deviceReady();
		RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putBoolean("isFirst", false).commit();
		MainActivity_ login = Robolectric.buildActivity(MainActivity_.class).setup().get();
		type(login, R.id.etUserName, mobile);
		type(login, R.id.etPassWord, pwd);
		click(login, R.id.login);
		return waitForStarted(login);
	}
}
