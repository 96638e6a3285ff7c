/*
 * Robolectric tests that walk the job search, job details, favourites and job-grab screens against
 * the test server started by AppTestSupport. details() builds the search screen from the extras
 * its form would send. It waits for the result list, taps the first row and builds the details
 * screen from the intent that tap started. grabScreen() goes one step further, to the grab screen.
 * The grab test depends on its own order: Android is grabbed with a voice note, Java without one,
 * and Android again. The grab list then has to show exactly the first two grabs.
 */
package com.soldetia.oka;

import static com.soldetia.oka.AppTestSupport.*;
import static com.soldetia.oka.MainPageTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.Recorder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** Position details, favourites from it, grabbing a job, the grab list. */
@RunWith(RobolectricTestRunner.class)
public class PositionAndGrabTest {

	/** Searches Beijing for the keyword and opens the first result's details. */
	static PositionDetailsActivity_ details(MainPageActivity_ main, String keyword) {
		// Only the city and the keyword carry values; the category filters are empty and the job
		// type is 不限.
		Intent search = new Intent(main, SearchPositionActivity_.class).putExtra("tvZhiYeLeiBie", "").putExtra("tvWorkPlace", "北京")
				.putExtra("edSearch", keyword).putExtra("jobType", "不限").putExtra("tvIndustryCategories", "");
		SearchPositionActivity_ s = Robolectric.buildActivity(SearchPositionActivity_.class, search).setup().get();
		// The list fills asynchronously, so tapping before an adapter exists would hit an empty
		// list.
		waitFor(() -> list(s, R.id.lv).getAdapter() != null);
		tap(list(s, R.id.lv), 0);
		// The details screen is built from the intent the tap started, so it gets the same extras
		// a real tap passes.
		return Robolectric.buildActivity(PositionDetailsActivity_.class, shadowOf(s).getNextStartedActivity()).setup().get();
	}

	@Test
	public void detailsShowJobCompanyOtherJobsAndStoreFavourites() {
		MainPageActivity_ main = openMainPage("13522200021", "钱一");
		PositionDetailsActivity_ d = details(main, "Android");
		assertEquals("Android开发工程师", shown(d, R.id.jobname));
		assertEquals("星河软件科技有限公司", shown(d, R.id.companyname));
		assertEquals("8000-12000元", shown(d, R.id.wage));
		assertEquals("1-3年", shown(d, R.id.workExp));
		assertEquals("全职", shown(d, R.id.tvJobtype));
		// Unlike the job fields read just above, the company fields come from a later load, so the
		// test waits for them first.
		waitFor(() -> shown(d, R.id.companyDetailsName).equals("星河软件科技有限公司"));
		assertEquals("100-499人", shown(d, R.id.companyDetailsSize));
		assertEquals("招聘热线 : 010-62886666", shown(d, R.id.conpanyDetailstel));
		ListView others = list(d, R.id.lv);
		waitFor(() -> others.getAdapter() != null);
		// Row 1 of the other jobs is the Java position, and tapping it must start a screen whose
		// "data" extra names that job.
		assertEquals(3, others.getAdapter().getCount());
		assertEquals("Java开发工程师", text(row(others, 1), R.id.jobname));
		tap(others, 1);
		assertTrue(shadowOf(d).getNextStartedActivity().getStringExtra("data").contains("Java开发工程师"));

		// The same menu button saves the position, and after goCompanyDetails it saves the
		// company; a second press in either case reports the duplicate instead of saving again.
		click(d, R.id.menu);
		waitForToast("收藏职位成功");
		click(d, R.id.menu);
		waitForToast("您已经收藏过该职位");
		click(d, R.id.goCompanyDetails);
		click(d, R.id.menu);
		waitForToast("收藏企业成功");
		click(d, R.id.menu);
		waitForToast("您已经收藏过该企业");
		// The server's favourites list confirms the job was stored, not only announced by a toast.
		assertTrue(post("getFavJobList.do", "userId=" + PreferencesUtil.getUserId()).contains("Android开发工程师"));
	}

	static void touch(View v, int action) {
		// The event's down time and event time are both "now", at point 0,0. Dispatching it
		// straight to the view reaches the press-and-hold voice button's touch handling.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, 0, 0);
		v.dispatchTouchEvent(e);
		idle();
	}

