package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which is not served here. A
 * plain stand-in of the map renderer: it keeps its centre, zoom level and overlays, places points
 * with the Web Mercator projection, draws a plain background with the overlays over it (no map
 * tiles), hands touches to the overlays, pans when dragged, and lays out children added with
 * MapView.LayoutParams at their points.
 */
public class MapView extends ViewGroup {

    static final int MAX_ZOOM = 21;
    private static final int BACKGROUND = 0xFFE8E6DF;

    GeoPoint mCenter = new GeoPoint(0, 0);
    int mZoom = 1;
    /** Whether the current touch has dragged the map (then it is no tap). */
    boolean mDragged;

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private final int mTouchSlop;
    private float mDownX, mDownY, mLastX, mLastY;

    private final Projection mProjection = new Projection() {
        @Override
        public GeoPoint fromPixels(int x, int y) {
            double[] c = toWorld(mCenter, mZoom);
            return fromWorld(c[0] + x - getWidth() / 2, c[1] + y - getHeight() / 2, mZoom);
        }

        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            double[] c = toWorld(mCenter, mZoom);
            double[] p = toWorld(in, mZoom);
            out.set((int) Math.round(p[0] - c[0]) + getWidth() / 2, (int) Math.round(p[1] - c[1]) + getHeight() / 2);
            return out;
        }
    };

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** No map imagery is drawn, so there is no satellite view to switch to. */
    public void setSatellite(boolean on) {
    }

    public MapController getController() {
        return mController;
    }

    /** The live list of overlays, drawn first to last. */
    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public Projection getProjection() {
        return mProjection;
    }

    public GeoPoint getMapCenter() {
        return mCenter;
    }

    void moveTo(GeoPoint center, int zoom) {
        mCenter = center;
        mZoom = zoom;
        requestLayout();
        invalidate();
    }

    /** The point in pixels of the whole world's Web Mercator square at this zoom level. */
    static double[] toWorld(GeoPoint p, int zoom) {
        double size = 256.0 * (1 << zoom);
        double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return new double[] {
                (p.getLongitudeE6() / 1E6 + 180) / 360 * size,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size };
    }

    static GeoPoint fromWorld(double x, double y, int zoom) {
        double size = 256.0 * (1 << zoom);
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y / size)));
        double lon = x / size * 360 - 180;
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point p = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x = 0;
            int y = 0;
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof LayoutParams && ((LayoutParams) params).mode == LayoutParams.MODE_MAP) {
                LayoutParams lp = (LayoutParams) params;
                mProjection.toPixels(lp.point, p);
                int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
                int vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
                x = p.x - (horizontal == Gravity.CENTER_HORIZONTAL ? w / 2 : horizontal == Gravity.RIGHT ? w : 0);
                y = p.y - (vertical == Gravity.CENTER_VERTICAL ? h / 2 : vertical == Gravity.BOTTOM ? h : 0);
            }
            child.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
            overlay.draw(canvas, this, false);
        }
    }

    /** Overlays see each touch first, the last added first; a touch none of them takes pans the map. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDragged = false;
            mDownX = mLastX = ev.getX();
            mDownY = mLastY = ev.getY();
        }
        List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTouchEvent(ev, this)) {
                return true;
            }
        }
        if (action == MotionEvent.ACTION_MOVE) {
            if (!mDragged && Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop) {
                mDragged = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (mDragged) {
                double[] c = toWorld(mCenter, mZoom);
                moveTo(fromWorld(c[0] + mLastX - ev.getX(), c[1] + mLastY - ev.getY(), mZoom), mZoom);
            }
            mLastX = ev.getX();
            mLastY = ev.getY();
        }
        if (!mDragged) {
            super.onTouchEvent(ev);
        }
        return true;
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {

        /** The child stands at a point of the map. */
        public static final int MODE_MAP = 0;
        public static final int CENTER = Gravity.CENTER;

        public int mode;
        public GeoPoint point;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.mode = MODE_MAP;
            this.point = point;
            this.alignment = alignment;
        }
    }
}
