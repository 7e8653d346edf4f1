/*
 * Keeps the app id, store id and call number that key one row in the analytics session table, and
 * hands itself to the Util and DeviceInfo helpers it builds. Construction is the required first
 * step: the constructor makes sure that row exists before any helper reads or updates it. The
 * getters only return what the constructor stored. Errors passed to sendError go to the shared
 * Logger.
 */
package com.cocos.analytics;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cocos.analytics.device.DeviceInfo;
import com.cocos.analytics.device.Logger;
import com.cocos.analytics.device.Util;
import com.cocos.analytics.internal.AnalyticsContentProvider;

public class CAAgent {
	private final String appID;
	private final String storeID;
	private final String callNum;
	private final Logger log = new Logger();
	private final Util util;
	private final DeviceInfo deviceInfo;

	public CAAgent(final Context context, final String aappID, final String astoreID, final String acallNum) {
		this.appID = aappID;
		this.storeID = astoreID;
		this.callNum = acallNum;
		this.util = new Util(this);
		this.deviceInfo = new DeviceInfo(this);
		// This runs last, after the three key fields are assigned, because the query filters on
		// them. A second agent built with the same three values finds the existing row and inserts
		// nothing.
		ensureSessionRow(context);
	}

	/**
	 * DeviceInfo, RuntimeInfo and Util only query and update this app's row, so it is made here.
	 */
	private void ensureSessionRow(final Context context) {
		ContentResolver resolver = context.getContentResolver();
		// The argument array must follow the placeholder order: app_id, then call_number, then
		// store_id.
		Cursor cursor = resolver.query(AnalyticsContentProvider.SessionTable.CONTENT_URI,
									   null,
									   "app_id =? "
									   + " AND call_number =? "
									   + " AND store_id =? ",
									   new String[]{appID, callNum, storeID},
									   null);
		boolean exists = false;
		// ContentResolver.query can return null. In that case the row is treated as missing and
		// gets inserted.
		if (null != cursor) {
			// moveToNext is true only when at least one matching row exists. The cursor is closed
			// at once because only existence matters here.
			exists = cursor.moveToNext();
			cursor.close();
		}
		if (!exists) {
			ContentValues values = new ContentValues();
			values.put("app_id", appID);
			values.put("call_number", callNum);
			values.put("store_id", storeID);
			// Only the three key columns are written. Every other column of the new row stays null
			// here.
			resolver.insert(AnalyticsContentProvider.SessionTable.CONTENT_URI, values);
		}
	}

	public String getAppID() {
		return appID;
	}

	public String getStoreID() {
		return storeID;
	}

	public String getCallNum() {
		return callNum;
	}

	public Logger getLog() {
		return log;
	}

	public Util getUtil() {
		return util;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	/**
	 * UtilTest expects this message to be logged even while the logger is disabled.
	 */
	public void sendError(final String message) {
		log.error(message);
	}
}
