/*
 * Checks Util, AesCrypto and Logger through one CAAgent per test. The agent field creates the
 * session row, and column() then reads that row directly through the content provider, so tests
 * can see what Util stored. The session test shows the expiry rule: a session with no pause time
 * is live, and one paused over an hour ago, measured in seconds, is expired. lastError reads
 * Robolectric's captured log for the CocosAnalytics tag, whose messages carry a "==> " prefix. The
 * network test revokes permissions in order, so its assertions depend on that sequence.
 */
package com.cocos.analytics.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.util.Log;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.internal.AnalyticsContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	/**
	 * Uses the same key columns and argument order as CAAgent, so it selects exactly the agent's
	 * row.
	 */
	private static final String ROW = "app_id =? AND call_number =? AND store_id =?";
	private static final String[] ROW_ARGS = {"app", "1", "store"};

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new instance per test, so the row exists before each test method runs.
	 */
	private final CAAgent agent = new CAAgent(context, "app", "store", "1");

	private String column(final String name) {
		try (Cursor cursor = context.getContentResolver().query(AnalyticsContentProvider.SessionTable.CONTENT_URI,
				null, ROW, ROW_ARGS, null)) {
			// The agent field guarantees the row, so the first row is read without checking
			// moveToNext.
			cursor.moveToNext();
			return cursor.getString(cursor.getColumnIndex(name));
		}
	}

	/**
	 * Returns the most recent ERROR-level message. It throws if none has been logged yet.
	 */
	private String lastError() {
		List<String> errors = ShadowLog.getLogsForTag("CocosAnalytics").stream()
				.filter(log -> log.type == Log.ERROR).map(log -> log.msg).collect(Collectors.toList());
		return errors.get(errors.size() - 1);
	}

	@Test
	public void sessionIsStoredAndExpiresAnHourAfterItsPause() {
		Util util = agent.getUtil();
		// Seconds, not milliseconds, to match session_save_time.
		long before = System.currentTimeMillis() / 1000;
		String session = util.createSession(context);
		assertTrue(session.matches("[0-9a-f]{32}"));
		assertEquals(session, column("session_id"));
		assertTrue(Long.parseLong(column("session_save_time")) >= before);
		// With no pause time stored, the session is not expired.
		assertFalse("no pause stored", util.isSessionExpired(context));

		util.savePauseTime(context);
		assertFalse("fresh pause", util.isSessionExpired(context));

		ContentValues values = new ContentValues();
		// Sets the pause to 3605 seconds ago, just past one hour. If now is 10000, the stored
		// pause is 6395.
		values.put("pause_time", "" + (System.currentTimeMillis() / 1000 - 60 * 60 - 5));
		context.getContentResolver().update(AnalyticsContentProvider.SessionTable.CONTENT_URI, values, ROW, ROW_ARGS);
		assertTrue("pause over an hour old", util.isSessionExpired(context));
	}

	@Test
	public void networkIsAvailableOnlyWithContextPermissionsAndAnActiveNetwork() {
		Util util = agent.getUtil();
		// Robolectric's default connectivity has an active network, so this holds with no setup.
		assertTrue(util.isNetworkAvailable(context));
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(util.isNetworkAvailable(context));

		// A null context gives false and logs exactly "==> context is null".
		assertFalse(util.isNetworkAvailable(null));
		assertEquals("==> context is null", lastError());
		// Revocations accumulate within the test. With only ACCESS_NETWORK_STATE gone the error
		// names it, and with both gone the last error names INTERNET.
		Permissions.revoke(context, Manifest.permission.ACCESS_NETWORK_STATE);
		assertFalse(util.isNetworkAvailable(context));
		assertTrue(lastError().contains("ACCESS_NETWORK_STATE"));
		Permissions.revoke(context, Manifest.permission.INTERNET);
		assertFalse(util.isNetworkAvailable(context));
		assertTrue(lastError().contains("INTERNET"));
	}

	@Test
	public void digestsAreLowerCaseHex() {
		// Known digests of "abc" pin lowercase hex with every byte as two digits. For example, the
		// MD5's second byte is written "01", not "1".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", agent.getUtil().md5("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", agent.getUtil().sha1("abc"));
	}

	@Test
	public void encryptionIsZeroPaddedAesCbcInUrlSafeBase64() throws Exception {
		String encrypted = AesCrypto.encrypt("hello");
		// URL-safe Base64 uses '-' and '_' in place of '+' and '/'.
		assertFalse(encrypted, encrypted.contains("+") || encrypted.contains("/"));
		byte[] cipherText = Base64.decode(encrypted, Base64.URL_SAFE);
		// The five bytes of "hello" are zero-padded to one 16-byte AES block, so the cipher text
		// is exactly 16 bytes.
		assertEquals(16, cipherText.length);
		// Decrypts with NoPadding using the fixed key and IV, and expects "hello" followed by 11
		// zero bytes.
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec("5b8cf5b593634671".getBytes(StandardCharsets.UTF_8)));
		byte[] expected = Arrays.copyOf("hello".getBytes(StandardCharsets.UTF_8), 16);
		assertArrayEquals(expected, cipher.doFinal(cipherText));
	}

	@Test
	public void loggerDropsChattyLevelsWhileDisabledButAlwaysReportsErrors() {
		Logger log = agent.getLog();
		// While disabled, verbose, debug and info are dropped, but warn, error and exceptions are
		// still logged, in call order.
		log.setEnabled(false);
		// Clears the log after the agent was built, so only this test's three messages are
		// counted.
		ShadowLog.clear();
		log.verbose("v");
		log.debug("d");
		log.info("i");
		log.warn("w");
		agent.sendError("e");
		log.logException(new IllegalStateException("x"));
		List<String> logged = ShadowLog.getLogsForTag("CocosAnalytics").stream()
				.map(item -> item.msg).collect(Collectors.toList());
		assertEquals(3, logged.size());
		assertEquals("==> w", logged.get(0));
		assertEquals("==> e", logged.get(1));
		assertTrue(logged.get(2).contains("IllegalStateException: x"));

		log.setEnabled(true);
		log.debug("d");
		assertTrue(ShadowLog.getLogsForTag("CocosAnalytics").stream().anyMatch(item -> item.msg.equals("==> d")));
	}
}
