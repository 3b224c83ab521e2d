package com.belvarel.app;

/**
 * Base of the app's screens. It is an AxialFragmentActivity, so the fragments it hosts (e.g. the
 * registration ones) reach it through getAxialActivity(); no drawer is set on it.
 */
public class BaseActivity extends AxialFragmentActivity {
}
