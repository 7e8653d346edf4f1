/*
 * Checks RuntimeInfo, each built on a new CAAgent for app "app" and store "store". The call number
 * chooses the session row. The uuid test shows loadUuid stores its first result in the row and
 * returns it on later calls. A row without a stored value takes the Android id when one is set,
 * and otherwise falls back to a 32-character hex digest. Network address and MAC come from the
 * Wi-Fi state: null and empty while offline. Message ids are fresh on every call.
 */
package com.cocos.analytics.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.cocos.analytics.CAAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class RuntimeInfoTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Each call builds a new agent, which also makes sure the row for that call number exists.
	 */
	private RuntimeInfo runtime(final String callNum) {
		return new RuntimeInfo(new CAAgent(context, "app", "store", callNum));
	}

	@Test
	public void uuidFallsBackToAStoredDigestThenPrefersTheStoredOne() {
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		String uuid = runtime("1").loadUuid(context);
		// With no Android id set, loadUuid gives 32 lowercase hex characters, which is 128 bits.
		assertTrue(uuid, uuid.matches("[0-9a-f]{32}"));

		// Once an Android id exists, call number 1 still returns its stored value, while call
		// number 2 has nothing stored and takes the Android id.
		Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
		assertEquals(uuid, runtime("1").loadUuid(context));
		assertEquals("android-id-1", runtime("2").loadUuid(context));
	}

	@Test
	public void networkAddressComesFromTheWifiIpOrIsNullOffline() throws Exception {
		ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Offline, the address is null and the MAC address is an empty string rather than null.
		assertNull(runtime("1").resolveNetworkAddress(context));
		assertEquals("", runtime("1").readMacAddress(context));

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		// The Wi-Fi address bytes 192, 168, 1, 20 are expected back in dotted-decimal form.
		shadowOf(wifiInfo).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 20}));
		shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
		assertEquals("192.168.1.20", runtime("1").resolveNetworkAddress(context));
	}

	@Test
	public void everyMessageIdIsNew() {
		RuntimeInfo runtime = runtime("1");
		String first = runtime.generateMsgId(context);
		assertTrue(first.matches("[0-9a-f]{32}"));
		// A second call on the same instance gives a different id, so each call generates a new
		// one rather than returning a stored id.
		assertNotEquals(first, runtime.generateMsgId(context));
	}
}