	static RobPositionActivity_ grabScreen(MainPageActivity_ main, String keyword) {
		PositionDetailsActivity_ d = details(main, keyword);
		click(d, R.id.goRecord);
		return Robolectric.buildActivity(RobPositionActivity_.class, shadowOf(d).getNextStartedActivity()).setup().get();
	}

	@Test
	public void grabWithAndWithoutVoiceThenGrabList() throws Exception {
		MainPageActivity_ main = openMainPage("13522200022", "钱二");
		RobPositionActivity_ r = grabScreen(main, "Android");
		View voice = r.findViewById(R.id.voiceV);
		touch(voice, MotionEvent.ACTION_DOWN);
		// The voice file is written at the recorder's path while the button is held. This way a
		// note exists when the press ends.
		Files.write(new File(Recorder.SDPATH, "okVoice.amr").toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		// Compare the second grab, where releasing at once is rejected with 时间太短.
		Thread.sleep(1100); // held for over a second
		touch(voice, MotionEvent.ACTION_UP);
		// Only a press long enough to keep the note reveals the 试听 button.
		assertEquals(View.VISIBLE, r.findViewById(R.id.playVoiceV).getVisibility());
		click(r, R.id.playVoiceV); // a note the player cannot open leaves 试听 to try again
		click(r, R.id.playVoiceV);
		// 试听 plays the note, and plays it again once it has finished
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(r.voicePath), new MediaInfo(500, 0));
		click(r, R.id.playVoiceV);
		assertTrue(r.mPlayer.isPlaying());
		// Advancing the main looper one second passes the 500 ms duration registered above, so
		// playback completes and isPlaying turns false.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(r.mPlayer.isPlaying());
		click(r, R.id.playVoiceV);
		assertTrue(r.mPlayer.isPlaying());
		click(r, R.id.send);
		waitForToast("抢职位成功!");
		assertTrue(r.isFinishing());

		// The Java grab has no note: the too-short press keeps none, yet sending still succeeds
		// and closes the screen.
		RobPositionActivity_ r2 = grabScreen(main, "Java");
		View voice2 = r2.findViewById(R.id.voiceV);
		touch(voice2, MotionEvent.ACTION_DOWN);
		touch(voice2, MotionEvent.ACTION_UP);
		waitForToast("时间太短，请按住说话");
		click(r2, R.id.send);
		waitFor(r2::isFinishing);
		// Grabbing Android a second time is refused as a duplicate.
		RobPositionActivity_ r3 = grabScreen(main, "Android");
		click(r3, R.id.send);
		waitForToast("您已经抢过这个职位了");

		click(main, R.id.goMyRobList);
		MyRobListActivity_ list = Robolectric.buildActivity(MyRobListActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView lv = list(list, R.id.lv);
		waitFor(() -> lv.getAdapter() != null);
		// The refused third grab adds nothing, so there are two rows, newest first. Each row's
		// voice button shows only for the grab that sent a note.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Java开发工程师", text(row(lv, 0), R.id.jobname));
		assertEquals(View.INVISIBLE, row(lv, 0).findViewById(R.id.voiceV).getVisibility());
		assertEquals("Android开发工程师", text(row(lv, 1), R.id.jobname));
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.voiceV).getVisibility());
		// a voice the server cannot give is not started; ASSERT fails any call the player's state forbids
		System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "ASSERT");
		try {
			View play = row(lv, 1).findViewById(R.id.voiceV);
			play.performClick();
			// A null tag shows that no playback was attached to the row's button.
			assertNull(play.getTag());
		} finally {
			// Clearing the property in finally keeps later tests from running the player in ASSERT
			// mode.
			System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
		}
		// Failing getJobDetails makes the tap show a failure. failCalls() with no names precedes
		// the retry that succeeds.
		server().failCalls("getJobDetails");
		tap(lv, 1);
		waitForFailureShown(list);
		server().failCalls();
		tap(lv, 1);
		Intent again = waitForStarted(list);
		PositionDetailsActivity_ d = Robolectric.buildActivity(PositionDetailsActivity_.class, again).setup().get();
		assertEquals("Android开发工程师", shown(d, R.id.jobname));
		// Opened from the grab list, the details screen hides goRecord.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.goRecord).getVisibility());
	}
}
