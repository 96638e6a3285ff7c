/*
 * Drives the company search, company details and favourites screens through Robolectric against
 * the stub server, checking what each screen shows against answers read back from the server with
 * post. Each test signs in a fresh account, seeds or changes favourites, and reaches each next
 * screen by building it from the intent the previous one started. It waits on the looper for the
 * asynchronous answers before asserting.
 */
package com.soldetia.oka;

import static com.soldetia.oka.AppTestSupport.*;
import static com.soldetia.oka.MainPageTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.soldetia.oka.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Company search and details, the favourites screen. */
@RunWith(RobolectricTestRunner.class)
public class CompanyAndFavouritesTest {

	@Test
	public void companySearchOpensDetailsAndStoresFavourite() {
		MainPageActivity_ main = openMainPage("13522200031", "孙一");
		click(main, R.id.goSearchFirms);
		SearchCompanyActivity_ s = Robolectric.buildActivity(SearchCompanyActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
		type(s, R.id.etKeyWord, "物流");
		// The first search runs with mobileSearchCorp failing, so the failure path is seen; the
		// second click, with the call let through again, gives the single result.
		clickWhileFailing(s, R.id.goSearchResult, "mobileSearchCorp");
		click(s, R.id.goSearchResult);
		waitFor(() -> JobSearchTest.title(s).equals("搜索结果1条"));
		ListView lv = list(s, R.id.lv);
		assertEquals("顺达物流有限公司", text(row(lv, 0), R.id.Corpname));
		assertEquals("1000-9999人", text(row(lv, 0), R.id.size));
		// The level badge has no text, so it is checked by the drawable resource its background
		// was created from.
		assertEquals(R.drawable.seven, shadowOf(row(lv, 0).findViewById(R.id.levelStart).getBackground()).getCreatedFromResId());
		tap(lv, 0);
		CompanyDetailsActivity_ c = Robolectric.buildActivity(CompanyDetailsActivity_.class, shadowOf(s).getNextStartedActivity()).setup().get();
		waitFor(() -> shown(c, R.id.companyDetailsName).equals("顺达物流有限公司"));
		assertEquals("1000-9999人", shown(c, R.id.companyDetailsSize));
		assertEquals("联系人 : 刘女士", shown(c, R.id.conpanyDetailsContact));
		ListView jobs = list(c, R.id.lv);
		waitFor(() -> jobs.getAdapter() != null);
		assertEquals(2, jobs.getAdapter().getCount());
		assertEquals("兼职客服", text(row(jobs, 1), R.id.jobname));
		click(c, R.id.menu);
		// Besides the toast, the server's favourite list is read back to see that the company was
		// really stored.
		waitForToast("收藏企业成功");
		assertTrue(post("getFavCorpList.do", "userId=" + PreferencesUtil.getUserId()).contains("顺达物流有限公司"));
	}

	/** Deletes row i of the favourites list through its delete button and the confirm dialog, waits for the list to shrink. */
	static void delete(ListView lv, int i, int deleteId) {
		// The count is taken before the click so the wait can tell the row really went; with two
		// rows it waits for one.
		int before = lv.getAdapter().getCount();
		assertTrue(row(lv, i).findViewById(deleteId).performClick());
		assertEquals("提示", dialogTitle());
		confirm();
		waitFor(() -> lv.getAdapter().getCount() == before - 1);
	}

	@Test
	public void favouritesTabsListDeleteAndOpen() {
		// other is a staff account with two company evaluations; it is used as the favourited user
		// whose resume is opened below.
		int other = EmploymentTest.account("13800000001", "张伟"); // staff with company evaluations
		MainPageActivity_ main = openMainPage("13522200033", "孙三");
		int me = PreferencesUtil.getUserId();
		// Favourites are seeded straight on the server, so the tabs show exactly two companies,
		// two jobs and one user before any deletion.
		post("favCorp.do", "userId=" + me + "&corpId=1");
		post("favCorp.do", "userId=" + me + "&corpId=2");
		post("favJob.do", "userId=" + me + "&jobId=1");
		post("favJob.do", "userId=" + me + "&jobId=4");
		post("favUser.do", "userId=" + me + "&favUserId=" + other);
		click(main, R.id.goFocusCompany);
		FocusCompanyAndPositionsActivity_ f = Robolectric.buildActivity(FocusCompanyAndPositionsActivity_.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView lv = list(f, R.id.lv);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertEquals("星河软件科技有限公司", text(row(lv, 0), R.id.Corpname));
		delete(lv, 0, R.id.deleteItem);
		assertFalse(post("getFavCorpList.do", "userId=" + me).contains("星河"));
		// After row 0 is deleted, the remaining company moves up to row 0, so tapping row 0 opens
		// that company's details.
		tap(lv, 0);
		Intent corp = shadowOf(f).getNextStartedActivity();
		assertEquals(CompanyDetailsActivity_.class.getName(), corp.getComponent().getClassName());
		assertTrue(corp.getStringExtra("data").contains("顺达物流有限公司"));

		click(f, R.id.goFocusPosition);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("客户经理", text(row(lv, 1), R.id.jobname));
		assertEquals("5000-8000元", text(row(lv, 1), R.id.wage));
		// Here the second row is deleted, so tapping row 0 next opens the job that was kept.
		delete(lv, 1, R.id.deleteItemTwo);
		assertFalse(post("getFavJobList.do", "userId=" + me).contains("客户经理"));
		tap(lv, 0);
		Intent job = shadowOf(f).getNextStartedActivity();
		assertEquals(PositionDetailsActivity_.class.getName(), job.getComponent().getClassName());
		assertTrue(job.getStringExtra("data").contains("Android开发工程师"));

		click(f, R.id.goFocusJianLi);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("张伟", text(row(lv, 0), R.id.Corpname));
		tap(lv, 0);
		Intent resume = shadowOf(f).getNextStartedActivity();
		assertEquals(WriteOkaActivity_.class.getName(), resume.getComponent().getClassName());
		assertEquals("FoucsJianLi", resume.getStringExtra("WriteOka"));
		WriteOkaActivity_ w = Robolectric.buildActivity(WriteOkaActivity_.class, resume).setup().get();
		ListView evaluations = list(w, R.id.companyList);
		waitFor(() -> evaluations.getAdapter() != null);
		assertEquals(2, evaluations.getAdapter().getCount());
		assertEquals("星河软件科技有限公司", text(row(evaluations, 0), R.id.companyName));
		// The resume screen was only built, not navigated to, so the favourites list lv can still
		// be used for this last deletion.
		delete(lv, 0, R.id.deleteItem);
		assertFalse(post("getMyFavUserList.do", "userId=" + me).contains("张伟"));
	}
}
