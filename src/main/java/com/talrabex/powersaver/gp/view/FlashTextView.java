/*
 * Paints the text with a gradient from a resource colour to white that slides across it as a
 * moving shine. onSizeChanged builds the gradient once, from the first non-zero width, on the
 * view's own text paint; onDraw then shifts it through a matrix and redraws every 50 ms.
 */
package com.talrabex.powersaver.gp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixmenia.applocker.R;
import com.talrabex.powersaver.gp.util.ColorResolver;

public class FlashTextView extends TextView {
	private TextPaint textPaint;
	private LinearGradient shader;

	private Matrix shaderMatrix;

	private int viewWidth = 0;
	private int startColor;
	private int endColor;
	private int translateX = 0;

	public FlashTextView(Context context) {
		this(context, null);
	}

	public FlashTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlashTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		startColor = ColorResolver.getColor(context, R.color.powersaver_sencond_color);
		endColor = Color.WHITE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (shaderMatrix != null) {
			// Steps width / 7 per frame and wraps from beyond twice the width to minus the width:
			// a 700 px view moves by 100 until it passes 1400, then restarts at -700.
			translateX += (viewWidth / 7);
			if (translateX > viewWidth * 2) {
				translateX = -viewWidth;
			}
			shaderMatrix.setTranslate(translateX, 0);
			shader.setLocalMatrix(shaderMatrix);
			postInvalidateDelayed(50);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the first non-zero width builds the gradient; later sizes keep it.
		if (viewWidth == 0) {
			viewWidth = getMeasuredWidth();
			if (viewWidth > 0) {// 初始宽度
				textPaint = getPaint();
				shader = new LinearGradient(0, 0, viewWidth, 0, new int[] { startColor, endColor }, null, Shader.TileMode.CLAMP);
				textPaint.setShader(shader);
				shaderMatrix = new Matrix();
			}
		}
	}
}
