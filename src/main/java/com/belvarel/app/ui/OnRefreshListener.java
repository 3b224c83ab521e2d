package com.belvarel.app.ui;

/**
 * A screen or fragment that reloads what it shows when asked to.
 */
public interface OnRefreshListener {
	void refresh();
}
