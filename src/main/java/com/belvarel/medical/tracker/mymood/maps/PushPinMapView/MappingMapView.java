/*
 * Routes touches like AddMoodMapView: the context's GestureDetector listeners see each event
 * first, and only events they leave unconsumed reach MapView's own handling.
 */
package com.belvarel.medical.tracker.mymood.maps.PushPinMapView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

public class MappingMapView extends MapView{
	
	private GestureDetector gestureDetector;
	private Context context;
	
	public MappingMapView(Context aContext, AttributeSet attrs) {
		super(aContext, attrs);	
		context= aContext;
		// Both casts require the context to implement OnGestureListener and OnDoubleTapListener;
		// otherwise construction throws ClassCastException.
		gestureDetector = new GestureDetector((GestureDetector.OnGestureListener) context);
		gestureDetector.setOnDoubleTapListener((GestureDetector.OnDoubleTapListener) context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		try{
			if(gestureDetector.onTouchEvent(event))
				return true;
			return super.onTouchEvent(event);
		}catch(Exception e){
			// After printing the exception the method returns false, marking the event unhandled.
			e.printStackTrace();
		}
		return false;
	}
}
