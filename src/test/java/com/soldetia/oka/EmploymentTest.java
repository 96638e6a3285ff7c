/*
 * Exercises the screens of a signed-in user who is, or is not, employed: the employer screen with
 * its questionnaire link, the work clock, the company evaluation, work evaluations and the
 * colleague circle. Each test registers an account and fills in its profile on the stub server,
 * signs in through the login screen, and builds each next screen from the intent the previous one
 * started. Results are checked both on screen and by reading the server and the local ORMLite user
 * row. Failures are provoked by naming calls for the server to fail, and failCalls() is called
 * again to let them through before later steps need them.
 */
package com.soldetia.oka;

import static com.soldetia.oka.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.soldetia.oka.db.User;
import com.soldetia.oka.util.PreferencesUtil;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Employed mode, employer screen, questionnaire, work clock, evaluations, my circle. */
@RunWith(RobolectricTestRunner.class)
public class EmploymentTest {

	/** Registers the mobile (a seeded staff account may be already, by another test) with a name (a completed profile) on the server; returns the user id. */
	static int account(String mobile, String name) {
		// The answer is not checked, so an already registered mobile does not stop the test; only
		// the login that follows must succeed.
		registerOnServer(mobile, "abc123");
		int id = JSON.parseObject(post("userLogin.do", "account=" + mobile + "&pwd=abc123&platform=android&imei=setup"))
				.getJSONObject("data").getIntValue("id");
		// The name is URL-encoded because it travels inside the form body as UTF-8.
		post("userFillInfo.do", "id=" + id + "&name=" + enc(name) + "&workYear=1");
		return id;
	}

	/** A new account, signed in through the login screen, and the main page it opens. */
	static ActivityController<MainPageActivity_> mainPage(String mobile, String name) {
		account(mobile, name);
		Intent next = signIn(mobile, "abc123");
		assertEquals(MainPageActivity_.class.getName(), next.getComponent().getClassName());
		// setup() runs create, start and resume, so the page sends its own requests; callers wait
		// for their answers.
		return Robolectric.buildActivity(MainPageActivity_.class, next).setup();
	}

	static <T extends Activity> T open(Class<T> cls, Activity from) {
		// Takes the intent that from last started and fails if it targets another screen, then
		// builds the target from that intent so its extras reach it.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	static JSONObject profileOnServer() {
		return JSON.parseObject(post("getUserInfo.do", "userId=" + PreferencesUtil.getUserId())).getJSONObject("data");
	}

