/*
 * Draws a navigation bar for a ViewPager with first, previous, page-number, next and last
 * controls, and keeps the bar in step with the pager. setViewPager must run before use: it
 * registers this view as the pager's page-change listener. The callbacks onPageScrolled and
 * onPageSelected then set mCurrentPage, which updateText turns into the label and the enabled
 * state of the four buttons. Button clicks move the pager through the private open methods, and
 * the page events that follow come back through the same callbacks. All page events are forwarded
 * to the delegate set with setOnPageChangeListener.
 */
package com.brinora.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinora.filebong.R;

public class NumericPageIndicator extends LinearLayout implements
		ViewPager.OnPageChangeListener {
	// TextView that will display the page numbers.

	private TextView mPageTV;

	private ImageView mNext;

	private ImageView mPre;

	private ImageView mStart;

	private ImageView mEnd;

	/**
	 * Drawables for the four navigation buttons, applied in init.
	 */
	private static final int PRE_BUTTON_RES = R.drawable.bt_pr;

	private static final int NEXT_BUTTON_RES = R.drawable.bt_ne;

	private static final int START_BUTTON_RES = R.drawable.bt_first;

	private static final int END_BUTTON_RES = R.drawable.bt_last;

	// Page that we're displaying now.
	private int mCurrentPage = 0;

	// {@link ViewPager} that this indicator is associated with.
	private ViewPager mViewPager;

	// Last scroll state reported by the ViewPager.
	private int mScrollState;

	// Delegate that page change events are forwarded to.
	private ViewPager.OnPageChangeListener mListener;

	protected static final String TAG = NumericPageIndicator.class
			.getSimpleName();

	public NumericPageIndicator(Context context) {
		super(context);
		init(context);
	}

	public NumericPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private final void init(Context c) {
		setOrientation(LinearLayout.VERTICAL);
		// The height is 35 raw pixels and is not scaled for screen density.
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				35));
		setBackgroundResource(R.drawable.page_bar_bg);

		// The inner row is horizontal by LinearLayout's default and holds start, previous, label,
		// next and end in that order.
		LinearLayout layout = new LinearLayout(c);
		LinearLayout.LayoutParams params = newParams();
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
		params.width = LayoutParams.FILL_PARENT;
		layout.setLayoutParams(params);

		mStart = new ImageView(c);
		mStart.setImageResource(START_BUTTON_RES);
		// Every button starts disabled; updateText enables them once a pager with pages is bound.
		mStart.setEnabled(false);
		mStart.setClickable(true);
		params = newParams();
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = params.rightMargin = 10; // pixels
		mStart.setLayoutParams(params);
		layout.addView(mStart);

		mPre = new ImageView(c);
		mPre.setImageResource(PRE_BUTTON_RES);
		mPre.setEnabled(false);
		mPre.setClickable(true);
		params = newParams();
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = params.rightMargin = 10; // pixels
		mPre.setLayoutParams(params);
		layout.addView(mPre);

		mPageTV = new TextView(c);
		mPageTV.setText("page:1");
		mPageTV.setTextColor(Color.WHITE);
		mPageTV.setTextSize(18);
		mPageTV.setGravity(Gravity.CENTER);
		params = newParams();
		params.gravity = Gravity.CENTER_VERTICAL;
		// Weight 1 lets the label take all the width left over, which pushes the button pairs to
		// the two ends.
		params.weight = 1;
		mPageTV.setLayoutParams(params);
		layout.addView(mPageTV);

		mNext = new ImageView(c);
		mNext.setImageResource(NEXT_BUTTON_RES);
		mNext.setEnabled(false);
		mNext.setClickable(true);
		params = newParams();
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = params.rightMargin = 10; // pixels
		mNext.setLayoutParams(params);
		layout.addView(mNext);

		mEnd = new ImageView(c);
		mEnd.setImageResource(END_BUTTON_RES);
		mEnd.setEnabled(false);
		mEnd.setClickable(true);
		params = newParams();
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = params.rightMargin = 10; // pixels
		mEnd.setLayoutParams(params);
		layout.addView(mEnd);

		mStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openStartPage();
			}
		});

		mPre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openPreviousPage();
			}
		});

		mNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openNextPage();
			}
		});

		mEnd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openEndPage();
			}
		});

		addView(layout);
	}

	/**
	 * Replaces the listener set in init, so openNextPage no longer runs on a click.
	 */
	public void setNextClickListener(OnClickListener l) {
		mNext.setOnClickListener(l);
	}

	public void setPreClickListener(OnClickListener l) {
		mPre.setOnClickListener(l);
	}

	static LinearLayout.LayoutParams newParams() {
		return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Refreshing on every draw keeps the label and buttons in step with the adapter even when
		// no page event has arrived.
		updateText();
	}

	/**
	 * Shows the current page number and enables or disables the navigation
	 * buttons as appropriate.
	 */
	private void updateText() {
		if (mViewPager != null) {
			int TotalPageCount = mViewPager.getAdapter().getCount();
			if (TotalPageCount == 0) {
				mPre.setEnabled(false);
				mNext.setEnabled(false);
			} else {
				if (mCurrentPage == -1 && mViewPager != null) {
					// No page known yet, so take it from the ViewPager.
					mCurrentPage = mViewPager.getCurrentItem();
				}
				setPageIndex();

				// The three checks run in order, so with a single page, index 0 matches both the
				// first and the second check; the second wins, leaving start and previous enabled
				// and next and end disabled.
				if (mCurrentPage == 0) {
					mStart.setEnabled(false);
					mPre.setEnabled(false);
					mNext.setEnabled(true);
					mEnd.setEnabled(true);
				}

				if (mCurrentPage == TotalPageCount - 1) {
					mStart.setEnabled(true);
					mPre.setEnabled(true);
					mNext.setEnabled(false);
					mEnd.setEnabled(false);
				}

				if ((mCurrentPage != 0) && (mCurrentPage != TotalPageCount - 1)) {
					mStart.setEnabled(true);
					mPre.setEnabled(true);
					mNext.setEnabled(true);
					mEnd.setEnabled(true);
				}
			}
		}
	}

	public void setPageIndex() {
		mPageTV.setText("page:" + (mCurrentPage + 1));
	}

	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}

		if (mViewPager != null) {
			// Clears the listener on a previously bound pager so that pager stops updating this
			// view.
			mViewPager.setOnPageChangeListener(null);
		}

		if (view.getAdapter() == null) {
			throw new IllegalStateException(
					"ViewPager does not have adapter instance.");
		}

		mViewPager = view;
		// This replaces any listener already on the pager; other code should register through
		// setOnPageChangeListener on this view to keep receiving events.
		mViewPager.setOnPageChangeListener(this);
		updateText();
		invalidate();
	}

	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// The pager must be bound first, because setCurrentItem throws otherwise.
		setCurrentItem(initialPosition);
	}

	public void notifyDataSetChanged() {
		updateText();
		invalidate();
	}

	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		// Stored directly so the label is correct even before any page callback arrives.
		mCurrentPage = item;
		updateText();
		invalidate();
	}

	/*
	 * Stores the scroll state reported by the {@link ViewPager} and forwards it.
	 */
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;

		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	/*
	 * Received message from {@link ViewPager} about page scrolling events sets
	 * current page here.
	 */
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// During a drag the position is the leftmost visible page, so the label follows the swipe
		// as it goes.
		mCurrentPage = position;
		updateText();
		invalidate();

		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	/*
	 * Updates the current page only while the ViewPager is idle.
	 */
	public void onPageSelected(int position) {
		// While a scroll is in progress onPageScrolled already tracks the page, so only selections
		// reported in the idle state are applied here.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			updateText();
			invalidate();
		}

		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	/*
	 * Sets the OnPageChangeListener that should receive notifications about
	 * ViewPager changes.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Jumps back to a page on an earlier ten-page boundary.
	 */
	private void openStartPage() {
		int currentPage = mViewPager.getCurrentItem();

		if (currentPage == 0) {
			Log.w(TAG, "Trying to open previous page when current page is 0");
		} else {
			// Page indexes from 9 up get 2 added instead of 1 before grouping. For example, index
			// 25 gives 27, and floor(2.7) * 10 - 10 = 10, so the target is index 9. Index 15 gives
			// 17, and 10 - 10 = 0, so the next step clamps the target to 0.
			int currentPageDisplayNumber = currentPage < 9 ? currentPage + 1
					: currentPage + 2;

			int nextPageGroupDistance = (int) (Math
					.floor(currentPageDisplayNumber / 10f) * 10 - 10);
			int startPosition = nextPageGroupDistance - 1 < 0 ? 0
					: nextPageGroupDistance - 1;
			mViewPager.setCurrentItem(startPosition, true);
		}
	}

	/**
	 * Switches to previous page of current page.
	 */
	private void openPreviousPage() {
		int currentPage = mViewPager.getCurrentItem();

		if (currentPage == 0) {
			Log.w(TAG, "Trying to open next page when current page is already the last one");
		} else {
			// Smooth-scrolls one page back; the page events that follow update the label.
			mViewPager.setCurrentItem(currentPage - 1, true);
		}
	}

	/**
	 * Open the next page if there is one.
	 */
	private void openNextPage() {
		int currentPage = mViewPager.getCurrentItem();

		// On the last page it only logs, so the index never passes getCount() - 1.
		if (currentPage == mViewPager.getAdapter().getCount() - 1) {
			Log.w(TAG, "Trying to open next page when current page is already the last one");
		} else {
			mViewPager.setCurrentItem(currentPage + 1, true);
		}
	}

	/**
	 * Jumps forward to a page on a ten-page boundary, at most to the last page.
	 */
	private void openEndPage() {
		int currentPage = mViewPager.getCurrentItem();
		int pageCount = mViewPager.getAdapter().getCount();
		if ((pageCount != 0) && (currentPage - 1 <= pageCount)) {
			// Uses the same display-number rule as openStartPage but moves up a group. For
			// example, index 9 gives 11, so 10 + 10 = 20 and the target is 19. Index 25 with 30
			// pages gives 27, so the sum is 30, and the target 29 equals the cap of pageCount - 1.
			int currentPageDisplayNumber = currentPage < 9 ? currentPage + 1
					: currentPage + 2;

			int nextPageGroupDistance = (int) (Math
					.floor(currentPageDisplayNumber / 10f) * 10 + 10);
			int endPosition = nextPageGroupDistance - 1 < pageCount - 1 ? nextPageGroupDistance - 1
					: pageCount - 1;
			mViewPager.setCurrentItem(endPosition, true);

		} else {
			Log.w(TAG, "Trying to open end page when page count is 0");
		}
	}
}
