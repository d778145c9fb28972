/*
 * A container overlay that keeps polygons in its own nested manager and passes drawing and
 * gestures on to it. Its bounds are the union of its children's bounds, recomputed after each
 * successful add or remove. An optional tap callback sees every confirmed tap, and a click
 * listener can be fanned out to the polygons held at the time it is set. MeasureOverlay uses it to
 * store finished areas.
 */
package com.fendelor.fmapgstdt.extlayer;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.List;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.DefaultOverlayManager;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayManager;
import org.osmdroid.views.overlay.OverlayWithIW;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.TilesOverlay;

public class PolygonOverlay extends Overlay {
    /**
     * This interface can be used to receive single-tap notifications on this overlay.
     */
    public interface OnSingleTap {
        /**
         * Called when the user taps on the map.
         *
         * @param e       motion event propagated by map view
         * @param mapView the map where the event occured
         */
        void onSingleTap(MotionEvent e, MapView mapView);
    }

    /**
     * The listener to receive single-tap events on this overlay.
     */
    public OnSingleTap mOnSingleTap = null;

    /**
     * The callback is called from onSingleTapConfirmed before the enabled check.
     */
    public void setOnSingleTap(OnSingleTap mOnSingleTap) {
        this.mOnSingleTap = mOnSingleTap;
    }

    /**
     * Set to null by onDetach, so no method that uses it may run after detach.
     */
    protected OverlayManager mOverlayManager;

    public PolygonOverlay(Context ctx) {
        super(ctx);
        mOverlayManager = new DefaultOverlayManager((TilesOverlay) null);
    }

    public List<Overlay> getOverlays() {

        return mOverlayManager.overlays();
    }

    public interface OnClickListener {

        /**
         * Method is called when user taps on the polygon.
         *
         * @param polygon the tapped polygon
         * @param mapView the map where event occurred
         * @param eventPos the position where event occurred
         */
        void onClick(Polygon polygon, MapView mapView, GeoPoint eventPos);
    }

    /**
     * The listener to receive click events on the polygons.
     */
    public OnClickListener mOnClickListener = null;

    /**
     * Wraps the listener onto each polygon present at call time, so polygons added later do not
     * get it. Every child must be a Polygon or the cast throws. The wrapper returns false, so the
     * tap is not consumed.
     */
    public void setOnClickListener(final OnClickListener listener) {
        mOnClickListener = listener;
        for (int i = 0; i < mOverlayManager.overlays().size(); i++) {
            ((Polygon) mOverlayManager.overlays().get(i)).setOnClickListener(new Polygon.OnClickListener() {
                @Override
                public boolean onClick(Polygon polygon, MapView map, GeoPoint eventPos) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(polygon, map, eventPos);
                    }
                    return false;
                }
            });
        }
    }

    public boolean add(Overlay o) {
        boolean result = mOverlayManager.add(o);
        if (result) {
            recalculateBounds();
        }
        return result;
    }

    /**
     * Adds items in order and stops at the first one the manager rejects, returning false. An
     * empty list returns true and still recomputes the bounds.
     */
    public boolean add(List<Overlay> o) {
        boolean bflag = true;
        for (int i = 0; i < o.size(); i++) {
            bflag = mOverlayManager.add(o.get(i));
            if (!bflag)
                break;
        }
        if (bflag) {
            recalculateBounds();
        }
        return bflag;

    }

    private void recalculateBounds() {
        // Each extreme starts beyond any real coordinate, so the first child's box replaces it.
        double latSouth = Double.MAX_VALUE, latNorth = -Double.MAX_VALUE, lonWest = Double.MAX_VALUE, lonEast = -Double.MAX_VALUE, latTmp, lonTmp;

        // find max extend
        for (Overlay overlay : mOverlayManager) {
            final BoundingBox bb = overlay.getBounds();
            latTmp = bb.getLatSouth();
            latSouth = latTmp < latSouth ? latTmp : latSouth;
            lonTmp = bb.getLonWest();
            lonWest = lonTmp < lonWest ? lonTmp : lonWest;
            latTmp = bb.getLatNorth();
            latNorth = latTmp > latNorth ? latTmp : latNorth;
            lonTmp = bb.getLonEast();
            lonEast = lonTmp > lonEast ? lonTmp : lonEast;
        }

        mBounds = new BoundingBox(latNorth, lonEast, latSouth, lonWest);

        // latSouth still at Double.MAX_VALUE means there were no children, so the bounds fall back
        // to the whole tile-system world.
        if (latSouth == Double.MAX_VALUE) {
            final TileSystem ts = MapView.getTileSystem();
            mBounds = new BoundingBox(ts.getMaxLatitude(), ts.getMaxLongitude(),
                    ts.getMinLatitude(), ts.getMinLongitude());
        } else {
            mBounds = new BoundingBox(latNorth, lonEast, latSouth, lonWest);
        }
    }

    public boolean remove(Overlay o) {
        boolean result = mOverlayManager.remove(o);
        if (result) {
            recalculateBounds();
        }
        return result;
    }

    @Override
    public void draw(Canvas c, Projection pj) {
        mOverlayManager.onDraw(c, pj);
    }

    @Override
    public void draw(Canvas c, MapView mapView, boolean shadow) {
        if (!shadow) {
            mOverlayManager.onDraw(c, mapView);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e, MapView mapView) {
        if (isEnabled()) {
            return mOverlayManager.onSingleTapUp(e, mapView);
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        // The tap callback fires even when this overlay is disabled. Only passing the tap on to
        // children depends on isEnabled.
        if (mOnSingleTap != null) {
            mOnSingleTap.onSingleTap(e, mapView);
        }
        if (isEnabled()) {
            return mOverlayManager.onSingleTapConfirmed(e, mapView);
        }
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e, MapView mapView) {
        if (isEnabled()) {
            return mOverlayManager.onLongPress(e, mapView);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        if (isEnabled()) {
            return mOverlayManager.onTouchEvent(e, mapView);
        }
        return false;
    }

    public void closeAllInfoWindows() {
        for (Overlay overlay : mOverlayManager) {
            if (overlay instanceof FolderOverlay) {
                ((FolderOverlay) overlay).closeAllInfoWindows();
            } else if (overlay instanceof OverlayWithIW) {
                ((OverlayWithIW) overlay).closeInfoWindow();
            }
        }
    }

    @Override
    public void onDetach(MapView mapView) {
        if (mOverlayManager != null) {
            mOverlayManager.onDetach(mapView);
        }
        mOverlayManager = null;
    }

    /**
     * Removes every polygon but leaves mBounds as it was, since no recalculation follows.
     */
    public void clear() {
        mOverlayManager.clear();
    }
}
