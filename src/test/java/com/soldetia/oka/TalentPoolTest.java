/*
 * Drives the talent-pool search screen under Robolectric against the app's server, which the tests
 * reach through HTTP helpers and server(). The first test creates another user with a profile,
 * signs in a recruiter, grants VIP, then searches, opens the found resume, sends an apply,
 * favourites it and finally opens and edits the recruiter's own resume. The second test starts
 * without VIP to see the refusal, then grants VIP and checks the job-class filter and the empty
 * result. Both depend on search() and chooseJobClass() to run a search and set a filter.
 */
package com.soldetia.oka;

import static com.soldetia.oka.AppTestSupport.*;
import static com.soldetia.oka.ResumeTest.signedInWithProfile;
import static com.soldetia.oka.ResumeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The talent pool, behind the paid VIP check. */
@RunWith(RobolectricTestRunner.class)
public class TalentPoolTest {

	/** Someone else in the pool: registered, profile and career info on the server; returns the id. */
	static int talent(String mobile, String name, String jobClass) {
		// The id comes back as a string and goes into the form bodies unchanged; it is parsed to
		// an int only for the return value.
		String id = JSON.parseObject(registerOnServer(mobile, "abc123")).getJSONObject("data").getString("id");
		// The idnum value matters: the server derives the gender from it, and the search row later
		// shows that gender as 女.
		post("userFillInfo.do", "id=" + id + "&name=" + enc(name) + "&idnum=110101199203071224&city=" + enc("上海")
				+ "&degree=" + enc("硕士") + "&address=x&political=x&email=x&workYear=1");
		// The empty arrays replace the resume lists, and jobClass is the field the job-class
		// filter in the second test matches against.
		post("uploadUserOka.do", "id=" + id + "&eduJson=[]&workJson=[]&projectJson=[]&skills=" + enc("会计")
				+ "&jobClass=" + enc(jobClass) + "&industry=" + enc("金融"));
		return Integer.parseInt(id);
	}

