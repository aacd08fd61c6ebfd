/*
 * A dot view that draws one filled circle, centred, with a radius of half the smaller side, in the
 * colour set through setTipsColor. Callers can fetch the two preset colours so they can switch
 * between them.
 */
package com.melvirio.mall.module.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 轮播提示点
 */
public class TipsView extends View {

	private static final int FOCUS_COLOR = 0xFFFF6600;
	private static final int DEFAULT_COLOR = 0xFFCCCCCC;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TipsView(Context context) {
		super(context);
		mPaint.setColor(DEFAULT_COLOR);
	}

	public void setTipsColor(int color) {
		mPaint.setColor(color);
		// Redraws so that onDraw paints with the new colour.
		invalidate();
	}

	public int getFocusColor() {
		return FOCUS_COLOR;
	}

	public int getDefaultColor() {
		return DEFAULT_COLOR;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For a 20 by 10 view, the centre is at (10, 5) and the radius is 5.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
	}
}
