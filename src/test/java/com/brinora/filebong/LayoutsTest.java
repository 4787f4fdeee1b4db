package com.brinora.filebong;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (Field layout : R.layout.class.getFields())
			assertNotNull(layout.getName(), inflater.inflate(layout.getInt(null), null));
	}
}