	static User localUser() {
		return MyApplication_.getInstance().userDao.queryForId(PreferencesUtil.getUserId());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void confirm() {
		// Clicks the positive button of the newest alert dialog, then idles so the click's handler
		// runs before the caller goes on.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		idle();
	}

	@Test
	public void employedUserSeesEmployerScreenQuestionnaireAndWorkEvaluations() {
		MainPageActivity_ main = mainPage("13800000001", "张伟").get();
		waitFor(() -> main.findViewById(R.id.youguzhu).getVisibility() == View.VISIBLE);
		assertEquals("星河软件科技有限公司", text(main, R.id.suozaigongsi));
		assertEquals("Android开发工程师", text(main, R.id.danrenzhiwu));
		assertEquals("2023-03-01", text(main, R.id.ruzhishijian));

		click(main, R.id.goMyCompanyDetails);
		MyCompanyDetailsActivity_ emp = open(MyCompanyDetailsActivity_.class, main);
		waitFor(() -> text(emp, R.id.companyName).equals("星河软件科技有限公司"));
		assertEquals("研发部", text(emp, R.id.department));
		assertEquals(3, ((ListView) emp.findViewById(R.id.lv)).getAdapter().getCount());
		click(emp, R.id.goCompanyDetails);
		assertEquals(View.VISIBLE, emp.findViewById(R.id.companyDetailsLayout).getVisibility());
		assertEquals("联系人 : 王经理", text(emp, R.id.conpanyDetailsContact));
		click(emp, R.id.goEmployerDetails);
		assertEquals(View.VISIBLE, emp.findViewById(R.id.employerDetailLayout).getVisibility());

		click(emp, R.id.wenjuandiaocha);
		Intent web = shadowOf(emp).getNextStartedActivity();
		String url = web.getStringExtra("url");
		assertEquals(server().getPort() + "/OKSystem/wzrk.html?corpId=1&userId=" + PreferencesUtil.getUserId(),
				url.substring(url.indexOf("127.0.0.1:") + 10));
		WebAppActivity_ page = Robolectric.buildActivity(WebAppActivity_.class, web).setup().get();
		assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

		// the employer's info and then the clock fail: said so, and the tabs open nothing
		server().failCalls("getMyCorpInfo", "markWorkStatus");
		// Built without an intent, this second employer screen loads while getMyCorpInfo fails, so
		// it has no employer data.
		MyCompanyDetailsActivity_ failed = Robolectric.buildActivity(MyCompanyDetailsActivity_.class).setup().get();
		waitForFailureShown(failed);
		for (int id : new int[] {R.id.goCompanyDetails, R.id.qiyepinjia, R.id.wenjuandiaocha})
			click(failed, id);
		assertEquals(null, shadowOf(failed).getNextStartedActivity());
		// The toast from the failed load is cleared; otherwise waitForFailureShown would pass on
		// that old toast without the clock request having failed.
		ShadowToast.reset();
		click(failed, R.id.gotowork);
		confirm();
		waitForFailureShown(failed);
		server().failCalls();

		// clock in and out on the employer screen
		click(emp, R.id.gotowork);
		confirm();
		waitForToast("上班成功！");
		assertEquals(1, PreferencesUtil.getShanBan());
		assertEquals(1, profileOnServer().getIntValue("workStatus"));
		click(emp, R.id.afterwork);
		confirm();
		waitForToast("下班成功！");
		assertEquals(0, PreferencesUtil.getShanBan());
		// The server's workStatus goes to 1 on clocking in and to 2 on clocking out, while the
		// local ShanBan value goes 1 then back to 0.
		assertEquals(2, profileOnServer().getIntValue("workStatus"));

		click(main, R.id.workEval);
		WorkListActivity_ evals = open(WorkListActivity_.class, main);
		waitFor(() -> ((ListView) evals.findViewById(R.id.lv)).getAdapter() != null);
		assertEquals(2, ((ListView) evals.findViewById(R.id.lv)).getAdapter().getCount());
	}

	@Test
	public void withoutEmployerTheEmployerScreenSaysSo() {
		MainPageActivity_ main = mainPage("13555500001", "测试").get();
		waitFor(() -> main.ifhasjob != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.SearchConditions).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btnXiaLa).getVisibility());
		click(main, R.id.wodeguzhu);
		MyCompanyDetailsActivity_ emp = open(MyCompanyDetailsActivity_.class, main);
		waitFor(() -> emp.json != null);
		for (int id : new int[] {R.id.goCompanyDetails, R.id.qiyepinjia, R.id.wenjuandiaocha}) {
			ShadowToast.reset();
			click(emp, id);
			assertEquals("您没有雇主！", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(View.GONE, emp.findViewById(R.id.companyDetailsLayout).getVisibility());
		assertEquals(null, shadowOf(emp).getNextStartedActivity());
	}

	/** Sets the times with the pickers and checks only the given weekday; saves. */
	static void setTimes(MainPageActivity_ main, int weekdayBox, boolean on) {
		click(main, R.id.setGonToWorkTime);
		SetGoToWorkTimeActivity_ set = open(SetGoToWorkTimeActivity_.class, main);
		pickTime(set, R.id.GoToWorkTime, 0, 0);
		pickTime(set, R.id.AfterWorkTime, 23, 59);
		assertEquals("0:00", text(set, R.id.GoToWorkTime));
		CheckBox box = (CheckBox) set.findViewById(weekdayBox);
		if (box.isChecked() != on)
			box.performClick();
		click(set, R.id.login);
		assertTrue(set.isFinishing());
	}

	static void pickTime(Activity a, int id, int h, int m) {
		click(a, id);
		idle();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(h, m);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void workClockSavesTimesCountsDownAndKeepsClockTimes() throws Exception {
		ActivityController<MainPageActivity_> ctrl = mainPage("13800000002", "李娜");
		MainPageActivity_ main = ctrl.get();
		waitFor(() -> main.findViewById(R.id.youguzhu).getVisibility() == View.VISIBLE);
		assertEquals("请设置上下班时间", text(main, R.id.距离上下班文字));
		// Index 0 is filler because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7; on a Wednesday
		// it is 4, which picks R.id.zhousan.
		int[] boxes = {0, R.id.zhouri, R.id.zhouyi, R.id.zhouer, R.id.zhousan, R.id.zhousi, R.id.zhouwu, R.id.zhouliu};
		int today = boxes[Calendar.getInstance(Locale.CHINA).get(Calendar.DAY_OF_WEEK)];
		// Times of 0:00 to 23:59 with today checked put nearly every moment of today inside
		// working hours.
		setTimes(main, today, true);
		User u = localUser();
		assertEquals(0, u.gotoworkTime.getHours());
		assertEquals(59, u.afterworkTime.getMinutes());
		// Pausing and resuming runs the page's resume steps again before clocking, as on coming
		// back from the times screen.
		ctrl.pause().resume();

		click(main, R.id.gotowork);
		confirm();
		waitForToast("上班成功！");
		assertTrue(text(main, R.id.dakashijian).endsWith("打卡上班"));
		Calendar now = Calendar.getInstance();
		// At 23:59 the end of work has been reached, so the countdown is only checked earlier in
		// the day; at 12:00 the minute count is 720, below 1439.
		if (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) < 23 * 60 + 59) {
			assertEquals("距离下班还有 : ", text(main, R.id.距离上下班文字));
			assertTrue(text(main, R.id.julishangbanshijian).matches("(\\d+小时)?\\d+分\\d+秒"));
		}
		assertEquals(1, profileOnServer().getIntValue("workStatus"));

		// The short sleep puts the clock-in time strictly before before, so markTime >= before
		// shows that the clock-out time replaced it.
		Thread.sleep(5);
		long before = System.currentTimeMillis();
		click(main, R.id.afterwork);
		confirm();
		waitForToast("下班成功！");
		assertEquals(2, profileOnServer().getIntValue("workStatus"));
		assertTrue(localUser().markTime.getTime() >= before);
		ctrl.pause().resume();
		assertTrue(text(main, R.id.dakashijian).endsWith("打卡下班"));
		assertEquals("下班", text(main, R.id.距离上下班文字));

		// Unchecking today makes today a rest day, which the page shows after the resume.
		setTimes(main, today, false);
		ctrl.pause().resume();
		assertEquals("今天是休息日哦", text(main, R.id.距离上下班文字));
	}

	@Test
	public void companyEvaluationTenQuestionsThenThirtyDays() {
		MainPageActivity_ main = mainPage("13900000001", "赵敏").get();
		waitFor(() -> main.findViewById(R.id.youguzhu).getVisibility() == View.VISIBLE);
		click(main, R.id.goqiyepingjia);
		BusinessValuationActivity_ list = open(BusinessValuationActivity_.class, main);
		waitFor(() -> ((ListView) list.findViewById(R.id.lv)).getAdapter() != null);
		click(list, R.id.menu);
		ProbationPeriodEvaluationActivity_ eval = open(ProbationPeriodEvaluationActivity_.class, list);
		LinearLayout qs = (LinearLayout) eval.findViewById(R.id.hahaha);
		// The RadioGroups sit at odd child indices of the layout, hence i * 2 + 1; option i % 5
		// walks through options 0 to 4 twice.
		for (int i = 0; i < 10; i++) {
			// Just before the tenth answer, a submit with nine questions answered must be refused
			// with the answer-all toast.
			if (i == 9) {
				ShadowToast.reset();
				click(eval, R.id.login);
				assertEquals("请答完所有题目！", ShadowToast.getTextOfLatestToast());
			}
			RadioGroup g = (RadioGroup) qs.getChildAt(i * 2 + 1);
			g.getChildAt(i % 5).performClick();
		}
		assertEquals(10, ((ProgressBar) eval.findViewById(R.id.btnprogressBar)).getProgress());
		assertEquals("当前进度  : 10/10", text(eval, R.id.newjindu));
		clickWhileFailing(eval, R.id.login, "submitUserEvl");
		click(eval, R.id.login);
		waitFor(eval::isFinishing);
		// answers scored 10,8,6,4,2,10,8,6,4,2: culture q1-2, stratigy q3-4, rewardPunish q5-6, creation q7-8, train q9-10
		JSONObject e = JSON.parseObject(post("getUserEvalList.do", "userId=" + PreferencesUtil.getUserId()))
				.getJSONArray("data").getJSONObject(0);
		// Each score is the mean of its two answers: culture (10+8)/2 = 9, stratigy (6+4)/2 = 5,
		// rewardPunish (2+10)/2 = 6, creation (8+6)/2 = 7, train (4+2)/2 = 3; the last value is
		// the corpId.
		assertEquals("9 5 6 7 3 2", e.getIntValue("culture") + " " + e.getIntValue("stratigy") + " "
				+ e.getIntValue("rewardPunish") + " " + e.getIntValue("creation") + " " + e.getIntValue("train") + " "
				+ e.getIntValue("corpId"));

		// A fresh list screen, given the main page's job data, shows the stored evaluation and
		// refuses a new one for 30 days, opening nothing.
		BusinessValuationActivity_ again = Robolectric.buildActivity(BusinessValuationActivity_.class,
				new Intent().putExtra("data", main.ifhasjob.toString())).setup().get();
		waitFor(() -> ((ListView) again.findViewById(R.id.lv)).getAdapter() != null);
		assertEquals(1, ((ListView) again.findViewById(R.id.lv)).getAdapter().getCount());
		assertEquals("距离下一次评价还有30天", text(again, R.id.timeLine));
		ShadowToast.reset();
		click(again, R.id.menu);
		assertEquals("距离下一次评价还有30天", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	/** The like view of the member with this name in the circle's first department, as the list draws it. */
	static TextView likeOf(MyHoopActivity_ hoop, String name) {
		ExpandableListView lv = (ExpandableListView) hoop.findViewById(R.id.main_expandablelistview);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		for (int i = 0; i < a.getChildrenCount(0); i++) {
			// The adapter is called without a convertView, so each call draws a fresh row the way
			// the list would.
			View v = a.getChildView(0, i, false, null, lv);
			if (((TextView) v.findViewById(R.id.name)).getText().toString().equals(name))
				return (TextView) v.findViewById(R.id.like);
		}
		throw new AssertionError(name);
	}

	static MyHoopActivity_ openCircle(MainPageActivity_ main) {
		click(main, R.id.hoopBtn);
		MyHoopActivity_ hoop = open(MyHoopActivity_.class, main);
		waitFor(() -> text(hoop, R.id.companyName).equals("星河软件科技有限公司"));
		return hoop;
	}

	@Test
	public void myCircleListsColleaguesAndKeepsTodaysLike() {
		MainPageActivity_ main = mainPage("13800000003", "王强").get();
		waitFor(() -> main.findViewById(R.id.youguzhu).getVisibility() == View.VISIBLE);
		// stale is opened before the like, so its row still offers a click on 张伟 after the like is
		// stored; clicking it checks that a second like today is refused.
		MyHoopActivity_ hoop = openCircle(main), stale = openCircle(main);
		assertEquals("3人", text(hoop, R.id.companySize));
		ExpandableListAdapter groups = ((ExpandableListView) hoop.findViewById(R.id.main_expandablelistview))
				.getExpandableListAdapter();
		assertEquals(2, groups.getGroupCount());
		assertEquals(2, groups.getChildrenCount(0));
		TextView like = likeOf(hoop, "张伟");
		assertTrue(like.hasOnClickListeners());
		TextView staleLike = likeOf(stale, "张伟");
		like.performClick();
		waitFor(() -> !likeOf(hoop, "张伟").hasOnClickListeners());
		assertEquals(R.drawable.like_on, shadowOf(likeOf(hoop, "张伟").getBackground()).getCreatedFromResId());
		assertTrue(likeOf(hoop, "王强").hasOnClickListeners());
		staleLike.performClick();
		waitForToast("今天已经赞过TA了，明天再来吧");
		// a row view reused for the other member shows that member's like state
		ExpandableListView lv = (ExpandableListView) hoop.findViewById(R.id.main_expandablelistview);
		// For each of the two rows, a row drawn fresh and one drawn into the other row's view must
		// agree on having a click listener and on having a background.
		for (int i = 0; i < 2; i++) {
			TextView f = (TextView) groups.getChildView(0, i, false, null, lv).findViewById(R.id.like);
			TextView r = (TextView) groups.getChildView(0, i, false, groups.getChildView(0, 1 - i, false, null, lv), lv)
					.findViewById(R.id.like);
			assertEquals(f.hasOnClickListeners() + " " + (f.getBackground() == null),
					r.hasOnClickListeners() + " " + (r.getBackground() == null));
		}
		// With likeMemb failing, the like for 王强 is not stored; reopening the circle still shows
		// the earlier like for 张伟 with no click listener.
		server().failCalls("likeMemb");
		likeOf(hoop, "王强").performClick();
		waitForFailureShown(hoop);
		MyHoopActivity_ later = openCircle(main);
		waitFor(() -> !likeOf(later, "张伟").hasOnClickListeners());
	}
}
