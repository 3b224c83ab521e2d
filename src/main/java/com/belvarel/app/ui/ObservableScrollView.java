/*
 * A ScrollView that passes every scroll change to at most one listener; setCallbacks replaces it,
 * and null stops the calls.
 */
package com.belvarel.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its Callbacks each time it scrolls.
 */
public class ObservableScrollView extends ScrollView {

	public interface Callbacks {
		void onScrollChanged();
	}

	private Callbacks mCallbacks;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallbacks(Callbacks callbacks) {
		mCallbacks = callbacks;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mCallbacks != null) {
			// The offsets are not passed on, since the callback takes no arguments.
			mCallbacks.onScrollChanged();
		}
	}
}
