/*
 * Wraps android.util.Log under one tag and prefixes every message with "==> ". The enabled flag
 * silences only verbose, debug and info; warn, error and logException always write.
 */
package com.cocos.analytics.device;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {
	private static final String LOG_TAG = "CocosAnalytics";
	private boolean enabled = true;

	/**
	 * The flag is set before logging, so turning logging off prints nothing and turning it on
	 * prints the change.
	 */
	public void setEnabled(final boolean isEnabled) {
		this.enabled = isEnabled;
		info("enableLogging: " + isEnabled);
	}

	public void verbose(final String message) {
		if (enabled) {
			Log.v(LOG_TAG, "==> " + message);
		}
	}

	public void debug(final String message) {
		if (enabled) {
			Log.d(LOG_TAG, "==> " + message);
		}
	}

	public void warn(final String message) {
		Log.w(LOG_TAG, "==> " + message);
	}

	public void error(final String message) {
		Log.e(LOG_TAG, "==> " + message);
	}

	/**
	 * Writes the full stack trace as a single error entry.
	 */
	public void logException(final Throwable e) {
		StringWriter errors = new StringWriter();
		e.printStackTrace(new PrintWriter(errors, true));
		Log.e(LOG_TAG, "==> " + errors.toString());
	}

	public void info(final String message) {
		if (enabled) {
			Log.i(LOG_TAG, "==> " + message);
		}
	}
}
