/*
 * Drives the crash-report path that MyApplication sets up through ACRA. An exception handed to the
 * reporter must open ACRA's crash dialog, titled from app resources. The dialog's confirm button
 * must then start a mail intent carrying the exception text.
 */
package com.brinora.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.brinora.filebong.AppTestBase;
import com.brinora.filebong.R;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.acra.ErrorReporter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest extends AppTestBase {

	@Test
	public void uncaughtErrorShowsCrashDialogOfferingMailReport() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// ACRA starts once a process; this JVM keeps ACRA's statics from earlier tests' applications,
		// so the test gives it a new process's state and starts this application again.
		for (String field : new String[] {"mApplication", "errorReporterSingleton", "configProxy"})
			ReflectionHelpers.setStaticField(ACRA.class, field, null);
		app.onCreate();
		ErrorReporter reporter = ACRA.getErrorReporter();
		// onCreate must have installed ACRA's reporter as the process-wide uncaught-exception
		// handler.
		assertSame(reporter, Thread.getDefaultUncaughtExceptionHandler());

		// the handler's own report path; its uncaughtException would then end the process (the JVM)
		reporter.handleException(new IllegalStateException("crash-test"));
		// The report is assembled off the calling thread, so the test polls until the dialog
		// activity has been requested.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent crash = shadowOf(app).getNextStartedActivity();
		assertEquals(CrashReportDialog.class.getName(), crash.getComponent().getClassName());

		// setup takes the activity through create, start and resume, which is when the dialog is
		// shown.
		Robolectric.buildActivity(CrashReportDialog.class, crash).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.crash_dialog_title), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent mail = shadowOf(app).getNextStartedActivity();
		// The positive button turns the report into an ACTION_SEND mail with a single recipient
		// and the report text as the body.
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"crash-report@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("crash-test"));
	}
}
