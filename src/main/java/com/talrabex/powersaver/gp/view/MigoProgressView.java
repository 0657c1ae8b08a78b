/*
 * Draws an animated circular loader: two glow circles grow in, the percentage counts up from 0 to
 * 99, and an orange wedge sweeps around a ring; the whole sequence can be played backwards to hide
 * the view. Four ValueAnimators write expandValue, collapseValue, percent and rotateValue through
 * onAnimationUpdate, and the draw helpers read those fields each frame. The first onDraw starts
 * the sequence, guarded by the animating flag. setVisibilityWithAnim reverses it, and endListener
 * then applies the pending visibility and notifies visibilityListener.
 */
package com.talrabex.powersaver.gp.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.talrabex.powersaver.gp.util.DimensionUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MigoProgressView extends View implements ValueAnimator.AnimatorUpdateListener {

    private static final int COLOR_ORANGE = Color.parseColor("#ffff8800");
    private static final int COLOR_LIGHT_BLUE = Color.parseColor("#ff33b5e5");
    private static final int COLOR_DEEP_BLUE = Color.parseColor("#ff0099cc");

    private Paint textPaint;
    private Paint circlePaint;
    private Paint arcPaint;
    /**
     * Stroke width in pixels, derived from 2 dp in init; it also feeds the arc inset in
     * drawProgressArc.
     */
    private int strokeWidth;

    private float expandValue;

    public ValueAnimator expandAnimator;
    private float collapseValue;
    private ValueAnimator collapseAnimator;
    private float rotateValue;
    private ValueAnimator rotateAnimator;
    private ValueAnimator percentAnimator;
    /**
     * -1 means the animations have never started and no text is drawn; resetAnimations sets it to
     * 0.
     */
    private int percent = -1;
    private Context context;

    /**
     * animating is set once the sequence starts so later draws do not restart it; hiding is set
     * while a reversed hide runs, and targetVisibility is what endListener applies when that hide
     * finishes.
     */
    public boolean animating = false;
    public boolean hiding = false;
    public int targetVisibility = VISIBLE;

    private ColorMatrix colorMatrix = new ColorMatrix();
    private int circleColor = COLOR_LIGHT_BLUE;
    /**
     * Adds -50 to each of red, green and blue and leaves alpha unchanged, so the glow drawn with
     * this filter is darker than circleColor.
     */
    private float[] colorMatrixValues = {
            1f, 0f, 0f, 0f, -50f,
            0f, 1f, 0f, 0f, -50f,
            0f, 0f, 1f, 0f, -50f,
            0f, 0f, 0f, 1f, 0f};

    public VisibilityChangeListener visibilityListener;

    public MigoProgressView(Context context) {
        super(context);
        init(context);
    }

    public MigoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MigoProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MigoProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        strokeWidth = DimensionUtils.dpToPx(this.context, 2f);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(Color.WHITE);
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float baseX = 0f;
        float baseY = 0f;
        float baseSize = 0f;
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getMeasuredWidth() - getPaddingRight();
        int bottom = getMeasuredHeight() - getPaddingBottom();

        int validWidth = right - left;
        int validHeight = bottom - top;

        // Uses a square of side min(width, height) anchored at the padded top-left corner; a
        // 200x150 padded area gives baseSize 150 starting at the left edge.
        if (validWidth >= validHeight) {
            baseX = left;
            baseY = top;
            baseSize = validHeight;
            bottom = top + validHeight;
        } else if (validWidth < validHeight) {
            baseX = left;
            baseY = top;
            baseSize = validWidth;
            bottom = top + validWidth;
        }

        // The darkening filter applies only to the outer glow and is removed before the inner one,
        // which keeps circleColor exactly.
        colorMatrix.set(colorMatrixValues);
        circlePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        drawGlow(canvas, baseX, baseY, baseSize, bottom, baseSize, expandValue, circleColor, 0.13f);
        circlePaint.setColorFilter(null);
        // 0.87 - 0.79 = 0.08, so the inner glow's shadow reaches 0.87 of the half size when
        // collapseValue ends at 0.79, while the outer one reaches 0.13 + 0.87, the full half size.
        drawGlow(canvas, baseX, baseY, baseSize, bottom, baseSize, collapseValue, circleColor, 0.87f - 0.79f);
        // At 100 percent the spinning wedge is left out and only the number remains.
        if (percent != 100) {
            drawProgressArc(canvas, baseX, baseY, baseSize, bottom, baseSize);
        }
        drawPercentText(canvas, baseX, baseY, baseSize, bottom, baseSize);
        // Every draw calls this, but the animating flag lets the sequence start only once until
        // something clears the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            startAnimations();
        }
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    private void startAnimations() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        if (!animating) {
            animating = true;
            if (percentAnimator == null) {
                // Counts only to 99, over 7.5 s with deceleration; 100 is reached only through
                // setTextPrecent.
                percentAnimator = ValueAnimator.ofInt(0, 99);
                percentAnimator.addUpdateListener(this);
                percentAnimator.setDuration(7500);
                percentAnimator.setInterpolator(new DecelerateInterpolator(1.2f));
            }

            if (expandAnimator == null) {
                expandAnimator = ValueAnimator.ofFloat(0f, 0.87f);
                expandAnimator.addUpdateListener(this);
                expandAnimator.setDuration(500);
                expandAnimator.setInterpolator(new DecelerateInterpolator());
            }

            if (collapseAnimator == null) {
                collapseAnimator = ValueAnimator.ofFloat(0f, 0.79f);
                collapseAnimator.addUpdateListener(this);
                collapseAnimator.setDuration(500);
                collapseAnimator.setInterpolator(new DecelerateInterpolator());
            }

            if (rotateAnimator == null) {
                // Repeats 0 to 360 without end; drawProgressArc derives both wedge angles from
                // this one value.
                rotateAnimator = ValueAnimator.ofFloat(0f, 360f);
                rotateAnimator.addUpdateListener(this);
                rotateAnimator.setDuration(1500);
                rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
                rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            }

            // Zeroes every value first, so a restart after a hide or show begins from an empty
            // frame.
            resetAnimations(this);

            // Timeline: expand runs from 0 to 500 ms, collapse from 160 to 660 ms, and the count
            // and the rotation begin at 660 ms, when collapse has finished.
            expandAnimator.start();

            collapseAnimator.setStartDelay(160);
            collapseAnimator.start();

            percentAnimator.setStartDelay(660);
            percentAnimator.start();

            rotateAnimator.setStartDelay(660);
            rotateAnimator.start();
        }
    }

    /**
     * Cancels each existing animator, clears its start delay and puts its value back to the start;
     * percent goes to 0, and the text stays invisible while collapseValue scales it to zero.
     */
    public static void resetAnimations(MigoProgressView progressView) {
        if (progressView.percentAnimator != null) {
            progressView.percentAnimator.setStartDelay(0);
            progressView.percentAnimator.cancel();
        }
        progressView.percent = 0;
        if (progressView.rotateAnimator != null) {
            progressView.rotateAnimator.cancel();
            progressView.rotateAnimator.setStartDelay(0);
        }
        progressView.rotateValue = 0f;
        if (progressView.collapseAnimator != null) {
            progressView.collapseAnimator.cancel();
            progressView.collapseAnimator.setStartDelay(0);
        }
        progressView.collapseValue = 0f;
        if (progressView.expandAnimator != null) {
            progressView.expandAnimator.cancel();
            progressView.expandAnimator.setStartDelay(0);
        }
        progressView.expandValue = 0f;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        // Each call is matched to its animator by identity; the casts follow ofInt for the percent
        // animator and ofFloat for the others.
        if (percentAnimator == animation) {
            percent = (Integer) animation.getAnimatedValue();
        }

        if (expandAnimator == animation) {
            expandValue = (Float) animation.getAnimatedValue();
        }

        if (collapseAnimator == animation) {
            collapseValue = (Float) animation.getAnimatedValue();
        }

        if (rotateAnimator == animation) {
            rotateValue = (Float) animation.getAnimatedValue();
        }

        invalidate();
    }

    public void setTextPrecent(int precent) {
        if (precent <= 0) {
            precent = 0;
        }
        if (precent >= 100) {
            precent = 100;
        }
        // Cancels the count-up so its next update cannot overwrite the value set here; the
        // rotation keeps running.
        if (percentAnimator != null) {
            percentAnimator.setStartDelay(0);
            percentAnimator.cancel();
        }
        this.percent = precent;
        invalidate();
    }

    public void setVisibilityWithAnim(int visibility) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setVisibility(visibility);
            return;
        }
        boolean hideCollapseAnim = false;
        switch (visibility) {
            case INVISIBLE:
            case GONE:
                // A hide is ignored when the view is already not visible or a hide is already
                // running.
                if (getVisibility() != VISIBLE || hiding) {
                    break;
                }
                targetVisibility = visibility;
                hiding = true;
                if (percentAnimator != null) {
                    percentAnimator.cancel();
                }
                if (collapseAnimator != null) {
                    // A collapse that never moved has nothing to reverse; otherwise it plays
                    // backwards from its current value, and the expand reversal waits 160 ms for
                    // it.
                    if (collapseValue == 0f) {
                        collapseAnimator.cancel();
                    } else {
                        collapseAnimator.setStartDelay(0);
                        collapseAnimator.reverse();
                        hideCollapseAnim = true;
                    }
                }

                if (expandAnimator != null) {
                    // The hide completes when the reversed expand ends, through endListener.
                    expandAnimator.addListener(endListener);
                    if (hideCollapseAnim) {
                        expandAnimator.setStartDelay(160);
                    } else {
                        expandAnimator.setStartDelay(0);
                    }
                    expandAnimator.reverse();
                } else {
                    // Never drawn, so there is nothing to play backwards: the hide completes now.
                    endListener.onAnimationEnd(null);
                }
                break;
            case VISIBLE:
                // hiding can be true only when expandAnimator exists, since without it the hide
                // completes at once; the listener is removed before resetAnimations cancels the
                // animator, because the cancel ends the animation and would otherwise finish the
                // hide.
                if (hiding) {
                    // A show cancels a running hide; the next draw restarts the sequence from zero.
                    expandAnimator.removeListener(endListener);
                    resetAnimations(this);
                    hiding = false;
                    animating = false;
                    invalidate();
                } else if (getVisibility() != VISIBLE) {
                    resetAnimations(this);
                    setVisibility(VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    public VisibilityChangeListener getOnVisibilityChangeListener() {
        return visibilityListener;
    }

    public void setOnVisibilityChangeListener(VisibilityChangeListener listener) {
        visibilityListener = listener;
    }

    /**
     * Runs when the reversed expand ends. It first detaches itself, so the cancel inside
     * resetAnimations and any later forward expand do not call it again, then clears the flags,
     * applies targetVisibility and reports the old and new visibility.
     */
    public AnimatorListenerAdapter endListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (expandAnimator != null) {
                expandAnimator.removeListener(endListener);
            }
            resetAnimations(MigoProgressView.this);
            hiding = false;
            animating = false;
            int oldVisibility = getVisibility();
            setVisibility(targetVisibility);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(oldVisibility, targetVisibility);
            }
        }
    };

    /**
     * Draws a shadow disc of radius (scaleCostant + animValue) * half size, opaque black out to
     * two thirds of that radius and then fading to transparent, because four colours with null
     * positions are spaced evenly. A solid circleColor disc of radius animValue * half size goes
     * on top: with baseSize 150 and expandValue 0.87 that is a 75 px shadow under a 65.25 px disc.
     * Nothing is drawn while the value is 0.
     */
    private void drawGlow(Canvas canvas, float baseX, float baseY, float baseHeight, float bottom, float baseSize, float animValue, int circleColor, float scaleCostant) {
        if (animValue == 0.0f) {
            return;
        }
        float centerX = baseX + 0.5f * baseSize;
        float centerY = baseY + 0.5f * baseSize;
        circlePaint.setColor(circleColor);
        RadialGradient radialGradient = new RadialGradient(centerX, centerY, (scaleCostant + animValue) * (0.5f * baseSize), new int[]{0xFF000000, 0xFF000000, 0xFF000000, 0x00000000}, null, Shader.TileMode.CLAMP);
        circlePaint.setShader(radialGradient);
        canvas.drawCircle(centerX, centerY, (scaleCostant + animValue) * (0.5f * baseSize), circlePaint);
        circlePaint.setShader(null);
        circlePaint.setColor(circleColor);
        canvas.drawCircle(centerX, centerY, 0.5f * baseSize * animValue, circlePaint);
    }

    /**
     * Sizes the text at 0.28 of baseSize and centres it: x subtracts half the measured width, and
     * y subtracts half of the negative descent + ascent, which moves the baseline below the
     * centre. Scaling by collapseValue / 0.79 grows the text from nothing as collapse runs and
     * shrinks it on hide.
     */
    private void drawPercentText(Canvas canvas, float baseX, float baseY, float baseHeight, float bottom, float baseSize) {
        if (percent == -1) {
            return;
        }
        textPaint.setTextSize(.28f * baseSize);
        String precentText = percent + "%";
        float textWidth = textPaint.measureText(precentText);
        float textHeight = textPaint.descent() + textPaint.ascent();

        canvas.save();
        canvas.scale(collapseValue / 0.79f, collapseValue / 0.79f, baseX + baseSize * .5f, baseY + baseSize * .5f);
        canvas.drawText(precentText, baseX + .5f * baseSize - 0.5f * textWidth, baseY + 0.5f * baseSize - 0.5f * textHeight, textPaint);
        canvas.restore();
    }

    private void drawProgressArc(Canvas canvas, float baseX, float baseY, float baseHeight, float bottom, float baseSize) {
        if (rotateValue == 0.0f) {
            return;
        }

        // rotateValue / 4 spans 0 to 90 degrees, so the sweep grows from 0 to 360; rotateValue / 8
        // spans 0 to 45, so tan shifts the start from 0 to 360 past 90. At 180 the sweep is 254.6
        // and the slide 149.1, so the wedge starts at 239.1 and spans 105.5 degrees; at 360 the
        // span is back to 0.
        float sweepAngle = (float) Math.abs(Math.sin(Math.toRadians(rotateValue * 0.25f))) * 360f;
        float slideAngle = (float) Math.abs(Math.tan(Math.toRadians(rotateValue * 0.125f))) * 360f;
        float startAngle = 90f + slideAngle;
        sweepAngle = sweepAngle - slideAngle;

        // Insets the bounds by half of the 21 percent outside the 0.79 circle plus half a stroke,
        // less 3 px: with baseSize 150 and a 4 px stroke that is floor(15.75 + 2) - 3 = 14.
        float margin = (float) Math.floor((baseSize * (1f - 0.79f)) * .5f + strokeWidth * .5f) - 3f;

        float arcLeft = baseX + margin;
        float arcTop = baseY + margin;
        float arcRight = baseX + baseSize - margin;
        float arcBottom = baseY + baseSize - margin;

        float holeCenterX = baseX + baseSize * .5f;
        float holeCenterY = baseY + baseSize * .5f;
        // The wedge is drawn as a pie slice through the centre, and a circleColor disc of radius
        // 0.35 * baseSize then covers its inner part, leaving an orange band on the ring.
        float holeRadius = 0.5f * baseSize * 0.7f;

        canvas.save();
        canvas.scale(collapseValue / 0.79f, collapseValue / 0.79f, baseX + baseSize * .5f, baseY + baseSize * .5f);

        arcPaint.setColor(COLOR_ORANGE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawArc(new RectF(arcLeft, arcTop, arcRight, arcBottom), startAngle, sweepAngle, true, arcPaint);
        } else {
            canvas.drawArc(arcLeft, arcTop, arcRight, arcBottom, startAngle, sweepAngle, true, arcPaint);
        }
        arcPaint.setColor(circleColor);
        canvas.drawCircle(holeCenterX, holeCenterY, holeRadius, arcPaint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Falls back to 150 dp when the parent does not fix the size.
        int defaultSize = DimensionUtils.dpToPx(context, 100 + 50);
        int width = measureWidth(defaultSize, widthMeasureSpec);
        int height = measureHeight(defaultSize, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY uses the parent size, AT_MOST takes the default plus horizontal padding capped at
     * the limit, and UNSPECIFIED returns the default without padding.
     */
    protected int measureWidth(int defaultWidth, int measureSpec) {
        int result = defaultWidth;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultWidth + getPaddingLeft() + getPaddingRight(), specSize);
        }

        return result;
    }

    /**
     * Same rule as measureWidth, using vertical padding.
     */
    protected int measureHeight(int defaultHeight, int measureSpec) {
        int result = defaultHeight;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultHeight + getPaddingTop() + getPaddingBottom(), specSize);
        }

        return result;
    }
}
