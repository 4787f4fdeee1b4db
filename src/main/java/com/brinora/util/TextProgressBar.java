/*
 * Draws the progress bar as usual, then paints the string given to setText centered over it in
 * 14sp black text.
 */
package com.brinora.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

// 가운데에 글자를 표시하는 ProgressBar
public class TextProgressBar extends ProgressBar
{
	private String m_strText = "";
	private Paint m_Paint = null;

	public TextProgressBar(Context context) {
		super(context);
		init();
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_Paint.setColor(Color.BLACK);
		m_Paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * null is stored as empty, so getTextBounds in onDraw never receives null.
	 */
	public synchronized void setText(String strText) {
		m_strText = (strText == null) ? "" : strText;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Rect bounds = new Rect();
		m_Paint.getTextBounds(m_strText, 0, m_strText.length(), bounds);
		// Example: width 200 with text bounds left 1 and width 50 gives x = 75 - 1 = 74. Height 20
		// with top -10 and height 10 gives baseline y = 5 + 10 = 15, which places the glyphs from
		// 5 to 15.
		float x = (getWidth() - bounds.width()) / 2f - bounds.left;
		float y = (getHeight() - bounds.height()) / 2f - bounds.top;
		canvas.drawText(m_strText, x, y, m_Paint);
	}
}
