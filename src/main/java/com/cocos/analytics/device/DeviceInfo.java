/*
 * Gathers device and environment attributes for the analytics agent and derives the ccid, a device
 * identifier. getCcid first reads the ccid column of the session row matched by app id, call
 * number and store id through the content provider. If that column is empty, it hashes the build
 * digest, Android ID and Wi-Fi MAC with SHA-1 and writes the uppercased hash back to the same row.
 * Most getters cache their first non-empty result in fields, while the network, resolution,
 * language and time getters query the system on every call. Logging, permission checks and hashing
 * all go through the shared CAAgent.
 */
package com.cocos.analytics.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.internal.AnalyticsContentProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceInfo {
	private CAAgent analytics;
	/**
	 * Local variables that are reused.
	 */
	private String ccid = "";
	/**
	 * ccid, manufacturer and model stay "" until they are first read; when the device value itself
	 * is empty, it is recomputed on each call.
	 */
	private String manufacturer = "";
	private String model = "";
	/**
	 * null means not yet computed. androidId stays null, and is queried again, whenever the system
	 * returns null.
	 */
	private String buildFingerprint = null;
	private String androidId =  null;
	private String macAddress = null;

	public DeviceInfo(final CAAgent aanalytics) {
		this.analytics = aanalytics;
	}

	/**
	 * Maps a key to a cached device value for the ccid hash. "build" caches inside getBuildInfo,
	 * and the other keys cache here. Unknown keys log an error and yield "", which then hashes as
	 * an empty segment.
	 */
	private String resolveField(final Context context, final String fieldName) {
		switch (fieldName) {
		case "build":
			return getBuildInfo();
		case "androidid":
			if (androidId != null) {
				return androidId;
			}
			androidId = getAndroidId(context);
			return androidId;
		case "macaddress":
			if (macAddress != null) {
				return macAddress;
			}
			macAddress = readWifiMac(context);
			return macAddress;
		default:
			analytics.getLog().error("Requested string unknown " + fieldName);
			return "";
		}

	}

	/**
	 * Uppercases only the first character, so "samsung" becomes "Samsung"; null or empty input
	 * gives "".
	 */
	private String capitalize(final String str) {
		if ((str == null) || (str.length() == 0)) {
			return "";
		}
		char first = str.charAt(0);
		if (Character.isUpperCase(first)) {
			return str;
		}
		return Character.toUpperCase(first) + str.substring(1);
	}

	/**
	 * Builds a 20-character digest, computed once per instance: a '0', then the lengths of ten
	 * Build fields modulo 10, separated by '0'. For a BRAND of "google", length 6 adds the
	 * character with code 6, not the digit '6'. Changing this order or format changes every ccid
	 * computed afterwards.
	 */
	private String getBuildInfo() {

		if (buildFingerprint != null) {
			return buildFingerprint;
		}
		// Each length modulo 10 is appended as a raw char value, not as a digit
		StringBuilder builder = new StringBuilder();
		builder.append('0').append((char) (Build.BOARD.length() % 10)).append('0');
		builder.append((char) (Build.BRAND.length() % 10)).append('0');
		builder.append((char) (Build.CPU_ABI.length() % 10)).append('0');
		builder.append((char) (Build.DEVICE.length() % 10)).append('0');
		builder.append((char) (Build.MANUFACTURER.length() % 10)).append('0');
		builder.append((char) (Build.MODEL.length() % 10)).append('0');
		builder.append((char) (Build.PRODUCT.length() % 10)).append('0');
		builder.append((char) (Build.TAGS.length() % 10)).append('0');
		builder.append((char) (Build.TYPE.length() % 10)).append('0');
		builder.append((char) (Build.USER.length() % 10));
		buildFingerprint = builder.toString();
		return buildFingerprint;
	}

	/**
	 * Network type constants
	 */
	private final int networkUnknown = 0;
	/**
	 * Codes returned by getNetworkType: 0 for unknown or offline, 1 for Wi-Fi, 2 to 4 for mobile
	 * generations, and 5 for any other mobile subtype.
	 */
	private final int networkWifi = 1;
	private final int network2G = 2;
	private final int network3G = 3;
	private final int network4G = 4;
	private final int networkOther = 5;

	/**
	 * On older versions this reads the MAC of the current Wi-Fi connection. resolveField caches
	 * whatever comes back, including the "" returned on newer versions.
	 */
	private String readWifiMac(final Context context) {
		// Wifi MAC address is not accessible in Android 6 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return "";
		}
		WifiInfo info = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE))
		                .getConnectionInfo();
		return info.getMacAddress();
	}

	public String getLanguage() {
		String language = Locale.getDefault().getLanguage();
		analytics.getLog().info("Language : " + language);
		return language == null ? "" : language;
	}

	/**
	 * Queries the default display on every call and formats width and height in pixels, e.g.
	 * "1080*1920".
	 */
	public String getResolution(final Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		analytics.getLog().info("resolution : " + metrics.widthPixels + "*" + metrics.heightPixels);
		return metrics.widthPixels + "*" + metrics.heightPixels;
	}

	/**
	 * Checks in order: permission, connectivity service, an available active network, Wi-Fi, then
	 * mobile. A missing ACCESS_NETWORK_STATE permission is reported through sendError and returns
	 * 0. Wi-Fi that is connected or connecting wins even when another network is active.
	 */
	@SuppressLint("MissingPermission")
	public int getNetworkType(final Context context) {
		int resultNetwork = networkUnknown;
		if (!analytics.getUtil().hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
			analytics.sendError("android.permission.ACCESS_NETWORK_STATE permission should be added into AndroidManifest.xml.");
			return resultNetwork;
		}
		ConnectivityManager cm = (ConnectivityManager)context
		                         .getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return networkUnknown;
		}
		final NetworkInfo active = cm.getActiveNetworkInfo();
		if (active == null || !active.isAvailable()) {
			return resultNetwork;
		}
		final NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null) {
			final State s = wifi.getState();
			if (s != null && (s.equals(State.CONNECTED) || s.equals(
							  State.CONNECTING))) {
				resultNetwork = networkWifi;
				return resultNetwork;
			}
		}
		final NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobile != null) {
			final State s = mobile.getState();
			final String name = mobile.getSubtypeName();
			if (s != null && (s.equals(State.CONNECTED) || s.equals(
							  State.CONNECTING))) {
				// The subtype comes from the active network, while the name used in the default
				// branch comes from the mobile entry. LTE gives 4. A subtype not listed here gives
				// 3 only if the name is TD-SCDMA, WCDMA or CDMA2000, and 5 otherwise.
				int subType = active.getSubtype();
				switch (subType) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					resultNetwork = network2G;
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					resultNetwork = network3G;
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					resultNetwork = network4G;
					break;
				default:
					if (name.equalsIgnoreCase("TD-SCDMA") || name.equalsIgnoreCase("WCDMA") ||
						name.equalsIgnoreCase("CDMA2000")) {
						resultNetwork = network3G;
					} else {
						resultNetwork = networkOther;
					}
				}
			}
		}
		// Reached with 0 when neither Wi-Fi nor mobile is connected or connecting.
		return resultNetwork;
	}

	public String getOsVersion() {
		String version = Build.VERSION.RELEASE;
		analytics.getLog().info("OS Version : " + version);
		return version == null ? "" : version;
	}

	/**
	 * Local time at one-second resolution; Locale.US keeps the digits ASCII. The uuid, message id
	 * and session id hashes include this string, so values made within the same second share it.
	 */
	public String getCurrentTime() {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			return formatter.format(new Date());
		} catch (Exception e) {
			return "";
		}

	}

	/**
	 * ccid stays "" after a failure, so the next call retries the lookup. Only the first matching
	 * row is read.
	 */
	public String getCcid(final Context context) {
		if (ccid.equals("")) {
			try {
				String storedCcid = null;
				Cursor cursor = context.getContentResolver().query(AnalyticsContentProvider.SessionTable.CONTENT_URI,
														 null,
														 "app_id =? "
														 + " AND call_number =? "
														 + " AND store_id =? ",
														 new String[]{analytics.getAppID(), analytics.getCallNum(), analytics.getStoreID()},
														 null);
				if (null != cursor) {
					if (cursor.moveToNext()) {
						storedCcid = cursor.getString(cursor.getColumnIndex("ccid"));
					}
					cursor.close();
				}
				if (!TextUtils.isEmpty(storedCcid)) {
					ccid = storedCcid;
				} else {
					// SHA-1 gives 40 hex digits, uppercased here. An Android ID or MAC that
					// changes between runs yields a different ccid unless one is already stored.
					ccid = analytics.getUtil().sha1(
							   resolveField(context, "build") + "-" +
							   resolveField(context, "androidid") +
							   "-" +
							   resolveField(context, "macaddress")).toUpperCase();
					ContentValues values = new ContentValues();
					values.put("ccid", ccid);
					context.getContentResolver().update(AnalyticsContentProvider.SessionTable.CONTENT_URI,
												 values,
												 "app_id =? "
												 + " AND call_number =? "
												 + " AND store_id =? ",
												 new String[]{analytics.getAppID(), analytics.getCallNum(), analytics.getStoreID()});
				}

			} catch (Exception e) {
				// If the write fails after hashing, ccid is already set for this instance even
				// though it was not stored.
				analytics.getLog().logException(e);
			}
		}
		return ccid;
	}

	/**
	 * Cached after the first non-empty result; the capitalized value is trimmed.
	 */
	public String getManufacturer() {
		if (manufacturer.equals("")) {
			manufacturer = capitalize(Build.MANUFACTURER != null ? Build.MANUFACTURER : "").trim();
		}
		return manufacturer;
	}

	/**
	 * Not cached here; resolveField caches it. This may return null, which the ccid string
	 * concatenation turns into "null".
	 */
	public String getAndroidId(final Context context) {
		return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getModel() {
		if (model.equals("")) {
			model = capitalize(Build.MODEL != null ? Build.MODEL : "").trim();
		}
		return model;
	}

	/**
	 * Returns the IMEI only when READ_PHONE_STATE is granted. Otherwise, or on a null IMEI or any
	 * exception, it returns "", and exceptions are logged.
	 */
	@SuppressLint("MissingPermission")
	public String getDeviceId(final Context context) {
		//IMEI
		String deviceId = "";
		try {
			if (analytics.getUtil().hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
				TelephonyManager telephonyManager = (TelephonyManager)context
				                                    .getSystemService(Context.TELEPHONY_SERVICE);
				String imei = telephonyManager.getDeviceId();
				if (imei != null) {
					deviceId = imei;
				}
			}
		} catch (Exception e) {
			analytics.getLog().logException(e);
		}
		return deviceId;
	}

}
