/*
 * A horizontally scrolling ruler whose content is a single wide Tape view drawing tick marks and
 * reading labels. Spacing comes from the screen width: a minor tick every fortieth of the screen
 * and a major tick, one reading, every ten minors. Each scroll change is forwarded to the Tape for
 * redrawing and to the owning HorizontalMeterView as a pixel offset. That view then calls back
 * adjustScrolling to snap, or scrollToWeight to jump to a reading.
 */
package com.belvarel.medical.tracker.myweight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.belvarel.medical.Constants;

public class InchTapeView extends HorizontalScrollView {
	
	private int majorLineDistance;
	private int minorLineDistance;
	private HorizontalMeterView horizontalMeterView;
	private Tape tape;
	private int maxReading;
	private int screenWidth;
	private int numberOfDivisions;
	private float currentMeterScrollValue;
	private Runnable scrollToWeightHandler = new Runnable(){

		@Override
		public void run() {
			scrollToWeight(currentMeterScrollValue);
		}
		
	};
	private Handler mHandler;
	
	InchTapeView(HorizontalMeterView horizontalMeterView, Context context, int maxReading) {
		super(context);
		mHandler = new Handler();
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// For a 1080 px screen: minor 27 px, major 270 px and numberOfDivisions 40.
		minorLineDistance = screenWidth / 40;
		majorLineDistance = minorLineDistance * 10;
		this.horizontalMeterView = horizontalMeterView;
		this.maxReading = maxReading;
		tape = new Tape(context);
		numberOfDivisions = screenWidth / minorLineDistance;
		int height = Constants.convertPXToDIP(80, context);

		setHorizontalFadingEdgeEnabled(false);
		setHorizontalScrollBarEnabled(false);

		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, height));
		FrameLayout fl = new FrameLayout(getContext());
		// The content is one screen plus one major per reading plus two minors, so even the last
		// reading can reach the centre. For example, 1080 + 270 × 550 + 54 = 149634 px.
		fl.addView(tape, new FrameLayout.LayoutParams(screenWidth + majorLineDistance * maxReading + minorLineDistance + minorLineDistance, height));
		addView(fl, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.setSmoothScrollingEnabled(true);
	}
	
	protected static int convertPXToDIP(int px, Context cxt) {
		float scale = cxt.getResources().getDisplayMetrics().xdpi / 160;
		return (int) (px * scale + 0.5f);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The Tape needs the offset because it draws only the columns currently on screen.
		tape.setScrollOffset(l);
		horizontalMeterView.onMeterViewPositionChanged(l, majorLineDistance);
	}

	/**
	 * This changes only which labels onDraw shows; the content width set in the constructor stays
	 * the same.
	 */
	protected void alterWeightMeterSize(int endPosition) {
		maxReading = endPosition;
	}

	protected void adjustScrolling() {
		// Setting this flag stops the meter's poll from rescheduling while the snap scroll runs.
		horizontalMeterView.isAdjustingScroll = true;
		// Snaps to the nearest minor line, a tenth of a reading.
		int xPosition = (int)(Math.round(horizontalMeterView.scrollPosition * 10) * minorLineDistance);
		smoothScrollTo(xPosition, 0);
	}
	
	protected void scrollToValue(float weight){
		this.currentMeterScrollValue = weight;
		// The runnable reads the field when it fires, so repeated calls within 500 ms all scroll
		// to the latest value.
		mHandler.postDelayed(scrollToWeightHandler, 500);
	}

	protected void scrollToWeight(double weight) {
		// A weight of 62.5 with 270 px majors scrolls to x = 16875.
		int xPosition = (int)(majorLineDistance * weight);
		smoothScrollTo(xPosition, 0);
	}
	
	class Tape extends View {
		private Paint textPaint;
		private Paint majorLinePaint;
		private Paint minorLinePaint;
		private final int textYPosition;
		private final int minorLineHeight;
		private final int majorLineHeight;
		private int scrollOffset;

		public Tape(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);

			textPaint = new Paint();
			textPaint.setTextSize(35);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setAntiAlias(true);
			textPaint.setFakeBoldText(true);
			textPaint.setColor(Color.BLACK);

			minorLinePaint = new Paint();
			minorLinePaint.setStrokeWidth(1);
			minorLinePaint.setColor(Color.GRAY);

			majorLinePaint = new Paint();
			majorLinePaint.setStrokeWidth(3);
			majorLinePaint.setColor(Color.BLACK);
			
			textYPosition = Constants.convertPXToDIP(65, context);
			minorLineHeight = Constants.convertPXToDIP(20, context);
			majorLineHeight = Constants.convertPXToDIP(40, context);
		}

		public int getScrollOffset() {
			return scrollOffset;
		}

		public void setScrollOffset(int scrollOffset) {
			this.scrollOffset = scrollOffset;
			invalidate();
		}

		@Override
		public void onDraw(Canvas canvas) {
			int theTap = 0;
			int j = 0;
			int x;

			// Visits each pixel column of the visible screen width, in tape coordinates.
			for (int i = 0; i < screenWidth; i++) {
				// x is a placeholder for the position along the ruler
				x = i + scrollOffset;
				if (x % majorLineDistance == 0) {
					// With 40 divisions the shift is (20 % 10) minors, which is zero, so j equals
					// x.
					j = x - ((numberOfDivisions / 2) % 10) * minorLineDistance;
					theTap = j / majorLineDistance;
					// Labels are offset by two majors. With a 540 px half-screen, reading 0 sits
					// at x = 540, the screen centre when scrolled to 0. Majors before it and past
					// maxReading stay blank.
					if (theTap > 1 && theTap - 2 <= maxReading) {
						String value2 = Integer.toString(theTap - 2);
						canvas.drawLine(x, 0, x, majorLineHeight, majorLinePaint);
						canvas.drawText(value2, x, textYPosition, textPaint);
					}
				} else if (x % minorLineDistance == 0) {
					canvas.drawLine(x, 0, x, minorLineHeight, minorLinePaint);
				}

			}
		}
	}
	

}
