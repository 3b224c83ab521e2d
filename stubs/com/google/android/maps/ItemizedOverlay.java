package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which is not served here: an
 * overlay of items, each drawn as the marker at its point. A tap (a touch released without the map
 * being dragged) on an item's marker goes to onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable mDefaultMarker;
    private final List<Item> mItems = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        mDefaultMarker = defaultMarker;
    }

    /** Anchors the marker's bottom centre at the item's point. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Reads the items from createItem after they change. */
    protected final void populate() {
        mItems.clear();
        for (int i = 0; i < size(); i++) {
            mItems.add(createItem(i));
        }
    }

    protected boolean onTap(int index) {
        return false;
    }

    protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
        return marker.getBounds().contains(hitX, hitY);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || mDefaultMarker == null) {
            return;
        }
        Point p = new Point();
        for (Item item : mItems) {
            mapView.getProjection().toPixels(item.getPoint(), p);
            canvas.save();
            canvas.translate(p.x, p.y);
            mDefaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        if (event.getAction() != MotionEvent.ACTION_UP || mapView.mDragged || mDefaultMarker == null) {
            return false;
        }
        Point p = new Point();
        for (int i = mItems.size() - 1; i >= 0; i--) {
            mapView.getProjection().toPixels(mItems.get(i).getPoint(), p);
            if (hitTest(mItems.get(i), mDefaultMarker, (int) event.getX() - p.x, (int) event.getY() - p.y)) {
                return onTap(i);
            }
        }
        return false;
    }
}
