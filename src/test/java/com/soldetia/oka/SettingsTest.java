/*
 * Robolectric tests for the settings screen and what it opens: feedback, cache clearing, the push
 * switch, about-us, version check, QR code, password and phone changes, and sign-out.
 * openSettings() registers and signs in a fresh mobile for tests that need an account; the others
 * call deviceReady() first. follow() clicks, checks the class of the started screen and builds it
 * from that intent. Server state a test changes, such as the latest version, is put back in
 * finally so later tests see the usual answers.
 */
package com.soldetia.oka;

import static com.soldetia.oka.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldetia.oka.db.User;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.PreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Registers the mobile on the server, signs in through the login screen and opens settings. */
	static SettingsActivity_ openSettings(String mobile) {
		registerOnServer(mobile, "abc123");
		signIn(mobile, "abc123");
		return Robolectric.buildActivity(SettingsActivity_.class).setup().get();
	}

	/** Clicks a view and builds the screen it starts, which must be of this class. */
	static <T extends Activity> T follow(Activity from, int id, Class<T> cls) {
		click(from, id);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Presses the positive button of the dialog on screen. */
	static void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Asserting the dialog is showing first makes a missing dialog fail here instead of at the
		// button.
		assertTrue(d.isShowing());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void feedbackIsSentAndClosesTheScreen() {
		deviceReady();
		SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
		FeedBackActivity_ fb = follow(settings, R.id.tvYiJianFanKui, FeedBackActivity_.class);
		// an empty message: the server's msg is shown and the screen stays
		click(fb, R.id.save);
		waitForToast("请填写反馈内容");
		assertFalse(fb.isFinishing());
		type(fb, R.id.edContent, "搜索结果希望能按距离排序");
		type(fb, R.id.contact, "13544400001");
		// The send is first made to fail; the following click must succeed and close the screen.
		clickWhileFailing(fb, R.id.save, "submitFeedback");
		click(fb, R.id.save);
		waitForToast("反馈成功");
		assertTrue(fb.isFinishing());
	}

	@Test
	public void clearCacheEmptiesTheImageDiskCacheAfterConfirming() throws Exception {
		deviceReady();
		String url = RequestFactory.Host_SERVER + "avatar/x.png";
		// The entry is keyed by a URL on the app's own host. Before confirming, the cached file
		// must still exist; afterwards both the file and the cache lookup are gone.
		ImageLoader.getInstance().getDiskCache().save(url, new ByteArrayInputStream(new byte[] {1, 2, 3}), null);
		File cached = ImageLoader.getInstance().getDiskCache().get(url);
		assertTrue(cached.exists());
		SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
		click(settings, R.id.clearCache);
		assertTrue(cached.exists());
		confirm();
		assertFalse(cached.exists());
		assertNull(ImageLoader.getInstance().getDiskCache().get(url));
		waitForToast("清除成功");
	}

	@Test
	public void pushOnOffSwitchesThePushServiceAndIsKept() {
		deviceReady();
		SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
		// The switch starts on.
		assertEquals(R.drawable.on, drawableOf(settings));
		click(settings, R.id.JPushOnOff);
		waitForToast("消息关");
		assertTrue(pushStopped());
		// A freshly built screen shows close, so the off state is kept outside the screen.
		SettingsActivity_ again = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
		assertEquals(R.drawable.close, drawableOf(again));
		click(again, R.id.JPushOnOff);
		waitForToast("消息开");
		assertFalse(pushStopped());
		assertEquals(R.drawable.on, drawableOf(again));
		// Switching back stores "on" in preferences.
		assertEquals("on", PreferencesUtil.getPushonoff());
	}

	static int drawableOf(SettingsActivity_ s) {
		// The drawable's shadow records the resource it was created from, so resource ids can be
		// compared instead of images.
		return shadowOf(s.findViewById(R.id.JPushOnOff).getBackground()).getCreatedFromResId();
	}

	static boolean pushStopped() {
		// false when the flag was never written.
		return RuntimeEnvironment.getApplication().getSharedPreferences("jpush_stand_in", 0).getBoolean("stopped", false);
	}

	@Test
	public void aboutUsOpensTheAssetPage() throws Exception {
		deviceReady();
		SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
		WebAppActivity_ web = follow(settings, R.id.aboutus, WebAppActivity_.class);
		assertEquals("关于我们", ((TextView) web.findViewById(R.id.barTitle)).getText().toString());
		assertEquals("file:///android_asset/aboutus.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		// The loaded URL is checked, and so is the asset behind it existing with content.
		assertTrue(web.getAssets().open("aboutus.html").available() > 0);
	}

	@Test
	public void checkVersionReportsUpToDateOrOffersTheDownload() {
		deviceReady();
		SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
		click(settings, R.id.checkVersion);
		waitForToast("当前已经是最新版本");
		// While the server reports 1.0, the check only toasts and opens no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		server().setLatestVersion("1.1");
		try {
			click(settings, R.id.checkVersion);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("检测到新版本V1.1,您是否要升级?", shadowOf(dialog).getMessage().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Intent view = waitForStarted(settings);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			// Confirming the upgrade opens an ACTION_VIEW for a download URL on the local test
			// server.
			assertTrue(view.getDataString().startsWith("http://127.0.0.1:" + server().getPort() + "/"));
		} finally {
			server().setLatestVersion("1.0");
		}
	}

	@Test
	public void myQrShowsTheServersCode() {
		SettingsActivity_ settings = openSettings("13544400011");
		QRActivity_ qr = follow(settings, R.id.myQr, QRActivity_.class);
		ImageView img = (ImageView) qr.findViewById(R.id.imgV);
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
		// The server's code must decode to a 256-pixel-wide bitmap.
		assertEquals(256, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void changePasswordChecksInputAndOldPassword() {
		SettingsActivity_ settings = openSettings("13544400021");
		ChangePwdActivity_ cp = follow(settings, R.id.changePwd, ChangePwdActivity_.class);
		type(cp, R.id.oldPwd, "abc123");
		type(cp, R.id.newPwd, "xyz789");
		type(cp, R.id.repeatPwd, "xyz788");
		click(cp, R.id.ok);
		// The mismatch is caught on the form as an error on the repeat field, before any request.
		assertEquals("两次输入的密码不一致", ((EditText) cp.findViewById(R.id.repeatPwd)).getError().toString());
		type(cp, R.id.oldPwd, "wrong1");
		type(cp, R.id.repeatPwd, "xyz789");
		click(cp, R.id.ok);
		// A wrong old password reaches the server and keeps the screen open.
		waitForToast("原密码错误");
		assertFalse(cp.isFinishing());
		type(cp, R.id.oldPwd, "abc123");
		click(cp, R.id.ok);
		waitForToast("修改成功");
		assertTrue(cp.isFinishing());
		// Logging in with the new password must now succeed.
		assertTrue(post("userLogin.do", "account=13544400021&pwd=xyz789&imei=x&platform=android").contains("\"ok\""));
	}

	@Test
	public void changePhoneNumberAfterPasswordAndSmsCode() {
		SettingsActivity_ settings = openSettings("13544400031");
		ChangePhoneNumActivity_ ch = follow(settings, R.id.xiugaishoujihao, ChangePhoneNumActivity_.class);
		// The number is masked as its first three and last four digits, so 13544400031 shows as
		// 135 **** 0031.
		assertEquals("135 **** 0031", ((TextView) ch.findViewById(R.id.PhoneNum)).getText().toString());
		type(ch, R.id.etPassword, "wrong1");
		click(ch, R.id.registered);
		waitForToast("账号或密码错误");
		// A wrong password keeps the verification layout and hides the change layout.
		assertEquals(View.GONE, ch.findViewById(R.id.修改手机号码布局).getVisibility());
		type(ch, R.id.etPassword, "abc123");
		click(ch, R.id.registered);
		waitFor(() -> ch.findViewById(R.id.修改手机号码布局).getVisibility() == View.VISIBLE);
		// The correct password swaps the verification layout for the change layout.
		assertEquals(View.GONE, ch.findViewById(R.id.验证手机号码布局).getVisibility());
		type(ch, R.id.changeetPassword, "13544400032");
		click(ch, R.id.getCode);
		waitForToast("验证码下发成功,请注意查收");
		// getCode stays disabled after a code is sent.
		assertFalse(ch.findViewById(R.id.getCode).isEnabled());
		// The server reports the code it sent to the new number.
		type(ch, R.id.code, server().lastVCode("13544400032"));
		click(ch, R.id.chengeregistered);
		waitForToast("修改成功");
		assertTrue(ch.isFinishing());
		User u = settings.userDao.queryForId(PreferencesUtil.getUserId());
		// The local record now carries the new number, and the server accepts it for login.
		assertEquals("13544400032", u.username);
		assertTrue(post("userLogin.do", "account=13544400032&pwd=abc123&imei=x&platform=android").contains("\"ok\""));
	}

	@Test
	public void signOutTellsTheServerAndClearsLocalData() {
		registerOnServer("13544400041", "abc123");
		signIn("13544400041", "abc123");
		// the app went to the background on this screen and came back
		SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class).setup().pause().stop().restart().resume().get();
		int id = PreferencesUtil.getUserId();
		assertTrue(settings.userDao.countOf() > 0);
		click(settings, R.id.quit);
		confirm();
		assertEquals(MainActivity_.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
		// Sign-out resets the stored user id to 0 and empties the local user table.
		assertEquals(0, PreferencesUtil.getUserId());
		assertEquals(0, settings.userDao.countOf());
		// The wait covers the server learning of the sign-out after the screen has closed; the old
		// id's device login then reports 登录已失效.
		waitFor(() -> post("loginDevice.do", "userId=" + id + "&imei=x").contains("登录已失效"));
	}
}
