package com.belvarel.app;

import android.app.Fragment;

/**
 * Fragment hosted by an AxialFragmentActivity (which every BaseActivity is).
 */
public class AxialFragment extends Fragment {

	public AxialFragmentActivity getAxialActivity() {
		return (AxialFragmentActivity) getActivity();
	}
}
