/*
 * Robolectric tests that drive the account screens (register, sign in, forgot password and profile
 * completion) against the test server returned by deviceReady. They check toasts, the next started
 * activity, stored preferences, local DAO rows and the server's answers to direct posts. A toast
 * checked at once with showedToast comes from a local check; waitForToast and waitForStarted are
 * used where the screen waits for a server answer.
 */
package com.soldetia.oka;

import static com.soldetia.oka.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.soldetia.oka.db.EduExp;
import com.soldetia.oka.db.ProjectExp;
import com.soldetia.oka.db.SortModel;
import com.soldetia.oka.db.User;
import com.soldetia.oka.db.WorkExp;
import com.soldetia.oka.util.PreferencesUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import oksystem.OkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts: register, sign in, forgot password, complete profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Full registration: request a code, try to register before accepting the agreement, open the
	 * agreement page, accept, and register. Then check the next screen, the stored id, the local
	 * user row, a direct server login and the profile screen's labels.
	 */
	@Test
	public void registerGetsCodeReadsAgreementAndOpensProfileCompletion() {
		OkServer s = deviceReady();
		RegisteredActivity_ reg = Robolectric.buildActivity(RegisteredActivity_.class).setup().get();
		type(reg, R.id.username, "13511140001");
		click(reg, R.id.getCode);
		waitForToast("验证码下发成功,请注意查收");
		// The code button stays disabled after a code has been sent.
		assertFalse(reg.findViewById(R.id.getCode).isEnabled());
		type(reg, R.id.code, s.lastVCode("13511140001"));
		type(reg, R.id.ePassword, "reg123");
		type(reg, R.id.eSurePassword, "reg123");
		click(reg, R.id.registered);
		// Without the checkbox, the register click only shows a toast and starts nothing.
		assertTrue(ShadowToast.showedToast("请先阅读协议"));
		click(reg, R.id.tvXieYi);
		Intent xieYi = shadowOf(reg).getNextStartedActivity();
		// The agreement screen is built from the very intent the register screen started, which
		// shows its title and URL extras reach WebAppActivity.
		WebAppActivity_ web = Robolectric.buildActivity(WebAppActivity_.class, xieYi).setup().get();
		assertEquals("服务协议", ((TextView) web.findViewById(R.id.barTitle)).getText().toString());
		assertEquals("file:///android_asset/oka.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		click(reg, R.id.checkbox);
		click(reg, R.id.registered);
		Intent next = waitForStarted(reg);

		assertEquals(PerfectInformationActivity_.class.getName(), next.getComponent().getClassName());
		// The id passed to the next screen must equal the one saved in preferences and must find a
		// local user row.
		int id = next.getIntExtra("userid", 0);
		assertEquals(id, PreferencesUtil.getUserId());
		User user = app().userDao.queryForId(id);
		assertEquals("13511140001", user.username);
		// A direct login to the server proves the password was stored there.
		assertEquals("ok", login("13511140001", "reg123").getString("code"));
		PerfectInformationActivity_ perfect = Robolectric.buildActivity(PerfectInformationActivity_.class, next).setup().get();
		assertEquals("您的O卡号是：" + user.ocardNum, text(perfect, R.id.tvOkaHao));
		assertEquals("欢迎您：13511140001", text(perfect, R.id.tvUserName));
	}

	/**
	 * Rejections in order: a 10-digit number (local check), a number already taken (server check,
	 * after which the button is enabled again), a password mismatch (local check) and a wrong code
	 * (server check). At the end no screen has been started and no user id is stored.
	 */
	@Test
	public void registerRefusesBadNumberTakenNumberWrongCodeAndMismatch() {
		OkServer s = deviceReady();
		RegisteredActivity_ reg = Robolectric.buildActivity(RegisteredActivity_.class).setup().get();
		type(reg, R.id.username, "1351114000");
		click(reg, R.id.getCode);
		assertTrue(ShadowToast.showedToast("手机号码格式不正确"));
		registerOnServer("13511140002", "taken1");
		type(reg, R.id.username, "13511140002");
		click(reg, R.id.getCode);
		waitForToast("该手机号已注册");
		assertTrue(reg.findViewById(R.id.getCode).isEnabled());

		type(reg, R.id.username, "13511140003");
		click(reg, R.id.getCode);
		waitForToast("验证码下发成功,请注意查收");
		String code = s.lastVCode("13511140003");
		// Changes the sixth character to a different digit, so "123450" becomes "123451" and
		// "123451" becomes "123450"; the code is always wrong.
		type(reg, R.id.code, code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
		type(reg, R.id.ePassword, "reg123");
		type(reg, R.id.eSurePassword, "reg124");
		click(reg, R.id.checkbox);
		click(reg, R.id.registered);
		assertTrue(ShadowToast.showedToast("两次输入密码不一致"));
		type(reg, R.id.eSurePassword, "reg123");
		click(reg, R.id.registered);
		waitForToast("验证码错误");
		// After the wrong code, a further click on the same button during a failing "userRegister"
		// request must also leave no activity started and no user id stored.
		clickWhileFailing(reg, R.id.registered, "userRegister");
		assertNull(shadowOf(reg).getNextStartedActivity());
		assertEquals(0, PreferencesUtil.getUserId());
	}

	@Test
	public void signInStoresUserAndListsOpensMainPageAndIsRemembered() {
		// The user is prepared on the server with a name, a city and one education, work and
		// project entry each. A user with this information lands on MainPageActivity, while one
		// without it, as in the forgot-password test, lands on PerfectInformationActivity.
		int id = JSON.parseObject(registerOnServer("13511140010", "abc123")).getJSONObject("data").getIntValue("id");
		post("userFillInfo.do", "id=" + id + "&name=" + enc("王小明") + "&city=" + enc("北京"));
		post("uploadUserOka.do", "id=" + id
				+ "&eduJson=" + enc("[{\"school\":\"北京大学\",\"profession\":\"化学\",\"degree\":\"本科\",\"startDate\":1262304000000,\"endDate\":1388534400000}]")
				+ "&workJson=" + enc("[{\"company\":\"星河科技\",\"job\":\"测试\",\"startDate\":1388534400000,\"endDate\":1420070400000}]")
				+ "&projectJson=" + enc("[{\"projectName\":\"O卡\",\"introduce\":\"求职应用\",\"startDate\":1388534400000,\"endDate\":1420070400000}]"));
		Intent next = signIn("13511140010", "abc123");

		assertEquals(MainPageActivity_.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getIntExtra("userid", 0));
		assertEquals(id, PreferencesUtil.getUserId());
		assertEquals("13511140010", PreferencesUtil.getMobile());
		MyApplication a = app();
		assertEquals("王小明", a.userDao.queryForId(id).name);
		List<EduExp> edu = a.eduDao.queryForEq("userId", id);
		assertEquals("北京大学", edu.get(0).getSchool());
		// The start date comes back as the same millisecond value that was posted in eduJson.
		assertEquals(1262304000000L, edu.get(0).getStartDate().getTime());
		assertEquals("星河科技", a.workDao.queryForEq("userId", id).get(0).getCompany());
		assertEquals("O卡", a.projectDao.queryForEq("userId", id).get(0).getProjectName());

		// Relaunching through the launcher intent shows the login is remembered: the login screen
		// forwards straight to the main page and finishes itself.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.soldetia.oka");
		MainActivity_ again = Robolectric.buildActivity(MainActivity_.class, launch).setup().get();
		assertEquals(MainPageActivity_.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	/**
	 * Checks run in order: empty account, empty password and wrong password. The first two are
	 * local checks, and the third comes from the server.
	 */
	@Test
	public void signInRefusesEmptyFieldsAndWrongPassword() {
		registerOnServer("13511140011", "abc123");
		MainActivity_ login = loginScreen();
		click(login, R.id.login);
		assertTrue(ShadowToast.showedToast("请输入账号"));
		type(login, R.id.etUserName, "13511140011");
		click(login, R.id.login);
		assertTrue(ShadowToast.showedToast("请输入密码"));
		type(login, R.id.etPassWord, "abc124");
		click(login, R.id.login);
		waitForToast("账号或密码错误");
		// After the wrong password, a further login click during a failing "userLogin" request
		// must also start no screen and store no user id.
		clickWhileFailing(login, R.id.login, "userLogin");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(0, PreferencesUtil.getUserId());
	}

	@Test
	public void forgotPasswordSetsNewPassword() {
		OkServer s = deviceReady();
		registerOnServer("13511140020", "old123");
		MainActivity_ start = loginScreen();
		click(start, R.id.forgotPassword);
		Intent forgot = shadowOf(start).getNextStartedActivity();
		ForgotPasswordActivity_ fp = Robolectric.buildActivity(ForgotPasswordActivity_.class, forgot).setup().get();
		type(fp, R.id.etusername, "13511140020");
		click(fp, R.id.getCode);
		// Waits until the button is disabled, since that change follows the server's answer.
		waitFor(() -> !fp.findViewById(R.id.getCode).isEnabled());
		type(fp, R.id.vcode, s.lastVCode("13511140020"));
		type(fp, R.id.ePassword, "new123");
		type(fp, R.id.eSurePassword, "new123");
		click(fp, R.id.registered);
		assertEquals(MainActivity_.class.getName(), waitForStarted(fp).getComponent().getClassName());

		// After the reset, the old password is refused and the new one signs in.
		MainActivity_ login = loginScreen();
		type(login, R.id.etUserName, "13511140020");
		type(login, R.id.etPassWord, "old123");
		click(login, R.id.login);
		waitForToast("账号或密码错误");
		assertEquals(PerfectInformationActivity_.class.getName(), signIn("13511140020", "new123").getComponent().getClassName());
	}

	/**
	 * An unknown number is refused and the button is enabled again. After the number is
	 * registered, a wrong code is refused and the server still accepts the old password.
	 */
	@Test
	public void forgotPasswordRefusesUnknownAccountAndWrongCode() {
		OkServer s = deviceReady();
		ForgotPasswordActivity_ fp = Robolectric.buildActivity(ForgotPasswordActivity_.class).setup().get();
		type(fp, R.id.etusername, "13511140021");
		click(fp, R.id.getCode);
		waitForToast("该账号尚未注册");
		assertTrue(fp.findViewById(R.id.getCode).isEnabled());

		registerOnServer("13511140021", "old123");
		click(fp, R.id.getCode);
		waitFor(() -> !fp.findViewById(R.id.getCode).isEnabled());
		String code = s.lastVCode("13511140021");
		type(fp, R.id.vcode, code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
		type(fp, R.id.ePassword, "new123");
		type(fp, R.id.eSurePassword, "new123");
		click(fp, R.id.registered);
		waitForToast("验证码错误");
		// After the wrong code, a further click during a failing "userResetPwd" request must also
		// start no screen.
		clickWhileFailing(fp, R.id.registered, "userResetPwd");
		assertNull(shadowOf(fp).getNextStartedActivity());
		assertEquals("ok", login("13511140021", "old123").getString("code"));
	}

	@Test
	public void completeProfileWithCityPickersAndCameraAvatar() throws Exception {
		registerOnServer("13511140030", "abc123");
		Intent next = signIn("13511140030", "abc123");
		assertEquals(PerfectInformationActivity_.class.getName(), next.getComponent().getClassName());
		PerfectInformationActivity_ p = Robolectric.buildActivity(PerfectInformationActivity_.class, next).setup().get();
		int id = next.getIntExtra("userid", 0);

		// The name is taken from the list rather than fixed, because position 3 depends on the
		// sorted resources.
		String city = choseCity(p, 3);
		assertEquals(city, text(p, R.id.eCity));
		// Dialog item indices 4, 1 and 2 pick the labels asserted below; the server's workYear
		// later equals the picked index 2.
		pick(p, R.id.schooling, 4);
		pick(p, R.id.selectZhenZhiMianMao, 1);
		pick(p, R.id.selectWorkExp, 2);
		assertEquals("本科", text(p, R.id.schooling));
		assertEquals("共青团员", text(p, R.id.selectZhenZhiMianMao));
		assertEquals("1-3年", text(p, R.id.selectWorkExp));
		type(p, R.id.name, "李四");
		type(p, R.id.idCard, "110101199003071234");
		type(p, R.id.adress, "北京市海淀区");
		type(p, R.id.email, "li4@example.com");
		click(p, R.id.login);
		assertTrue(ShadowToast.showedToast("请选头像"));

		// the camera writes its picture where it was told, then the app crops it
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// Item 1 of the avatar dialog is the camera, and item 0 is the gallery.
		pick(p, R.id.avater, 1);
		// A cancelled camera result starts nothing.
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(p).getNextStartedActivity());
		pick(p, R.id.avater, 1);
		Intent camera = shadowOf(p).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is told to write to the URI that the Media provider's call returns.
		assertEquals(Media.IMAGE, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Writes the photo at the path the app passed to the provider's call, then returns the
		// camera result.
		picture(Media.scanned);
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		Intent cropIntent = shadowOf(p).getNextStartedActivity();
		CropImageActivity_ crop = Robolectric.buildActivity(CropImageActivity_.class, cropIntent).setup().get();
		click(crop, R.id.okBtn);
		// The crop screen finishes asynchronously, so the test waits before reading its result.
		waitFor(crop::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		// Hands the crop screen's result back to the profile screen, as a return from the crop
		// screen would.
		shadowOf(p).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

		// A 17-digit ID card number is refused before anything is submitted.
		type(p, R.id.idCard, "11010119900307123");
		click(p, R.id.login);
		assertTrue(ShadowToast.showedToast("身份证号不正确！"));
		type(p, R.id.idCard, "110101199003071234");
		click(p, R.id.login);
		Intent main = waitForStarted(p);
		assertEquals(MainPageActivity_.class.getName(), main.getComponent().getClassName());
		assertEquals("李四", app().userDao.queryForId(id).name);
		JSONObject onServer = JSON.parseObject(post("getUserInfo.do", "userId=" + id)).getJSONObject("data");
		assertEquals("李四", onServer.getString("name"));
		assertEquals(city, onServer.getString("city"));
		assertEquals("本科", onServer.getString("degree"));
		assertEquals(2, onServer.getIntValue("workYear"));
		// The avatar was uploaded: the server holds a non-empty value, and the local row holds the
		// same value.
		assertEquals(onServer.getString("avatar"), app().userDao.queryForId(id).avatar);
		assertTrue(onServer.getString("avatar").length() > 0);
		MainPageActivity_ page = Robolectric.buildActivity(MainPageActivity_.class, main).setup().get();
		assertEquals("李四", text(page, R.id.nickname));
	}

	/**
	 * The gallery route: the provider's query returns the picked file's path, and the crop screen
	 * receives it as "file" with its 200-pixel width unchanged.
	 */
	@Test
	public void completeProfileTakesGalleryPictureToCrop() throws Exception {
		registerOnServer("13511140031", "abc123");
		Intent next = signIn("13511140031", "abc123");
		PerfectInformationActivity_ p = Robolectric.buildActivity(PerfectInformationActivity_.class, next).setup().get();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		pick(p, R.id.avater, 0);
		Intent gallery = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Media.picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM.jpg").getPath();
		picture(Media.picked);
		shadowOf(p).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Media.IMAGE));
		Intent crop = shadowOf(p).getNextStartedActivity();
		assertEquals(CropImageActivity_.class.getName(), crop.getComponent().getClassName());
		assertEquals(200, BitmapFactory.decodeFile(crop.getStringExtra("file")).getWidth());
	}

	/** The device's media provider: answers the scan of the camera's output file and the gallery's query. */
	public static class Media extends ContentProvider {
		/**
		 * The single content URI handed out both for the camera output and as the gallery's
		 * answer.
		 */
		static final Uri IMAGE = Uri.parse("content://media/external/images/media/1");
		/**
		 * Static so the test can read what the provider saw: scanned holds the last call argument,
		 * and picked is the path the query returns.
		 */
		static String scanned, picked;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Records the argument of any call, whatever the method name.
			scanned = arg;
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, IMAGE);
			return b;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Returns a one-row cursor with a single DATA column, whatever the URI or projection
			// asked for.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {picked});
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A 200x150 photo, as the camera or the gallery leaves it. */
	static void picture(String path) throws Exception {
		// Writes a JPEG of a freshly created 200x150 image at the path.
		ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
	}

	private static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static JSONObject login(String mobile, String pwd) {
		// Posts to the server directly, bypassing the UI, with a fixed platform and imei.
		return JSON.parseObject(post("userLogin.do", "account=" + mobile + "&pwd=" + pwd + "&platform=android&imei=check"));
	}

	/** The login screen of a device that has seen the welcome pages. */
	private static MainActivity_ loginScreen() {
		deviceReady();
		// commit() writes synchronously, so the activity built next already reads isFirst as
		// false.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putBoolean("isFirst", false).commit();
		return Robolectric.buildActivity(MainActivity_.class).setup().get();
	}

	/** Opens the city list from the profile screen, taps a city and hands its answer back; returns the city. */
	private static String choseCity(PerfectInformationActivity_ p, int position) {
		click(p, R.id.eCity);
		Intent chose = shadowOf(p).getNextStartedActivity();
		ChoseCityActivity_ c = Robolectric.buildActivity(ChoseCityActivity_.class, chose).setup().get();
		ListView lv = (ListView) c.findViewById(R.id.lv);
		String group = null; // each city sits under the initial of its spoken name
		// Walks every row while tracking the last visible header, and checks that 长沙 sits under
		// "C".
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (row.findViewById(R.id.catalog).getVisibility() == View.VISIBLE)
				group = ((TextView) row.findViewById(R.id.catalog)).getText().toString();
			if (((TextView) row.findViewById(R.id.title)).getText().toString().equals("长沙"))
				assertEquals("C", group);
		}
		// Passes the position as the id too, which matches the adapter's getItemId.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		assertTrue(c.isFinishing());
		// Forwards the chooser's result code and intent to the profile screen.
		shadowOf(p).receiveResult(chose, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		// getItem reads the same sorted list, so this is the name that the profile screen
		// received.
		return ((SortModel) lv.getAdapter().getItem(position)).getName();
	}

	private static void pick(Activity a, int id, int which) {
		click(a, id);
		// Clicks item which in the most recently shown dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}
}
