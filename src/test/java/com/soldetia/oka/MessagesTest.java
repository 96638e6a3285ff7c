/*
 * Tests push handling on the main page and the message list. deliver() broadcasts an intent shaped
 * like a push SDK delivery, and push() builds its extras JSON. requestFrom() has the server record
 * a resume request and delivers the push it queued for the current user. Unread counts come from
 * the msgDao table and are compared with a baseline. allowed() asks the server whether a request
 * was granted.
 */
package com.soldetia.oka;

import static com.soldetia.oka.AppTestSupport.*;
import static com.soldetia.oka.EmploymentTest.account;
import static com.soldetia.oka.EmploymentTest.confirm;
import static com.soldetia.oka.EmploymentTest.mainPage;
import static com.soldetia.oka.EmploymentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.soldetia.oka.db.NotifyMsg;
import com.soldetia.oka.util.PreferencesUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push receipt, messages and their replies, the remote sign-out. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/** Delivers a push the way the push SDK does: a broadcast with its action and the extras JSON. */
	static void deliver(String action, String extras) {
		Application app = RuntimeEnvironment.getApplication();
		Intent i = new Intent(action);
		if (extras != null)
			i.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		app.sendBroadcast(i);
		// Lets the receivers' posted work finish before the caller checks the database.
		idle();
	}

	static String push(int type, int id, String title, String msg) {
		// from is 0 and to is the signed-in user; date is the current time in milliseconds.
		return new JSONObject().fluentPut("type", type).fluentPut("id", id).fluentPut("from", 0)
				.fluentPut("to", PreferencesUtil.getUserId()).fluentPut("title", title).fluentPut("msg", msg)
				.fluentPut("date", System.currentTimeMillis()).toJSONString();
	}

	/** Asks for the user's resume on the server and delivers the request push the server sends. */
	static void requestFrom(int from) {
		int me = PreferencesUtil.getUserId();
		post("addUserApplyRecord.do", "fromId=" + from + "&toId=" + me);
		List<String> pushes = server().pushesTo(me);
		// The last push queued for this user is the one the request just produced.
		deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED, pushes.get(pushes.size() - 1));
	}

	static boolean allowed(int from) {
		return "ok".equals(JSON.parseObject(post("checkPermission.do", "fromId=" + from + "&toId="
				+ PreferencesUtil.getUserId())).getString("code"));
	}

	static int unread(MainPageActivity_ main) {
		// Counts unread rows in the local table, not the number the badge shows.
		return (int) main.msgDao.queryForEq("isRead", false).size();
	}

	/** The list position of the message whose text contains this. */
	static int find(MessageActivity_ m, String text) {
		ListView lv = (ListView) m.findViewById(R.id.lv);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((NotifyMsg) lv.getAdapter().getItem(i)).getMsg().contains(text))
				return i;
		return -1;
	}

	static View row(MessageActivity_ m, int pos) {
		ListView lv = (ListView) m.findViewById(R.id.lv);
		return lv.getAdapter().getView(pos, null, lv);
	}

	@Test
	public void pushesAreStoredCountedListedReadDeletedAndAgreed() {
		int asker = account("13555500011", "申请人甲");
		ActivityController<MainPageActivity_> ctrl = mainPage("13555500012", "消息乙");
		MainPageActivity_ main = ctrl.get();
		// Counts are compared with this baseline because the table may already hold other
		// messages.
		int before = unread(main);
		requestFrom(asker);
		deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED, push(2, 70001, "系统通知", "欢迎使用O卡70001"));
		assertEquals(before + 2, unread(main));
		assertEquals(before + 2 + "", text(main, R.id.msgNum));
		assertEquals(View.VISIBLE, main.findViewById(R.id.msgNum).getVisibility());

		// Opening a notification, with no extras, starts the message screen from the application
		// context.
		deliver(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MessageActivity_.class.getName(), open.getComponent().getClassName());
		MessageActivity_ m = Robolectric.buildActivity(MessageActivity_.class, open).setup().get();
		ListView lv = (ListView) m.findViewById(R.id.lv);
		int info = find(m, "欢迎使用O卡70001"), req = find(m, "申请人甲");
		// The informational push, delivered after the request, lists above it.
		assertTrue(info >= 0 && info < req);

		// a tap marks the informational one read; a long press deletes it after the dialog
		lv.performItemClick(row(m, info), info, 0);
		assertTrue(((NotifyMsg) lv.getAdapter().getItem(info)).getIsRead());
		assertEquals(before + 1, unread(main));
		// The list's long-click listener is called directly with the row, its position and id 0.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(m, info), info, 0);
		confirm();
		assertEquals(-1, find(m, "欢迎使用O卡70001"));
		assertTrue(main.msgDao.queryForEq("msg", "欢迎使用O卡70001").isEmpty());

		// agreeing answers the request made through addUserApplyRecord
		assertFalse(allowed(asker));
		req = find(m, "申请人甲");
		// performClick returns true only when the button has a click listener.
		assertTrue(row(m, req).findViewById(R.id.agree).performClick());
		NotifyMsg answered = (NotifyMsg) lv.getAdapter().getItem(req);
		// Waits until exactly one stored row carries the message's new text.
		waitFor(() -> main.msgDao.queryForEq("msg", answered.getMsg()).size() == 1);
		assertTrue(answered.getMsg().endsWith("-已同意"));
		assertEquals(View.GONE, row(m, req).findViewById(R.id.opLine).getVisibility());
		assertTrue(allowed(asker));
		ctrl.pause().resume();
		// After a pause and resume the unread count is back at the baseline, so the answered
		// request no longer counts.
		assertEquals(before, unread(main));
	}

	@Test
	public void refusedAndExpiredRequests() {
		int asker = account("13555500013", "申请人丙");
		MainPageActivity_ main = mainPage("13555500014", "消息丁").get();
		requestFrom(asker);
		deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED, new JSONObject(JSON.parseObject(push(1, 70002, "O卡查看申请",
				"过期的申请70002"))).fluentPut("resumeApplyId", 999999).toJSONString());
		// Built without an intent, the message screen still lists the stored messages.
		MessageActivity_ m = Robolectric.buildActivity(MessageActivity_.class).setup().get();
		ListView lv = (ListView) m.findViewById(R.id.lv);
		int req = find(m, "申请人丙");
		assertTrue(row(m, req).findViewById(R.id.disagree).performClick());
		NotifyMsg refused = (NotifyMsg) lv.getAdapter().getItem(req);
		waitFor(() -> main.msgDao.queryForEq("msg", refused.getMsg()).size() == 1);
		assertTrue(refused.getMsg().endsWith("-已拒绝"));
		assertFalse(allowed(asker));

		assertTrue(row(m, find(m, "过期的申请70002")).findViewById(R.id.agree).performClick());
		waitForToast("操作失败,消息已过期");
	}

	@Test
	public void employmentPushRefreshesTheMainPage() {
		MainPageActivity_ main = mainPage("13700000001", "陈杰").get();
		// This account shows youguzhu from the start; btnXiaLa brings up the search conditions.
		waitFor(() -> main.findViewById(R.id.youguzhu).getVisibility() == View.VISIBLE);
		click(main, R.id.btnXiaLa);
		assertEquals(View.VISIBLE, main.findViewById(R.id.SearchConditions).getVisibility());
		deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED, push(2, 70003, "入职通知", "您已入职华美电子制造有限公司"));
		// The type 2 push naming the new employer brings youguzhu back and shows that company in
		// suozaigongsi.
		waitFor(() -> main.findViewById(R.id.youguzhu).getVisibility() == View.VISIBLE);
		assertEquals("华美电子制造有限公司", text(main, R.id.suozaigongsi));
	}

	@Test
	public void remoteSignOutClearsLoginAndOpensLogin() {
		MainPageActivity_ main = mainPage("13555500015", "下线戊").get();
		int id = PreferencesUtil.getUserId();
		// A push of type -1 carries no other field and signs the device out.
		deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED, new JSONObject().fluentPut("type", -1).toJSONString());
		assertEquals(0, PreferencesUtil.getUserId());
		assertEquals(null, main.userDao.queryForId(id));
		assertTrue(main.isFinishing());
		// The login screen is started from the application context, not from main.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
		MainActivity_ login = Robolectric.buildActivity(MainActivity_.class, next).setup().get();
		assertFalse(login.isFinishing());
	}
}
