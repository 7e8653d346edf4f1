/*
 * Holds runtime values that the agent sets and reads back: app key, channel, subscriber id, IP and
 * network addresses, user id, SSID, locale and message id. It also resolves other values from the
 * system. loadUuid and generateMsgId read or write the session row matched by app id, call number
 * and store id through the content provider. Both seed their hashes with the ccid and current time
 * from DeviceInfo. The resolve and read methods only return values; the setters store them.
 */
package com.cocos.analytics.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.internal.AnalyticsContentProvider;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class RuntimeInfo {
	private CAAgent analytics;
	private String versionName = "";
	private int status = -1;
	private String appKey = "";
	private String channel = "";
	private String subscriberId = "";
	private String ipAddress = "";
	private String networkAddress = "";
	private String networkName = "";
	private String userId = "";
	/**
	 * null until loadUuid sets it; TextUtils.isEmpty treats null and "" alike.
	 */
	private String uuid;
	private String ssid = "";
	private String locale = "";

	private String msgId = "";
	/**
	 * Incremented by each generateMsgId call, so ids built from the same time and random seed
	 * still get different input.
	 */
	private long msgCounter = 0;

	public RuntimeInfo(final CAAgent aanalytics) {
		this.analytics = aanalytics;
	}

	private String intToIp(final int i) {

		return (i & 0xFF) + "." +
				((i >> 8) & 0xFF) + "." +
				((i >> 16) & 0xFF) + "." +
				(i >> 24 & 0xFF);
	}

	/**
	 * 获取局域网ip
	 */
	private String getLocalIp() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
						return ip.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// ignore
		}
		return "0.0.0.0";
	}

	public String getAppKey() {
		return appKey;
	}

	public String getPackageName(final Context context) {
		return context.getPackageName();
	}

	public void setAppKey(final String aappKey) {
		this.appKey = aappKey;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	/**
	 * Tries, in order: the cached value, the uuid column of the session row, ANDROID_ID, the MAC
	 * from readMacAddress, and finally an MD5 of ccid, time and a random number. Only the last is
	 * written back to the row, so the others are re-derived in each new instance.
	 */
	public String loadUuid(final Context context) {
		if (!TextUtils.isEmpty(uuid)) {
			return uuid;
		}
		Cursor cursor = context.getContentResolver().query(AnalyticsContentProvider.SessionTable.CONTENT_URI,
												 null,
												 "app_id =? "
												 + " AND call_number =? "
												 + " AND store_id =? ",
												 new String[]{analytics.getAppID(), analytics.getCallNum(), analytics.getStoreID()},
												 null);
		if (null != cursor) {
			if (cursor.moveToNext()) {
				uuid = cursor.getString(cursor.getColumnIndex("uuid"));
			}
			cursor.close();
		}
		if (!TextUtils.isEmpty(uuid)) {
			return uuid;
		}
		uuid = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(uuid)) {
			return uuid;
		}
		uuid = readMacAddress(context);
		if (!TextUtils.isEmpty(uuid)) {
			return uuid;
		}
		uuid = analytics.getUtil().md5(analytics.getDeviceInfo().getCcid(context) + analytics.getDeviceInfo().getCurrentTime() + Math.random());
		ContentValues values = new ContentValues();
		values.put("uuid", uuid);
		context.getContentResolver().update(AnalyticsContentProvider.SessionTable.CONTENT_URI,
									values,
									"app_id =? "
									+ " AND call_number =? "
									+ " AND store_id =? ",
									new String[]{analytics.getAppID(), analytics.getCallNum(), analytics.getStoreID()});

		return uuid;
	}

	public void setIpAddress(final String aipAddress) {
		this.ipAddress = aipAddress;
	}

	public String getChannel() {
		return channel;
	}

	/**
	 * Cached once it has been set to a non-empty value.
	 */
	public String getVersionName(final Context context) {
		if (versionName.equals("")) {
			try {
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				if (null != info) {
					versionName = info.versionName;
				}
			} catch (Exception e) {
				analytics.getLog().logException(e);
			}
		}
		return versionName;
	}

	public void setChannel(final String achannel) {
		this.channel = achannel;
	}

	public String getSubscriberId() {
		return subscriberId;
	}

	/**
	 * Returns the IMSI only when READ_PHONE_STATE is granted; runtime exceptions give "". The
	 * result is not stored: the local variable hides the field, which only setSubscriberId
	 * changes.
	 */
	@SuppressLint("MissingPermission")
	public String readSubscriberId(final Context context) {
		String subscriberId = "";
		try {
			if (analytics.getUtil().hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
				TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String id = manager.getSubscriberId();
				if (id != null) {
					subscriberId = id;
				}
			}
		} catch (RuntimeException e) {
			// Ignore
		}
		return subscriberId;
	}

	public void setSubscriberId(final String asubscriberId) {
		this.subscriberId = asubscriberId;
	}

	public String getNetworkAddress() {
		return networkAddress;
	}

	/**
	 * Picks the address source by active network type: the first non-loopback IPv4 for mobile, the
	 * WifiInfo address for Wi-Fi, and getLocalIp for Ethernet. Returns null when not connected,
	 * for other network types, or when mobile enumeration fails or finds nothing.
	 */
	public String resolveNetworkAddress(final Context context) {
		ConnectivityManager con =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = con.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				try {
					Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
					while (en.hasMoreElements()) {
						NetworkInterface nif = en.nextElement();
						Enumeration<InetAddress> inet = nif.getInetAddresses();
						while (inet.hasMoreElements()) {
							InetAddress ip = inet.nextElement();
							if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
								return ip.getHostAddress();
							}
						}
					}
				} catch (SocketException ex) {
					ex.printStackTrace();
				}
			} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifiManager =
						(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				return intToIp(wifiInfo.getIpAddress());
			} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
				return getLocalIp();
			}
		}
		return null;
	}

	public void setNetworkAddress(final String anetworkAddress) {
		this.networkAddress = anetworkAddress;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Maps the current network address back to its interface and formats the hardware address as
	 * uppercase hex pairs joined by colons, so bytes 0x0A and 0xBC give "0A:BC". Any exception,
	 * such as no interface matching the address, yields "".
	 */
	public String readMacAddress(final Context context) {

		String address = "";
		try {
			// A null from resolveNetworkAddress makes getByName return the loopback address.
			InetAddress inetAddress = InetAddress.getByName(resolveNetworkAddress(context));
			NetworkInterface nwi = NetworkInterface.getByInetAddress(inetAddress);

			byte[] mac = nwi.getHardwareAddress();
			if (mac == null)
				return "";
			StringBuilder sb = new StringBuilder();
			for (byte b : mac) {
				sb.append(String.format("%02X:", b));
			}
			// Drops the trailing colon; an empty hardware array leaves "".
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			address = sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return address;
	}

	public void setUserId(final String auserId) {
		this.userId = auserId;
	}

	public String getSsid() {
		return ssid;
	}

	/**
	 * The counter is appended before it is incremented, so the first id uses 0. The id is always
	 * stored on this instance. It is written to the session row only when a user id is set, and
	 * then only to the row whose uid matches it.
	 */
	public String generateMsgId(final Context context) {
		msgId = analytics.getUtil().md5(analytics.getDeviceInfo().getCcid(context) + analytics.getDeviceInfo().getCurrentTime() + Math.random() + msgCounter++);
		if (!TextUtils.isEmpty(userId)) {
			ContentValues values = new ContentValues();
			values.put("msg_id", msgId);
			context.getContentResolver().update(AnalyticsContentProvider.SessionTable.CONTENT_URI,
										values,
										"app_id =? "
										+ " AND call_number =? "
										+ " AND store_id =? "
										+ " AND uid =? ",
										new String[]{analytics.getAppID(), analytics.getCallNum(), analytics.getStoreID(), userId});
		}

		return msgId;
	}

	public void setSsid(final String assid) {
		this.ssid = assid;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(final String alocale) {
		this.locale = alocale;
	}

	/**
	 * Always returns "".
	 */
	public String getDefaultValue() {
		return "";
	}

	public void setMsgId(final String amsgId) {
		this.msgId = amsgId;
	}

	public String getMsgId() {
		return msgId;
	}
}
