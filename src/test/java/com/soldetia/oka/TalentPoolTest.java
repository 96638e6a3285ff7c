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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the talent pool, behind the paid VIP check. */
@RunWith(RobolectricTestRunner.class)
public class TalentPoolTest {

	/** Someone else in the pool: registered, profile and career info on the server; returns the id. */
	static int talent(String mobile, String name, String jobClass) {
		String id = JSON.parseObject(registerOnServer(mobile, "abc123")).getJSONObject("data").getString("id");
		post("userFillInfo.do", "id=" + id + "&name=" + enc(name) + "&idnum=110101199203071224&city=" + enc("上海")
				+ "&degree=" + enc("硕士") + "&address=x&political=x&email=x&workYear=1");
		post("uploadUserOka.do", "id=" + id + "&eduJson=[]&workJson=[]&projectJson=[]&skills=" + enc("会计")
				+ "&jobClass=" + enc(jobClass) + "&industry=" + enc("金融"));
		return Integer.parseInt(id);
	}

	static ListView search(SearchTalentPoolActivity_ s, String keyword) {
		ListView lv = (ListView) s.findViewById(R.id.lv);
		lv.setAdapter(null);
		type(s, R.id.etKeyWord, keyword);
		click(s, R.id.goSearchResult);
		waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	/** The job class as ProfessionalCategoryActivity returns it. */
	static void chooseJobClass(SearchTalentPoolActivity_ s, String name) {
		click(s, R.id.jobClass);
		IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(ProfessionalCategoryActivity_.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("name", name));
	}

	@Test
	public void vipSearchOpensResumeSendsApplyAndFavourites() {
		int other = talent("13533300021", "池甲卢", "会计");
		int me = signedInWithProfile("13533300020", "招聘者");
		server().setVip(me, true);
		SearchTalentPoolActivity_ s = Robolectric.buildActivity(SearchTalentPoolActivity_.class).setup().get();
		ListView lv = search(s, "池甲卢");
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("池甲卢", text(row, R.id.name));
		assertEquals("女", text(row, R.id.sex));
		lv.performItemClick(row, 0, 0);
		Intent open = shadowOf(s).getNextStartedActivity();
		assertEquals("TalentPool", open.getStringExtra("WriteOka"));

		WriteOkaActivity_ r = Robolectric.buildActivity(WriteOkaActivity_.class, open).setup().get();
		assertEquals(View.INVISIBLE, r.findViewById(R.id.基本编辑).getVisibility());
		assertEquals(View.INVISIBLE, r.findViewById(R.id.技能编辑).getVisibility());
		assertEquals("收藏", text(r, R.id.menu));
		waitFor(() -> "池甲卢".equals(text(r, R.id.name)));
		waitFor(() -> r.findViewById(R.id.sendApply).getVisibility() == View.VISIBLE);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		Button send = ask.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("发送申请", send.getText().toString());
		send.performClick();
		waitForToast("您的申请已经发送，请等待对方同意");
		assertEquals(1, server().pushesTo(other).size());
		// without permission the sections stay shut
		int shut = r.findViewById(R.id.展开基本信息).getVisibility();
		click(r, R.id.基本信息);
		assertEquals(shut, r.findViewById(R.id.展开基本信息).getVisibility());

		click(r, R.id.menu);
		waitForToast("收藏成功");
		FocusCompanyAndPositionsActivity_ fav = Robolectric.buildActivity(FocusCompanyAndPositionsActivity_.class).setup().get();
		ListView favs = (ListView) fav.findViewById(R.id.lv);
		waitFor(() -> favs.getAdapter() != null);
		click(fav, R.id.goFocusJianLi);
		waitFor(() -> favs.getAdapter() != null && favs.getAdapter().getCount() == 1);
		assertEquals("池甲卢", text(favs.getAdapter().getView(0, null, favs), R.id.Corpname));
	}

	@Test
	public void nonVipIsRefusedAndFilterAndEmptyResultWork() {
		talent("13533300023", "池乙卢", "出纳");
		int me = signedInWithProfile("13533300022", "非会员");
		SearchTalentPoolActivity_ s = Robolectric.buildActivity(SearchTalentPoolActivity_.class).setup().get();
		type(s, R.id.etKeyWord, "池乙卢");
		click(s, R.id.goSearchResult);
		waitForToast("您还不是VIP会员，无法使用人才库");
		assertNull(((ListView) s.findViewById(R.id.lv)).getAdapter());

		server().setVip(me, true);
		click(s, R.id.expand);
		assertEquals(View.VISIBLE, s.findViewById(R.id.moreSearch).getVisibility());
		chooseJobClass(s, "软件开发");
		assertEquals(0, search(s, "池乙卢").getAdapter().getCount());
		assertEquals("抱歉，没有找到符合要求的人才", ShadowToast.getTextOfLatestToast());
		chooseJobClass(s, "出纳");
		assertEquals(1, search(s, "池乙卢").getAdapter().getCount());
		chooseJobClass(s, "软件开发");
		click(s, R.id.expand);
		assertEquals(1, search(s, "池乙卢").getAdapter().getCount());
	}
}
