/*
 * Wraps a title line and a MigoProgressView, inflated from a layout, into one frame, letting
 * callers set the title text and force the progress to complete.
 */
package com.talrabex.powersaver.gp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixmenia.applocker.R;

public class GuideProgress extends FrameLayout implements VisibilityChangeListener {

	private Context context;
	private TextView titleView;
	private MigoProgressView progressView;

	public GuideProgress(Context context) {
		super(context);
		init(context);
	}

	public GuideProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.powersaver_progress_layout, this);
		titleView = this.findViewById(R.id.guide_progress_title);
		progressView = this.findViewById(R.id.guide_progress_pb);
	}

	public void setMessage(String message) {
		titleView.setText(message);
	}
	/**
	 * Shows 100 percent, which stops the spinning arc from being drawn and cancels the count-up
	 * animation.
	 */
	public void finishProgress(){
		progressView.setTextPrecent(100);
	}

	@Override
	public void onVisibilityChanged(int oldVisibility, int newVisibility) {
	}

}
