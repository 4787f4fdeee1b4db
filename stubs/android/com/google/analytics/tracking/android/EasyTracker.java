/*
 * Stand-in for Google Analytics v2's EasyTracker, which no package registry serves. It hands
 * out one Tracker that only logs; nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker {

	private static final EasyTracker sInstance = new EasyTracker();
	private static final Tracker sTracker = new Tracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return sInstance;
	}

	/** Nothing to configure: the stand-in sends nothing. */
	public void setContext(Context context) {
	}

	public static Tracker getTracker() {
		return sTracker;
	}
}
