/*
 * Drives a fresh install through its first launch. The launcher intent opens MainActivity_, which
 * hands off to the welcome pager and finishes. The pager's start button appears on page index 2
 * and opens MainActivity_ again as the login screen. A repeat launch with the same intent then
 * stays put. All of this runs in one method because the last launch depends on the state the
 * welcome pass leaves behind.
 */
package com.soldetia.oka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new user is sent from the launcher to the welcome pager, whose start button opens login. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	@Test
	public void newUserSeesWelcomePagerThenLogin() {
		// Fails early if Robolectric did not create the generated MyApplication_ as the
		// application.
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication_);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.soldetia.oka");
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, launch).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WelcomeActivity_.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());

		WelcomeActivity_ welcome = Robolectric.buildActivity(WelcomeActivity_.class, next).setup().get();
		View startBtn = welcome.findViewById(R.id.startBtn);
		// The start button stays hidden until the pager reaches index 2, the third page.
		assertFalse(startBtn.getVisibility() == View.VISIBLE);
		((ViewPager) welcome.findViewById(R.id.vp)).setCurrentItem(2);
		assertEquals(View.VISIBLE, startBtn.getVisibility());
		startBtn.performClick();
		Intent toLogin = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity_.class.getName(), toLogin.getComponent().getClassName());

		MainActivity_ login = Robolectric.buildActivity(MainActivity_.class, toLogin).setup().get();
		assertEquals("O卡客户端", ((TextView) login.findViewById(R.id.barTitle)).getText().toString());
		assertFalse(login.isFinishing());
		// a second launch goes straight to login
		MainActivity_ again = Robolectric.buildActivity(MainActivity_.class, launch).setup().get();
		// Null means this launch started nothing, unlike the first launch at the top.
		assertEquals(null, shadowOf(again).getNextStartedActivity());
		assertFalse(again.isFinishing());
	}
}
