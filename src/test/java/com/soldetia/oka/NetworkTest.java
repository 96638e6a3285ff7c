/*
 * Checks that a password change pressed while the shadow ConnectivityManager reports no active
 * network shows the no-network toast and leaves the server's password as it was. After the network
 * is restored, the same button press succeeds. network() swaps the active network and sends the
 * connectivity broadcast, and canSignIn() asks the server directly which password works.
 */
package com.soldetia.oka;

import static com.soldetia.oka.AppTestSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** While the device is offline no request leaves the app; back online the same action goes through. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	/** Sets the device's active network (null = offline) and sends the connectivity broadcast, as the system does. */
	static void network(NetworkInfo active) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(active);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	static boolean canSignIn(String pwd) {
		// A response containing the quoted ok code means the password was accepted.
		return post("userLogin.do", "account=13544400051&pwd=" + pwd + "&imei=x&platform=android").contains("\"ok\"");
	}

	@Test
	public void offlineRequestsAreRefusedAndGoThroughOnceOnline() throws Exception {
		registerOnServer("13544400051", "abc123");
		signIn("13544400051", "abc123");
		NetworkInfo wifi = ((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		ChangePwdActivity_ cp = Robolectric.buildActivity(ChangePwdActivity_.class).setup().get();
		type(cp, R.id.oldPwd, "abc123");
		type(cp, R.id.newPwd, "xyz789");
		type(cp, R.id.repeatPwd, "xyz789");

		network(null);
		click(cp, R.id.ok);
		assertTrue(ShadowToast.showedToast("当前无网络，请检查"));
		// Gives any background request time to finish, and its posted work a chance to run, before
		// checking that no success toast appeared.
		Thread.sleep(300);
		idle();
		assertFalse(ShadowToast.showedToast("修改成功"));
		assertTrue(canSignIn("abc123"));

		network(wifi);
		click(cp, R.id.ok);
		waitForToast("修改成功");
		assertTrue(cp.isFinishing());
		assertTrue(canSignIn("xyz789"));
	}
}
