/*
 * Shared helpers for the agent: hex MD5 and SHA-1 digests, permission and connectivity checks, and
 * the session lifecycle kept in the session row selected by app id, call number and store id.
 * savePauseTime records when the app paused, and isSessionExpired compares that time against the
 * clock. createSession stores a new session id together with a fresh save time. All times are
 * epoch seconds stored as strings.
 */
package com.cocos.analytics.device;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.internal.AnalyticsContentProvider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
	private CAAgent analytics;

	public Util(final CAAgent analytics) {
		this.analytics = analytics;
	}

	/**
	 * Returns 0 when there is no row or the value is empty. A non-numeric value throws
	 * NumberFormatException to the caller.
	 */
	private long readPauseTime(final Context context) {
		long pause = 0;
		Cursor cursor = context.getContentResolver().query(AnalyticsContentProvider.SessionTable.CONTENT_URI,
												 null,
												 "app_id =? "
												 + " AND call_number =? "
												 + " AND store_id =? ",
												 new String[]{analytics.getAppID(), analytics.getCallNum(), analytics.getStoreID()},
												 null);
		if (null != cursor) {
			if (cursor.moveToNext()) {
				String sessionPause = cursor.getString(cursor.getColumnIndex("pause_time"));
				if (!TextUtils.isEmpty(sessionPause)) {
					pause = Long.parseLong(sessionPause);
				}
			}
			cursor.close();
		}
		return pause;
	}

	/**
	 * Returns 32 lowercase hex digits and zero-pads bytes below 16, so 0x0A gives "0a". The input
	 * is encoded with the platform default charset. A failure is reported through sendError and
	 * yields "".
	 */
	public String md5(final String string) {
		try {
			MessageDigest messageDigest;

			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(string.getBytes());
			byte[] messageDigestMD5 = messageDigest.digest();
			StringBuilder stringBuffer = new StringBuilder();
			for (byte bytes : messageDigestMD5) {
				int bt = bytes & 0xff;
				if (bt < 16) {
					stringBuffer.append("0");
				}
				stringBuffer.append(Integer.toHexString(bt));
			}
			return stringBuffer.toString();
		} catch (Exception e) {
			analytics.sendError(e.getMessage());
		}
		return "";
	}

	/**
	 * Checks if internet is available
	 * <p/>
	 * Reports an error when the INTERNET or ACCESS_NETWORK_STATE permission is missing.
	 */
	public boolean isNetworkAvailable(final Context context) {
		// A missing context or permission is reported through sendError, but an unavailable
		// network is only logged at verbose level.
		if (null == context) {
			analytics.sendError("context is null");
			return false;
		}
		if (!hasPermission(context, Manifest.permission.INTERNET)) {
			analytics.sendError("android.permission.INTERNET permission should be added into AndroidManifest.xml.");
			return false;
		}
		ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		boolean hasPermission = hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
		if (hasPermission) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				return true;
			} else {
				analytics.getLog().verbose("Network is not available.");
				return false;
			}
		} else {
			analytics.sendError("android.permission.ACCESS_NETWORK_STATE permission should be added into AndroidManifest.xml.");
			return false;
		}
	}

	/**
	 * Package-private; a null context or an empty permission name gives false. The check runs
	 * against this app's own package.
	 */
	boolean hasPermission(final Context context, final String permission) {
		if (null == context || permission.equals("")) {
			analytics.getLog().verbose("Incorrect permission");
			return false;
		}
		PackageManager pm = context.getPackageManager();
		return pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns 40 lowercase hex digits, each byte zero-padded, or "" if SHA-1 is unavailable.
	 * DeviceInfo uppercases the result for the ccid.
	 */
	String sha1(final String str) {
		final String sha1Algo = "SHA-1"; // Provider algorithm
		MessageDigest md;
		try {
			md = MessageDigest.getInstance(sha1Algo);
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
		md.update(str.getBytes());
		byte[] digest = md.digest();
		StringBuilder sha1 = new StringBuilder();
		for (int i = 0; i < digest.length; i++) {
			final String hex = Integer.toHexString(digest[i] & 0xFF);
			if (hex.length() < 2) {
				sha1.append(0);
			}
			sha1.append(hex);
		}
		return sha1.toString();

	}

	/**
	 * Expired only when a pause time was recorded and more than 3600 seconds have passed: paused
	 * at t, now t + 3601 gives true and t + 3600 gives false. With no pause recorded, a session
	 * never expires.
	 */
	public boolean isSessionExpired(final Context ctx) {
		long now = System.currentTimeMillis() / 1000;
		long then = readPauseTime(ctx);
		return 0 != then && (now - then) > 60 * 60;
	}

	public String createSession(final Context context) {
		// Seeded only by the ccid and second-resolution time, so two sessions created in the same
		// second get the same id.
		String sessionId = md5(analytics.getDeviceInfo().getCcid(context) + analytics.getDeviceInfo().getCurrentTime());
		ContentValues values = new ContentValues();
		values.put("session_id", sessionId);
		context.getContentResolver().update(AnalyticsContentProvider.SessionTable.CONTENT_URI,
									values,
									"app_id =? "
									+ " AND call_number =? "
									+ " AND store_id =? ",
									new String[]{analytics.getAppID(), analytics.getCallNum(), analytics.getStoreID()});
		// Creating a session always refreshes the save time, right after the new id is written.
		saveSessionTime(context);
		return sessionId;
	}

	public void saveSessionTime(final Context context) {
		ContentValues values = new ContentValues();
		//当前时间转换为秒
		values.put("session_save_time", "" + System.currentTimeMillis() / 1000);
		context.getContentResolver().update(AnalyticsContentProvider.SessionTable.CONTENT_URI,
									values,
									"app_id =? "
									+ " AND call_number =? "
									+ " AND store_id =? ",
									new String[]{analytics.getAppID(), analytics.getCallNum(), analytics.getStoreID()});
	}

	/**
	 * Seconds since the epoch, read back by readPauseTime for the expiry check.
	 */
	public void savePauseTime(final Context context) {
		ContentValues values = new ContentValues();
		//当前时间转换为秒
		values.put("pause_time", "" + System.currentTimeMillis() / 1000);
		context.getContentResolver().update(AnalyticsContentProvider.SessionTable.CONTENT_URI,
									values,
									"app_id =? "
									+ " AND call_number =? "
									+ " AND store_id =? ",
									new String[]{analytics.getAppID(), analytics.getCallNum(), analytics.getStoreID()});
	}
}
