/*
 * Keeps a list of map markers: addOverlayItem appends one and calls populate, after which the base
 * overlay reads them back through size and createItem by index.
 */
package com.belvarel.medical.tracker.mymigraines.home.editmigraine;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Holds the single fixed marker of the migraine shown on the view screen.
 */
public class EditItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	private Context context;

	public EditItemizedOverlay(Context aContext, Drawable marker) {
		// Anchors the marker image at its bottom centre, so its tip sits on the item's position.
		super(boundCenterBottom(marker));
		context = aContext;
	}

	public void addOverlayItem(OverlayItem item) {
		items.add(item);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	protected boolean onTap(int index) {
		// Reports every tap as handled without doing anything.
		return true;
	}
}
