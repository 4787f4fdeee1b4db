package com.brinora.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NumericPageIndicatorTest {

	@Test
	public void textAndButtonsFollowAndMoveThePager() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final ViewPager pager = new ViewPager(activity);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return 5;
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(container.getContext());
				container.addView(page);
				return page;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		NumericPageIndicator indicator = new NumericPageIndicator(activity);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(indicator);
		root.addView(pager, new LinearLayout.LayoutParams(480, 600));
		activity.setContentView(root);
		indicator.setViewPager(pager);
		settle(root);

		LinearLayout bar = (LinearLayout) indicator.getChildAt(0);
		TextView text = (TextView) bar.getChildAt(2);
		View first = bar.getChildAt(0), previous = bar.getChildAt(1), next = bar.getChildAt(3), last = bar.getChildAt(4);
		assertEquals("page:1", text.getText().toString());

		next.performClick();
		settle(root);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("page:2", text.getText().toString());

		last.performClick();
		settle(root);
		assertEquals(4, pager.getCurrentItem());
		assertEquals("page:5", text.getText().toString());

		previous.performClick();
		settle(root);
		assertEquals(3, pager.getCurrentItem());
		assertEquals("page:4", text.getText().toString());

		first.performClick();
		settle(root);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("page:1", text.getText().toString());

		pager.setCurrentItem(2);	// a swipe elsewhere
		settle(root);
		assertEquals("page:3", text.getText().toString());
	}

	/** The host's part: frames are drawn while the pager's scroll animation runs. */
	private static void settle(View root) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 700, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			root.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
