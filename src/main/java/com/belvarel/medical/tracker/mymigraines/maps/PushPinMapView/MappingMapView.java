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
public class MappingMapView extends MapView {

	/** Maintains context for MappingMapView. */
	private Context context;
	/** Maintains the state of gestureDetector. */
	private GestureDetector gestureDetector;

	/**
	 * Public constructor to initialize MappingMapView.
	 * @param aContext Context for MappingMapView; must implement the gesture listeners.
	 * @param attrs {@link AttributeSet} attributes from the layout XML.
	 */
	public MappingMapView(Context aContext, AttributeSet attrs) {
		super(aContext, attrs);
		this.context = aContext;
		// The context must implement both gesture listener interfaces, or these casts throw
		// ClassCastException when the view is built.
		this.gestureDetector = new android.view.GestureDetector(
				(GestureDetector.OnGestureListener) context);
		this.gestureDetector
				.setOnDoubleTapListener((GestureDetector.OnDoubleTapListener) context);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.maps.MapView#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// The gesture detector gets first claim on each event; the map handles the rest.
		// Exceptions are printed and the event is treated as not handled.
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
