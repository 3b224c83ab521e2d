package com.belvarel.app;

import android.app.ListFragment;

/**
 * List fragment hosted by an AxialFragmentActivity (which every BaseActivity is).
 */
public class AxialListFragment extends ListFragment {

	public AxialFragmentActivity getAxialActivity() {
		return (AxialFragmentActivity) getActivity();
	}
}
