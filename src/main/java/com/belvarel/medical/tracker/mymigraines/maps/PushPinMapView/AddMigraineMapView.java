package com.belvarel.medical.tracker.mymigraines.maps.PushPinMapView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

/**
 * Extended map view with additional support for gesture listening
 * through its context.
 */
public class AddMigraineMapView extends MapView {

    /** Maintains context for AddMigraineMapView. */
	private Context context;
	
	/** Maintains the state of gestureDetector. */
	private GestureDetector gestureDetector;

	/**
	 * Public constructor to initialize AddMigraineMapView.
	 * @param aContext Context for AddMigraineMapView; must implement the gesture listeners.
	 * @param attrs {@link AttributeSet} attributes from the layout XML.
	 */
	public AddMigraineMapView(Context aContext, AttributeSet attrs){
		super(aContext, attrs);
		this.context = aContext;
		// The context must implement both listener interfaces. Otherwise these casts throw
		// ClassCastException when the view is created.
		this.gestureDetector =
                new android.view.GestureDetector((GestureDetector.OnGestureListener) context);
		this.gestureDetector
                .setOnDoubleTapListener((GestureDetector.OnDoubleTapListener) context);

	}

	/*
	 * (non-Javadoc)
	 * @see com.google.android.maps.MapView#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The gesture detector sees each event first, and only events it does not consume reach
		// the map. An exception from either is printed and the event reported as unhandled.
		boolean retval = false;
		try {
			retval = gestureDetector.onTouchEvent(ev);

			if (retval) {
				return retval;
			} else
				return super.onTouchEvent(ev);
		} catch (Exception x) {
			x.printStackTrace();
			retval = false;
		}
		return retval;
	}
}
