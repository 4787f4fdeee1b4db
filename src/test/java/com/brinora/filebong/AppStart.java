/*
 * Runs the splash screen, takes the first intent it starts and builds that activity from the same
 * intent. It prints the activity's class and the visible texts of its window. Nothing is asserted.
 */
package com.brinora.filebong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (mvn -q test -Dtest=AppStart): launches ActivityLogo under
 * Robolectric against the backend replacement, lets the splash and version check run, and prints
 * the screen that comes up. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestBase {

	@Test
	public void start() {
		Robolectric.buildActivity(ActivityLogo.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = shadowOf(app).getNextStartedActivity();
		// The component class is loaded by name, so whichever screen the splash picks can be
		// built.
		Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// Class.forName on the component's class name; the cast is unchecked at run time.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private static void print(View view) {
		// Returning here skips the whole subtree, so children of an invisible or gone view are
		// never printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty EditText prints its hint in brackets, as "[" + hint + "]"; other empty text
			// views give an empty string and print nothing.
			String shown = text.getText().length() > 0 || !(text instanceof EditText) ? text.getText().toString() : "[" + text.getHint() + "]";
			if (shown.length() > 0)
				System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
