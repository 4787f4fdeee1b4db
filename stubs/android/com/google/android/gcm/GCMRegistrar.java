/*
 * Stand-in for the GCM client library's GCMRegistrar (push registration), which no package
 * registry serves. There is no push service here: register() makes a registration ID itself
 * and hands it to the app's GCMIntentService the way the service would.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** There is no push service to look for: every device passes. */
	public static void checkDevice(Context context) {
	}

	/** The registration ID is delivered to <package>.GCMIntentService, so that service must be declared. */
	public static void checkManifest(Context context) {
		String className = serviceClassName(context);
		try {
			context.getPackageManager().getServiceInfo(new ComponentName(context, className), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("No service " + className + " declared in the manifest");
		}
	}

	/** The stored registration ID, or "" when the app is not registered. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/** Makes a registration ID and delivers it to the app's GCMIntentService. */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.setClassName(context, serviceClassName(context));
		intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		context.startService(intent);
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static String serviceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
