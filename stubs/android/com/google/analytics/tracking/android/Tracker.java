/*
 * Stand-in for Google Analytics v2's Tracker, which no package registry serves. It logs each
 * view and event under the tag "Tracker" and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	private static final String LOG_TAG = "Tracker";

	Tracker() {
	}

	public void sendView(String appScreen) {
		Log.i(LOG_TAG, "view: " + appScreen);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(LOG_TAG, "event: " + category + ", " + action + ", " + label + ", " + value);
	}
}