	static ListView search(SearchTalentPoolActivity_ s, String keyword) {
		ListView lv = (ListView) s.findViewById(R.id.lv);
		// Clearing the adapter first makes the waitFor below pass only once this search has filled
		// the list; otherwise the previous search's adapter would satisfy it at once.
		lv.setAdapter(null);
		type(s, R.id.etKeyWord, keyword);
		click(s, R.id.goSearchResult);
		waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	/** The job class as ProfessionalCategoryActivity returns it. */
	static void chooseJobClass(SearchTalentPoolActivity_ s, String name) {
		click(s, R.id.jobClass);
		// The category screen is never started; its launch intent is checked, and then a result
		// carrying "name" is fed back as if the user had picked one.
		IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(ProfessionalCategoryActivity_.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("name", name));
	}

	@Test
	public void vipSearchOpensResumeSendsApplyAndFavourites() {
		int other = talent("13533300021", "池甲卢", "会计");
		int me = signedInWithProfile("13533300020", "招聘者");
		// VIP is only granted here; without it the search is refused, as the second test shows.
		server().setVip(me, true);
		// The education entry is added after the profile, so the resume's education list holds
		// exactly one entry, whose dates the screen's format is checked against further down.
		post("uploadUserOka.do", "id=" + other + "&eduJson=" + enc("[{\"school\":\"复旦大学\",\"degree\":\"硕士\",\"startDate\":1284508800000,\"endDate\":1371254400000}]"));
		SearchTalentPoolActivity_ s = Robolectric.buildActivity(SearchTalentPoolActivity_.class).setup().get();
		ListView lv = search(s, "池甲卢");
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("池甲卢", text(row, R.id.name));
		assertEquals("女", text(row, R.id.sex));
		lv.performItemClick(row, 0, 0);
		Intent open = shadowOf(s).getNextStartedActivity();
		// This extra marks the resume screen as opened from the pool, which hides the edit buttons
		// and shows the favourite menu.
		assertEquals("TalentPool", open.getStringExtra("WriteOka"));

		ActivityController<WriteOkaActivity_> rc = Robolectric.buildActivity(WriteOkaActivity_.class, open).setup();
		WriteOkaActivity_ r = rc.get();
		assertEquals(View.INVISIBLE, r.findViewById(R.id.基本编辑).getVisibility());
		assertEquals(View.INVISIBLE, r.findViewById(R.id.技能编辑).getVisibility());
		assertEquals("收藏", text(r, R.id.menu));
		waitFor(() -> "池甲卢".equals(text(r, R.id.name)));
		waitFor(() -> r.findViewById(R.id.sendApply).getVisibility() == View.VISIBLE);
		// The other user has approved nothing, so the screen offers to send an apply; the dialog
		// is taken as the latest one shown.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		Button send = ask.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("发送申请", send.getText().toString());
		send.performClick();
		waitForToast("您的申请已经发送，请等待对方同意");
		// The apply reaches the other user as exactly one push on the server.
		assertEquals(1, server().pushesTo(other).size());
		// without permission the sections stay shut
		int shut = r.findViewById(R.id.展开基本信息).getVisibility();
		click(r, R.id.基本信息);
		assertEquals(shut, r.findViewById(R.id.展开基本信息).getVisibility());
		// another's entry without a profession: no edit or delete, its dates shown, still after a pause
		rc.pause().resume();
		ListView edu = (ListView) r.findViewById(R.id.eduListV);
		View entry = edu.getAdapter().getView(0, null, edu);
		assertEquals(View.INVISIBLE, entry.findViewById(R.id.del).getVisibility());
		assertEquals("2010年09月-2013年06月", text(entry, R.id.year));

		click(r, R.id.menu);
		waitForToast("收藏成功");
		FocusCompanyAndPositionsActivity_ fav = Robolectric.buildActivity(FocusCompanyAndPositionsActivity_.class).setup().get();
		ListView favs = (ListView) fav.findViewById(R.id.lv);
		waitFor(() -> favs.getAdapter() != null);
		// This switches the favourites screen to favourite users; the wait also requires exactly
		// one row, because the adapter set before the switch may hold the other tab's list.
		click(fav, R.id.goFocusJianLi);
		waitFor(() -> favs.getAdapter() != null && favs.getAdapter().getCount() == 1);
		assertEquals("池甲卢", text(favs.getAdapter().getView(0, null, favs), R.id.Corpname));

		// one's own resume from the pool: its editors open and save
		lv = search(s, "招聘者");
		// The recruiter is found by the name given at sign-in, so this opens one's own resume.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		WriteOkaActivity_ mine = Robolectric.buildActivity(WriteOkaActivity_.class, shadowOf(s).getNextStartedActivity()).setup().get();
		click(mine, R.id.职业信息编辑);
		assertEquals(ZhiyeEditActivity_.class.getName(), shadowOf(mine).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// Each editor is answered with "招聘"; afterwards only the skills change, while the name
		// stays as it was.
		for (int editor : new int[] {R.id.技能编辑, R.id.基本编辑}) {
			click(mine, editor);
			IntentForResult f = shadowOf(mine).getNextStartedActivityForResult();
			shadowOf(mine).receiveResult(f.intent, Activity.RESULT_OK, new Intent().putExtra("result", "招聘"));
		}
		assertEquals("招聘", mine.userDao.queryForId(me).skills);
		assertEquals("招聘者", text(mine, R.id.name));
	}

	@Test
	public void nonVipIsRefusedAndFilterAndEmptyResultWork() {
		talent("13533300023", "池乙卢", "出纳");
		int me = signedInWithProfile("13533300022", "非会员");
		SearchTalentPoolActivity_ s = Robolectric.buildActivity(SearchTalentPoolActivity_.class).setup().get();
		type(s, R.id.etKeyWord, "池乙卢");
		click(s, R.id.goSearchResult);
		waitForToast("您还不是VIP会员，无法使用人才库");
		// A refused search leaves the list without any adapter.
		assertNull(((ListView) s.findViewById(R.id.lv)).getAdapter());

		server().setVip(me, true);
		clickWhileFailing(s, R.id.goSearchResult, "searchUserLib");
		click(s, R.id.expand);
		assertEquals(View.VISIBLE, s.findViewById(R.id.moreSearch).getVisibility());
		chooseJobClass(s, "软件开发");
		// 软件开发 does not match the talent's 出纳 job class, so the list is empty and the no-result
		// toast is shown.
		assertEquals(0, search(s, "池乙卢").getAdapter().getCount());
		assertEquals("抱歉，没有找到符合要求的人才", ShadowToast.getTextOfLatestToast());
		chooseJobClass(s, "出纳");
		assertEquals(1, search(s, "池乙卢").getAdapter().getCount());
		chooseJobClass(s, "软件开发");
		// Collapsing the extra filters drops the job class from the search, so the talent is found
		// again even though 软件开发 is still chosen.
		click(s, R.id.expand);
		assertEquals(1, search(s, "池乙卢").getAdapter().getCount());
	}
}
