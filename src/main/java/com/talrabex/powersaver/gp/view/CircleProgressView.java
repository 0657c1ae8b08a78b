/*
 * Draws a circular progress ring: a full background circle, a foreground arc covering the given
 * percentage of it starting at twelve o'clock, and the percentage as centred text. Geometry,
 * stroke width and text metrics are all computed in onMeasure from the smaller side of the view
 * and cached in fields that onDraw reads, so onDraw depends on a completed measure pass.
 * setPercent stores the value and triggers a redraw, and colours come from resources at
 * construction.
 */
package com.talrabex.powersaver.gp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixmenia.applocker.R;
import com.talrabex.powersaver.gp.util.ColorResolver;

import java.util.Locale;

public class CircleProgressView extends View {
	/**
	 * Used as the inset when onMeasure computes the diameter, then replaced there by diameter /
	 * 28, so each later re-measure insets by the previously derived width.
	 */
	private int progressWidth = 10;
	private int progressDiameter = 200;
	private RectF arcRect;
	private Paint paint;
	/**
	 * Percentage to draw; onDraw scales it to degrees as given, with no clamping.
	 */
	private int progress = 100;

	private int viewWidth, viewHeight;
	private boolean animing = false;
	private int fakeProgress = 0;

	private Paint progressTxtPaint;
	private int progressTxtY;
	private int progressTxtCenterX;

	private Paint progressPaint;

	public CircleProgressView(Context context) {
		this(context, null);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(progressWidth);
		paint.setColor(ColorResolver.getColor(context, R.color.powersaver_progress_bg));
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);

		progressPaint = new Paint();
		progressPaint.setStrokeWidth(progressWidth);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setAntiAlias(true);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		// SRC_ATOP draws the foreground arc only over pixels already present, so onDraw must paint
		// the background ring before it.
		progressPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		progressPaint.setColor(ColorResolver.getColor(context, R.color.powersaver_progress_fg));

		progressTxtPaint = new Paint();
		progressTxtPaint.setAntiAlias(true);
		progressTxtPaint.setTextAlign(Paint.Align.CENTER);
		progressTxtPaint.setColor(ColorResolver.getColor(context, R.color.powersaver_main_color));

		arcRect = new RectF();
	}

	public void setPercent(int percent) {
		this.progress = percent;
		invalidate();
	}

	/**
	 * Takes effect only through the next onMeasure that sees a new size, where it sets the inset
	 * before the stroke width is recomputed from the diameter.
	 */
	public void setStrokeSize(int size) {
		progressWidth = size;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Skips passes with no size yet and repeat passes with an unchanged size, so the cached
		// geometry is recomputed only when the size changes.
		if (getMeasuredHeight() == 0 || getMeasuredWidth() == 0) {
			return;
		}
		if (viewWidth == getMeasuredWidth() && viewHeight == getMeasuredHeight()) {
			return;
		}
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		// Example: a 300x200 view with width 10 gives diameter 200 - 20 = 180 and stroke 180 / 28
		// = 6, and the rect spans 60,10 to 240,190 around the centre 150,100.
		progressDiameter = (viewHeight > viewWidth ? viewWidth : viewHeight) - progressWidth * 2;
		progressWidth = progressDiameter / 28;
		// Integer division yields 0 for diameters under 28, so the stroke is kept at one pixel or
		// more.
		progressWidth = progressWidth == 0 ? 1 : progressWidth;

		int centerX = viewWidth / 2;
		int centerY = viewHeight / 2;
		int left = centerX - progressDiameter / 2;
		int top = centerY - progressDiameter / 2;
		int right = centerX + progressDiameter / 2;
		int bottom = centerY + progressDiameter / 2;
		arcRect.set(left, top, right, bottom);

		paint.setStrokeWidth(progressWidth);
		progressPaint.setStrokeWidth(progressWidth);

		progressTxtPaint.setTextSize(progressDiameter / 4);
		progressTxtPaint.setStrokeWidth(progressWidth / 2);
		Paint.FontMetrics fontMetrics = progressTxtPaint.getFontMetrics();

		// Ascent is negative, so height is usually negative and the baseline lands below the
		// vertical centre by about half the glyph height, which centres the digits.
		float offset = fontMetrics.ascent + fontMetrics.descent;
		float height = fontMetrics.leading + offset;
		progressTxtCenterX = centerX;
		progressTxtY = (int) ((viewHeight - height) / 2);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Before the first measure the cached rect is empty, so a redraw is requested instead.
		if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
			postInvalidate();
			return;
		}
		// Integer arithmetic: 37 percent gives 37 * 360 / 100 = 133 degrees, and -90 starts the
		// sweep at twelve o'clock.
		int progressAngle = progress * 360 / 100;
		int startAngle = -90;
		if (animing) {// 动画中
			startAngle = fakeProgress - 90;
		}
		canvas.drawArc(arcRect, startAngle, 360, false, paint);

		// 填充进度部分
		canvas.drawArc(arcRect, startAngle, progressAngle, false, progressPaint);

		if (animing) {
			fakeProgress += 1;
		}
		String progressTxt = String.format(Locale.getDefault(), "%d%%", progress);
		canvas.drawText(progressTxt, progressTxtCenterX, progressTxtY, progressTxtPaint);

		if (animing) {
			postInvalidateDelayed(80);
		}

	}

}
