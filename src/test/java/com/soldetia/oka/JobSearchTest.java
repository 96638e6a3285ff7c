/*
 * Exercises the job search from the main page. Chooser screens started for a result fill the main
 * page's condition fields. The search button opens the result screen, and its four sort headers
 * reorder the results. choose() runs one chooser round trip and feeds its result back. column()
 * and assertSorted() read the loaded JSON array and check its order. Each test first sets
 * failCalls on one named call and expects a failure to be shown before the normal run.
 */
package com.soldetia.oka;

import static com.soldetia.oka.AppTestSupport.*;
import static com.soldetia.oka.MainPageTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Search conditions, search results and their four sorts. */
@RunWith(RobolectricTestRunner.class)
public class JobSearchTest {

	/** Opens the chooser the main page starts for a result, lets pick() choose, hands the result back. */
	static <T extends Activity> T choose(MainPageActivity_ main, int viewId, Class<T> screen, Consumer<T> pick) {
		click(main, viewId);
		Intent req = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), req.getComponent().getClassName());
		T chooser = Robolectric.buildActivity(screen, req).setup().get();
		pick.accept(chooser);
		assertTrue(chooser.isFinishing());
		// Hands the chooser's result code and intent back to main under the original request, so
		// main's result handling fills its field; without this the field keeps its old text.
		shadowOf(main).receiveResult(req, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		return chooser;
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.barTitle)).getText().toString();
	}

	@Test
	public void conditionsScreensBuildTheSearch() {
		deviceReady().failCalls("getIndustryList");
		waitForFailureShown(Robolectric.buildActivity(IndustryCategoriesActivity_.class).setup().get());
		MainPageActivity_ main = openMainPage("13522200011", "赵一");
		// With the work place cleared, the search must refuse to start, and nothing is launched.
		click(main, R.id.delWorkPlace);
		click(main, R.id.searchResults);
		waitForToast("请选择工作地点");
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		choose(main, R.id.tvZhiYeLeiBie, ProfessionalCategoryActivity_.class, p -> {
			// The first list fills asynchronously, so the taps wait for its adapter.
			waitFor(() -> list(p, R.id.lvone).getAdapter() != null);
			tap(list(p, R.id.lvone), 0); // 技术
			tap(list(p, R.id.lvtwo), 0); // Java开发
			tap(list(p, R.id.lvtwo), 1); // Android开发
			// Both second-level picks stay selected, and the field joins them with a comma in tap
			// order, as the next assertion expects.
			click(p, R.id.menu);
		});
		assertEquals("Java开发,Android开发", ((TextView) main.findViewById(R.id.tvZhiYeLeiBie)).getText().toString());
		choose(main, R.id.workPlace, ChoseCityActivity_.class, c -> {
			ListView lv = list(c, R.id.lv);
			// The city row is found by the title it shows rather than by a fixed position.
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				if (text(row(lv, i), R.id.title).equals("北京")) {
					tap(lv, i);
					break;
				}
		});
		assertEquals("北京", ((TextView) main.findViewById(R.id.tvWorkPlace)).getText().toString());
		choose(main, R.id.tvIndustryCategories, IndustryCategoriesActivity_.class, ind -> {
			waitFor(() -> list(ind, R.id.lvone).getAdapter() != null);
			tap(list(ind, R.id.lvone), 0); // 互联网/IT
			tap(list(ind, R.id.lvtwo), 0); // 软件开发
		});
		assertEquals("软件开发", ((TextView) main.findViewById(R.id.tvIndustryCategories)).getText().toString());
		click(main, R.id.jobType);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("全职", ((TextView) main.findViewById(R.id.jobType)).getText().toString());
		type(main, R.id.edSearch, "开发");

		click(main, R.id.searchResults);
		SearchPositionActivity_ s = Robolectric.buildActivity(SearchPositionActivity_.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The result screen loads in the background; its bar title reports the count once the two
		// results arrive.
		waitFor(() -> title(s).equals("搜索结果2条"));
		ListView lv = list(s, R.id.lv);
		assertEquals("Android开发工程师", text(row(lv, 0), R.id.jobname));
		assertEquals("8000-12000元", text(row(lv, 0), R.id.wage));
		assertEquals("公司规模100-499人", text(row(lv, 0), R.id.sizeV));
		// List items are the very JSONObjects of arrayJsonObjects, in the same order.
		assertEquals(s.arrayJsonObjects[1], lv.getItemAtPosition(1));
		tap(lv, 1);
		Intent details = shadowOf(s).getNextStartedActivity();
		assertEquals(PositionDetailsActivity_.class.getName(), details.getComponent().getClassName());
		// The tapped row's JSON travels to the details screen as the data string extra.
		assertTrue(details.getStringExtra("data").contains("Java开发工程师"));
	}

	/** The values of one key down the result list, after checking the first row shows the first item. */
	static List<Long> column(SearchPositionActivity_ s, String key) throws Exception {
		List<Long> v = new ArrayList<>();
		for (JSONObject j : s.arrayJsonObjects)
			v.add(j.getLong(key));
		// Checking row 0 ties the array order to the order the list shows, so the array is what
		// the headers are judged by.
		assertEquals(s.arrayJsonObjects[0].getString("title"), text(row(list(s, R.id.lv), 0), R.id.jobname));
		return v;
	}

	static void assertSorted(List<Long> v, boolean down) {
		for (int i = 1; i < v.size(); i++)
			assertTrue(v.toString(), down ? v.get(i - 1) >= v.get(i) : v.get(i - 1) <= v.get(i));
		// Also requires the first and last values to differ, so a list of equal values cannot pass
		// as sorted; an empty list fails at get(0). Example: [12000, 8000, 8000] passes
		// descending, while [5, 5] fails here.
		assertTrue(v.toString(), !v.get(0).equals(v.get(v.size() - 1)));
	}

	@Test
	public void fourSortHeadersReorderBothWays() throws Exception {
		MainPageActivity_ main = openMainPage("13522200012", "赵二");
		Intent search = new Intent(main, SearchPositionActivity_.class).putExtra("tvZhiYeLeiBie", "")
				.putExtra("tvWorkPlace", "").putExtra("edSearch", "").putExtra("jobType", "不限").putExtra("tvIndustryCategories", "");
		server().failCalls("searchJob");
		SearchPositionActivity_ failed = Robolectric.buildActivity(SearchPositionActivity_.class, search).setup().get();
		waitForFailureShown(failed);
		// A sort header tapped on a screen with no loaded results must not crash.
		click(failed, R.id.薪酬水平); // nothing to sort
		// Called with no names before the rebuild, after which the test expects the seven-result
		// search to succeed.
		server().failCalls();
		SearchPositionActivity_ s = Robolectric.buildActivity(SearchPositionActivity_.class, search).setup().get();
		waitFor(() -> title(s).equals("搜索结果7条"));
		// headers and keys are parallel arrays: index k pairs a header with the JSON field it
		// sorts by.
		int[] headers = {R.id.薪酬水平, R.id.发布时间, R.id.公司评分, R.id.公司规模};
		String[] keys = {"salary", "indate", "evaluation", "size"};
		for (int k = 0; k < 4; k++) {
			// The first tap on a header sorts descending and the second ascending.
			click(s, headers[k]);
			assertSorted(column(s, keys[k]), true);
			click(s, headers[k]);
			assertSorted(column(s, keys[k]), false);
		}
	}
}
