/*
 * Runs the analytics library end to end. It builds a CAAgent from system properties, with defaults
 * for each, then prints each value DeviceInfo, RuntimeInfo, Util and AesCrypto derive. The agent
 * must be built first: its constructor creates the session row that the ccid, uuid and session
 * calls read and update. createSession runs before isSessionExpired, so the expiry check sees a
 * freshly stored session.
 */
package com.cocos.analytics;

import android.content.Context;

import com.cocos.analytics.device.AesCrypto;
import com.cocos.analytics.device.DeviceInfo;
import com.cocos.analytics.device.RuntimeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the analytics library under Robolectric; see README for the command and its -D settings. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {
	@Test
	public void run() {
		Context context = RuntimeEnvironment.getApplication();
		CAAgent agent = new CAAgent(context, System.getProperty("appId", "app-1"),
				System.getProperty("storeId", "store-1"), System.getProperty("callNum", "1"));
		DeviceInfo device = agent.getDeviceInfo();
		RuntimeInfo runtime = new RuntimeInfo(agent);

		System.out.println("ccid: " + device.getCcid(context));
		System.out.println("uuid: " + runtime.loadUuid(context));
		System.out.println("model: " + device.getModel());
		System.out.println("os version: " + device.getOsVersion());
		System.out.println("resolution: " + device.getResolution(context));
		System.out.println("network type: " + device.getNetworkType(context));
		System.out.println("session id: " + agent.getUtil().createSession(context));
		// No pause time has been stored yet at this point, and UtilTest expects false in that
		// case.
		System.out.println("session expired: " + agent.getUtil().isSessionExpired(context));
		System.out.println("msg id: " + runtime.generateMsgId(context));
		// trim strips any surrounding whitespace from the encoded text before it is printed.
		System.out.println("encrypted: " + AesCrypto.encrypt(System.getProperty("text", "hello")).trim());
	}
}
