/*
 * Dims the area around a rectangle supplied from outside and leaves the rectangle clear.
 * setCenterRect stores it and asks for a redraw; until a rectangle is set, nothing is drawn.
 */
package com.calvonix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shades everything outside the centre rectangle.
 */
public class MaskView extends View {

	private final Paint mAreaPaint = new Paint();
	private Rect mCenterRect = null;

	public MaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Alpha 0x99 is 153 of 255, about 60% opaque black.
		mAreaPaint.setColor(0x99000000);
		mAreaPaint.setStyle(Paint.Style.FILL);
	}

	public void setCenterRect(Rect r) {
		mCenterRect = r;
		// postInvalidate lets the rectangle be set from any thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCenterRect == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		// Four bands cover the view: full-width bands above and below, then left and right strips
		// only between top and bottom. The corners are painted once; painted twice, the
		// translucent colour would show darker there.
		canvas.drawRect(0, 0, width, mCenterRect.top, mAreaPaint);
		canvas.drawRect(0, mCenterRect.bottom, width, height, mAreaPaint);
		canvas.drawRect(0, mCenterRect.top, mCenterRect.left, mCenterRect.bottom, mAreaPaint);
		canvas.drawRect(mCenterRect.right, mCenterRect.top, width, mCenterRect.bottom, mAreaPaint);
	}
}
