/*
 * A container overlay that holds only Polyline children in its own nested manager and passes
 * drawing and gestures on to it. Its bounds are the union of the children's boxes, recomputed
 * after each successful add or remove, and cover the whole tile-system world when it is empty.
 * MeasureOverlay stores finished distance lines here.
 */
package com.fendelor.fmapgstdt.extlayer;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.DefaultOverlayManager;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayManager;
import org.osmdroid.views.overlay.OverlayWithIW;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.TilesOverlay;

public class PolylineOverlay extends Overlay {
    protected OverlayManager mOverlayManager;

    public PolylineOverlay(Context ctx) {
        super(ctx);
        mOverlayManager = new DefaultOverlayManager((TilesOverlay) null);
    }

    /**
     * Any overlay that is not a Polyline is turned away with false, and the bounds stay unchanged.
     */
    public boolean add(final Overlay o) {
        if (o instanceof Polyline) {
            boolean result = mOverlayManager.add(o);
            if (result) {
                recalculateBounds();
            }
            return result;
        }
        return false;
    }

    private void recalculateBounds() {
        // Extremes start beyond any real coordinate, so the first child's box sets all four.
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

        // An unchanged southern extreme means there were no children, so the bounds fall back to
        // the whole tile-system world.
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
        // Only the non-shadow pass draws, so each polyline is drawn once per frame.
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
        // When disabled, taps are not passed on, so stored lines ignore them.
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
     * Removes every polyline but leaves mBounds at its last computed value.
     */
    public void clear() {
        mOverlayManager.clear();
    }
}
