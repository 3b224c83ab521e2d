/*
 * A horizontal weight meter that hosts an InchTapeView tape and reports the reading under the tape
 * as the user scrolls it. Scroll changes from the tape arrive in onMeterViewPositionChanged, which
 * converts the pixel offset to a reading, notifies the listener and starts a 100 ms poll. When the
 * poll sees the offset stop changing and no finger is down, it asks the tape to snap to the
 * nearest tenth. Touch dispatch tracks press and release so that a short tap re-centres the tape
 * and the end of a drag starts the poll.
 */
package com.belvarel.medical.tracker.myweight.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;

public class HorizontalMeterView extends FrameLayout {

	
	private Handler mHandler;
	double previousScrollX = 0;;
	private boolean isScrolling = false;
	double currentScrollX;
	boolean isAdjustingScroll;
	double scrollPosition;
	private boolean isTouchDown;
	
	// Polls while scrolling; once the scroll position stops changing, snaps the tape into place
	private Runnable onEverySecond = new Runnable() 
	{
	  public void run() 
	  {
	    // The offset is unchanged since the previous poll, so the scroll has come to rest.
	    if(currentScrollX - previousScrollX == 0) 
	    	isScrolling = false;
	    previousScrollX = currentScrollX;
	    // Once a snap is in progress the poll is not rescheduled and no further snap is issued
	    // until the next touch-down clears the flag.
	    if(!isAdjustingScroll){
		    if (isScrolling)
		    	mHandler.postDelayed(onEverySecond, 100);
		    else if (!isTouchDown)
		    	inchTapeView.adjustScrolling();
	    }
	    
	  }
	};
	 
	public HorizontalMeterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public HorizontalMeterView(Context context) {
		super(context);
		init(context, null);
	}

	public HorizontalMeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private InchTapeView inchTapeView;
	
	private void init(Context context, AttributeSet attrs){
		mHandler = new Handler();
		int maxReading = 550;
    	if (attrs != null){
    		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.tracker_meterview);
    		if (a != null){
    			// Reads attribute index 1 of the styleable, falling back to 550 readings when it
    			// is absent.
    			maxReading = a.getInteger(1, 550);
    			a.recycle();
    		}
    	}
    	inchTapeView = new InchTapeView(this, context, maxReading);
    	addView(inchTapeView);
	}
	
	public void refreshTapeView(int endPosition)
	{
		inchTapeView.alterWeightMeterSize(endPosition);
	}
	
	public void scrollToWeight(float weight){
		inchTapeView.scrollToValue(weight);
	}
	
	void onMeterViewPositionChanged(double scrollPosition, int majorLineDistance){
		this.scrollPosition = scrollPosition / majorLineDistance;
		this.currentScrollX = scrollPosition;
		if (!isScrolling){
			isScrolling = true;
			mHandler.post(onEverySecond);
		}
		try{
			onValueSetListener.onValueSet(this.scrollPosition);
		}catch(NullPointerException ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			isTouchDown = true;
			isAdjustingScroll = false;
			isScrolling = false;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP){
			// A tap of at most 150 ms that did not scroll re-centres the tape on the current
			// reading; this path leaves isTouchDown set.
			if (event.getEventTime() - event.getDownTime() <= 150 && !isScrolling){
				if (event.getX() <= Constants.convertPXToDIP(160, getContext()))
					inchTapeView.scrollToWeight(scrollPosition);
				else
					inchTapeView.scrollToWeight(scrollPosition);
			}
			else{
				// After a longer press the poll is started if it is not already running, so the
				// tape snaps once a fling settles.
				isTouchDown = false;
				if (!isScrolling)
					mHandler.post(onEverySecond);
			}
		}
		// Events are only observed here, even the lift after a drag, when the tape has
		// disallowed interception, so the tape keeps receiving its own touches.
		return super.dispatchTouchEvent(event);
	}

	private OnValueSetListener onValueSetListener;
	
	public void setOnValueSetListener(OnValueSetListener verticalMeterViewListener){
		onValueSetListener = verticalMeterViewListener;
	}	

	public interface OnValueSetListener{
		void onValueSet(double position);
	}
	
}
