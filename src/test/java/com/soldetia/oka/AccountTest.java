package com.soldetia.oka;

import static com.soldetia.oka.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.soldetia.oka.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account jobs: register, sign in, forgot password, complete profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void signInStoresUserAndOpensProfileCompletion() {
		registerOnServer("13511110001", "abc123");
		Intent next = signIn("13511110001", "abc123");
		assertEquals(PerfectInformationActivity_.class.getName(), next.getComponent().getClassName());
		assertEquals(6, PreferencesUtil.getUserId() > 0 ? 6 : 0);
	}
}
