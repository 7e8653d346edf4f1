/*
 * Checks DeviceInfo through a fresh CAAgent in each test. The ccid test shows the value is derived
 * once per app, store and call-number row, then read back rather than recomputed. Device facts
 * come from Robolectric's ShadowBuild and shadow system services. The permission tests remove a
 * manifest permission through Permissions.revoke and expect an empty value or 0 rather than an
 * exception. Network type is a small code: 0 for none, 1 for Wi-Fi, and 2 to 4 for mobile
 * generations.
 */
package com.cocos.analytics.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.cocos.analytics.CAAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	/**
	 * Robolectric gives each test a new application, so stored rows and revoked permissions do not
	 * carry over between tests.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void ccidIsDerivedOnceAndReadBackForTheSameApp() {
		String ccid = new CAAgent(context, "app", "store", "1").getDeviceInfo().getCcid(context);
		// The ccid is 40 uppercase hex characters, which is 160 bits.
		assertTrue(ccid, ccid.matches("[0-9A-F]{40}"));
		// The model changes after the first derivation, yet a second agent for the same row
		// returns the same ccid, so the stored value wins. Call number 2 has its own row and gets
		// a different ccid.
		ShadowBuild.setModel("Other");
		assertEquals(ccid, new CAAgent(context, "app", "store", "1").getDeviceInfo().getCcid(context));
		assertNotEquals(ccid, new CAAgent(context, "app", "store", "2").getDeviceInfo().getCcid(context));
	}

	@Test
	public void deviceFactsAreReadAndCapitalised() {
		ShadowBuild.setManufacturer("acme");
		ShadowBuild.setModel("phone x");
		ShadowBuild.setVersionRelease("15");
		DeviceInfo info = new CAAgent(context, "app", "store", "1").getDeviceInfo();
		// Only the first letter is upper-cased: "phone x" becomes "Phone x", and the rest is
		// unchanged.
		assertEquals("Acme", info.getManufacturer());
		assertEquals("Phone x", info.getModel());
		assertEquals("15", info.getOsVersion());
		assertEquals(java.util.Locale.getDefault().getLanguage(), info.getLanguage());
		// The resolution is two numbers joined by an asterisk. The current time has the form
		// yyyy-MM-dd HH:mm:ss.
		assertTrue(info.getResolution(context).matches("\\d+\\*\\d+"));
		assertTrue(info.getCurrentTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void imeiNeedsReadPhoneState() {
		TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setDeviceId("358240051111110");
		DeviceInfo info = new CAAgent(context, "app", "store", "1").getDeviceInfo();
		assertEquals("358240051111110", info.getDeviceId(context));
		// Once READ_PHONE_STATE is no longer requested, the same DeviceInfo returns an empty
		// string instead of the IMEI.
		Permissions.revoke(context, Manifest.permission.READ_PHONE_STATE);
		assertEquals("", info.getDeviceId(context));
	}

	@Test
	public void networkTypeFollowsWifiAndMobileSubtype() {
		ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
		DeviceInfo info = new CAAgent(context, "app", "store", "1").getDeviceInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network the code is 0.
		assertEquals(0, info.getNetworkType(context));

		// On mobile the code follows the subtype: LTE gives 4, EDGE 2 and HSPA 3. The same
		// NetworkInfo object is changed between calls, so each call reads the subtype again.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(mobile);
		assertEquals(4, info.getNetworkType(context));
		shadowOf(mobile).setSubType(TelephonyManager.NETWORK_TYPE_EDGE);
		assertEquals(2, info.getNetworkType(context));
		shadowOf(mobile).setSubType(TelephonyManager.NETWORK_TYPE_HSPA);
		assertEquals(3, info.getNetworkType(context));

		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Wi-Fi is only registered, while mobile stays the active network, yet the result becomes
		// 1. A connected Wi-Fi entry therefore takes precedence.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		assertEquals(1, info.getNetworkType(context));
	}

	@Test
	public void networkTypeWithoutAccessNetworkStateReportsAnError() {
		// Without ACCESS_NETWORK_STATE the method returns 0 and logs an error under the
		// CocosAnalytics tag instead of throwing.
		Permissions.revoke(context, Manifest.permission.ACCESS_NETWORK_STATE);
		assertEquals(0, new CAAgent(context, "app", "store", "1").getDeviceInfo().getNetworkType(context));
		assertTrue(ShadowLog.getLogsForTag("CocosAnalytics").stream()
				.anyMatch(log -> log.msg.contains("ACCESS_NETWORK_STATE permission should be added")));
	}
}
