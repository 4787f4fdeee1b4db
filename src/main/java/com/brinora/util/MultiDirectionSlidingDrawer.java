/*
 * Implements the drawer as a LinearLayout that switches its content child between GONE and VISIBLE
 * on each handle click. It keeps the state in one flag and tells the optional listeners after each
 * change. The children are found only when the drawer is inflated from XML with both ids inside
 * it; otherwise m_Content stays null.
 */
package com.brinora.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brinora.filebong.R;

/**
 * Drawer of two children: the handle (R.id.btnHandle) and the content (R.id.layoutSubCategory).
 * Tapping the handle shows or hides the content; it starts closed.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout
{
	public static interface OnDrawerOpenListener
	{
		public void onDrawerOpened();
	}

	public static interface OnDrawerCloseListener
	{
		public void onDrawerClosed();
	}

	private View m_Handle = null;
	private View m_Content = null;
	private boolean m_bOpened = false;

	private OnDrawerOpenListener m_OnDrawerOpenListener = null;
	private OnDrawerCloseListener m_OnDrawerCloseListener = null;

	public MultiDirectionSlidingDrawer(Context context)
	{
		super(context);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		m_Handle = findViewById(R.id.btnHandle);
		m_Content = findViewById(R.id.layoutSubCategory);

		// Hidden here to match m_bOpened starting false; GONE also frees the content's layout
		// space.
		m_Content.setVisibility(View.GONE);
		m_Handle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				if (m_bOpened)
					close();
				else
					open();
			}
		});
	}

	public boolean isOpened()
	{
		return m_bOpened;
	}

	private void open()
	{
		m_bOpened = true;
		m_Content.setVisibility(View.VISIBLE);
		if (m_OnDrawerOpenListener != null)
			m_OnDrawerOpenListener.onDrawerOpened();
	}

	/**
	 * Public so other screens can collapse the drawer. The close listener fires even when the
	 * drawer was already closed.
	 */
	public void close()
	{
		m_bOpened = false;
		m_Content.setVisibility(View.GONE);
		if (m_OnDrawerCloseListener != null)
			m_OnDrawerCloseListener.onDrawerClosed();
	}

	// 애니메이션 없이 바로 닫음
	public void animateClose()
	{
		close();
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener)
	{
		m_OnDrawerOpenListener = onDrawerOpenListener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener)
	{
		m_OnDrawerCloseListener = onDrawerCloseListener;
	}
}
