/*
 * Tests the main page after sign-in and holds helpers that JobSearchTest also imports. namedUser()
 * and mainPage() create a named account on the server and sign it in. They build the main page
 * once its three local tables are filled. The dialog, row, text and tap helpers read and drive the
 * Robolectric view tree. Each test checks one path: user info and the ad link, taps before data
 * arrives, sign-in from another device, and recent searches.
 */
package com.soldetia.oka;

import static com.soldetia.oka.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.soldetia.oka.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main page's tables, user, device check, ads and news, recent searches. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

	/** Registers a user with a name on the server; returns the user id. */
	static int namedUser(String mobile, String name) {
		// The register response carries the new id at data.id. The fill-in call then gives the
		// account a name and a city, both URL-encoded through enc.
		int id = JSON.parseObject(registerOnServer(mobile, "abc123")).getJSONObject("data").getIntValue("id");
		post("userFillInfo.do", "id=" + id + "&name=" + enc(name) + "&city=" + enc("北京"));
		return id;
	}

	/** A named user signed in through the login screen; returns the main page once its tables are filled. */
	static ActivityController<MainPageActivity_> mainPage(String mobile, String name) {
		namedUser(mobile, name);
		Intent next = signIn(mobile, "abc123");
		assertEquals(MainPageActivity_.class.getName(), next.getComponent().getClassName());
		ActivityController<MainPageActivity_> c = Robolectric.buildActivity(MainPageActivity_.class, next).setup();
		MainPageActivity_ main = c.get();
		// Waits past setup until the three DAOs hold 7, 12 and 9 rows, so callers always get a
		// page with its tables filled.
		waitFor(() -> main.salaryDao.countOf() == 7 && main.jobTypeDao.countOf() == 12 && main.IndustryDao.countOf() == 9);
		// Returning the controller lets callers drive the page's lifecycle later.
		return c;
	}

	static MainPageActivity_ openMainPage(String mobile, String name) {
		return mainPage(mobile, name).get();
	}

	/** The title of the latest alert dialog ("" if none or a loading dialog). */
	static String dialogTitle() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so without this check a loading spinner would count
		// as a titled dialog.
		return d == null || d instanceof ProgressDialog ? "" : String.valueOf(shadowOf(d).getTitle());
	}

	/** Presses the confirm button of the latest alert dialog. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted before the caller checks its effect.
		idle();
	}

	/** Row i of a list as its adapter draws it. */
	static View row(ListView lv, int i) {
		// A null convertView makes the adapter build a fresh row, so the list need not be laid
		// out.
		return lv.getAdapter().getView(i, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The text a view of the screen shows. */
	static String shown(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Taps row i of a list. */
	static void tap(ListView lv, int i) {
		lv.performItemClick(row(lv, i), i, 0);
		idle();
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	@Test
	public void mainPageFillsTablesShowsUserAndOpensAd() {
		MainPageActivity_ main = openMainPage("13522200001", "张小五");
		assertEquals("张小五", shown(main, R.id.nickname));
		// Once ifhasjob is set the page has chosen its layout: search conditions shown and
		// youguzhu hidden for this user.
		waitFor(() -> main.ifhasjob != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.SearchConditions).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.youguzhu).getVisibility());
		// The ad is clickable only after its tag is set; the next test shows that a tap before
		// then starts nothing.
		waitFor(() -> main.findViewById(R.id.adv).getTag() != null);
		click(main, R.id.adv);
		Intent news = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailsActivity_.class.getName(), news.getComponent().getClassName());
		NewsDetailsActivity_ n = Robolectric.buildActivity(NewsDetailsActivity_.class, news).setup().get();
		waitFor(() -> n.newscontent.getText().length() > 0);
		assertEquals("春季招聘会开幕", shown(n, R.id.barTitle));
		assertTrue(n.newscontent.getText().toString().contains("百余家企业现场招聘"));
		// An empty title means no alert dialog other than a loading one has appeared.
		assertEquals("", dialogTitle());
		assertTrue(PreferencesUtil.getUserId() > 0);
		server().failCalls("viewNews");
		waitForFailureShown(Robolectric.buildActivity(NewsDetailsActivity_.class, news).setup().get());
	}

	@Test
	public void tapsBeforeUserInfoAndAdsArriveAndClockOnWithoutWorkTimes() {
		namedUser("13522200004", "赵小八");
		Intent next = signIn("13522200004", "abc123");
		// Fails the user info, news and work status calls, so the taps below happen with none of
		// that data loaded.
		server().failCalls("getUserInfo", "getNews", "markWorkStatus");
		MainPageActivity_ main = Robolectric.buildActivity(MainPageActivity_.class, next).setup().get();
		click(main, R.id.adv);
		click(main, R.id.goqiyepingjia);
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		click(main, R.id.gotowork);
		// Confirming the dialog with no work times set puts a prompt in the 距离上下班文字 view, while
		// the failed status call brings the network toast.
		confirm();
		assertEquals("请设置上下班时间", shown(main, R.id.距离上下班文字));
		waitForToast("网络异常，请稍后重试");
	}

	@Test
	public void signInOnAnotherDeviceShowsOfflineNotice() {
		MainPageActivity_ main = openMainPage("13522200002", "李小六");
		// Signing in the same account with another imei, then sending the refresh broadcast,
		// should lead the page to show the offline notice.
		post("userLogin.do", "account=13522200002&pwd=abc123&platform=android&imei=another-device");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.soldetia.refresh"));
		waitFor(() -> dialogTitle().equals("下线通知"));
		assertEquals("您的账号已在其他设备登录，如非本人操作请及时修改密码",
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// Local login state is already cleared before the notice is confirmed.
		assertEquals(0, PreferencesUtil.getUserId());
		assertEquals(0, main.userDao.countOf());
		confirm();
		assertEquals(MainActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void recentSearchRepeatsAndClears() {
		ActivityController<MainPageActivity_> c = mainPage("13522200003", "王小七");
		MainPageActivity_ main = c.get();
		type(main, R.id.edSearch, "工程师");
		((TextView) main.findViewById(R.id.tvWorkPlace)).setText("上海");
		click(main, R.id.searchResults);
		assertEquals(SearchPositionActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Leaving and returning to the page makes it reload the search records into the grid.
		c.pause().stop().restart().start().resume();
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridview);
		// the newest search comes first (ORMLite's cached helper may keep other tests' records)
		assertEquals("上海+工程师", text(grid.getAdapter().getView(0, null, grid), R.id.record));
		assertEquals(View.VISIBLE, main.findViewById(R.id.clear).getVisibility());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent repeat = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchPositionActivity_.class.getName(), repeat.getComponent().getClassName());
		assertEquals("上海", repeat.getStringExtra("tvWorkPlace"));
		assertEquals("工程师", repeat.getStringExtra("edSearch"));
		// The unchanged job type goes out as its default value.
		assertEquals("不限", repeat.getStringExtra("jobType"));
		click(main, R.id.clear);
		confirm();
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(0, main.searchRecordDao.countOf());
		// The clear button becomes INVISIBLE, not GONE, once the records are cleared.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.clear).getVisibility());
	}
}
