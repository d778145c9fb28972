/*
 * Lets the user sketch a temporary red line or shaded area on an osmdroid map, point by point, and
 * then commit it, drop it or export it as WKT. The overlay holds its own overlay manager and
 * forwards drawing and touch events to it while enabled. The manager holds a stored polygon layer,
 * a stored polyline layer and the shape in progress. The shared list pts holds the current shape's
 * vertices; tempLine or tempArea is created on the first point for the current drawType and ended
 * by save(), remove() or clear(). add(Overlay) and remove(Overlay) recompute mBounds to cover all
 * children.
 */
package com.fendelor.fmapgstdt.extlayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import java.util.ArrayList;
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
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.TilesOverlay;

public class TempDrawOverlay extends Overlay {

    private Context mctx;
    /**
     * Child overlays drawn inside this one; built with no tiles overlay, so it holds only the
     * vector layers and shapes added here.
     */
    protected OverlayManager mOverlayManager;
    private PolygonOverlay polygonOverlay;
    private PolylineOverlay polylineOverlay;

    private Polyline tempLine;
    private Polygon tempArea;
    /**
     * Vertices of the shape in progress in the order added; shared by line and area mode and
     * emptied whenever a shape starts or ends.
     */
    private List<GeoPoint> pts = new ArrayList<>();
    /**
     * Starts as empty, so taps and addpnt add nothing until setDrawType picks line or area.
     */
    private DrawType drawType = DrawType.empty;
    /**
     * Copy of pts with the first point appended, i.e. the closed ring of the area; rebuilt on each
     * area vertex and handed out by getPoints().
     */
    private List<GeoPoint> tempPts = new ArrayList<>();


    public enum DrawType {empty, line, area}


    public TempDrawOverlay(Context ctx) {
        super(ctx);
        mctx = ctx;
        mOverlayManager = new DefaultOverlayManager((TilesOverlay) null);
        polygonOverlay = new PolygonOverlay(ctx);
        polylineOverlay = new PolylineOverlay(ctx);
        // The two stored layers are the first children; clear() re-adds them in this same order.
        mOverlayManager.add(polygonOverlay);
        mOverlayManager.add(polylineOverlay);
    }

    public boolean add(final Overlay overlay) {
        final boolean result = mOverlayManager.add(overlay);
        if (result) {
            recalculateBounds();
        }
        return result;
    }

    /**
     * Takes the union of every child's bounds: children spanning latitude 10..20 and 15..30 give
     * 10..30, and longitude is combined the same way.
     */
    private void recalculateBounds() {
        double minLatitude = Double.MAX_VALUE;
        double maxLatitude = -Double.MAX_VALUE;
        double minLongitude = Double.MAX_VALUE;
        double maxLongitude = -Double.MAX_VALUE;
        for (final Overlay osmOverlay : mOverlayManager) {
            final BoundingBox bounds = osmOverlay.getBounds();
            minLatitude = Math.min(minLatitude, bounds.getLatSouth());
            minLongitude = Math.min(minLongitude, bounds.getLonWest());
            maxLatitude = Math.max(maxLatitude, bounds.getLatNorth());
            maxLongitude = Math.max(maxLongitude, bounds.getLonEast());
        }
        // The minimum is still at its start value only when the loop saw no child, so the bounds
        // fall back to the whole tile system world.
        if (minLatitude == Double.MAX_VALUE) {
            final TileSystem tileSystem = MapView.getTileSystem();
            mBounds = new BoundingBox(tileSystem.getMaxLatitude(), tileSystem.getMaxLongitude(),
                    tileSystem.getMinLatitude(), tileSystem.getMinLongitude());
        } else {
            mBounds = new BoundingBox(maxLatitude, maxLongitude, minLatitude, minLongitude);
        }
    }

    public boolean remove(final Overlay overlay) {
        final boolean result = mOverlayManager.remove(overlay);
        if (result) {
            recalculateBounds();
        }
        return result;
    }

    @Override
    public void draw(final Canvas canvas, final Projection pj) {
        mOverlayManager.onDraw(canvas, pj);
    }

    @Override
    public void draw(final Canvas pCanvas, final MapView pMapView, final boolean pShadow) {
        // Children are drawn only in the non-shadow pass, so they are not painted twice.
        if (!pShadow)
            mOverlayManager.onDraw(pCanvas, pMapView);
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent pE, final MapView pMapView) {
        // When disabled this returns false without forwarding, leaving the event to the map and
        // other overlays.
        return isEnabled() && mOverlayManager.onSingleTapUp(pE, pMapView);
    }

    /**
     * Each confirmed tap while enabled adds the tapped position to the shape for the current
     * drawType. A new red shape is started on the first tap. Returning false lets the tap still
     * reach other overlays.
     */
    @Override
    public boolean onSingleTapConfirmed(final MotionEvent pE, final MapView pMapView) {
        if (isEnabled()) {
            if (drawType == DrawType.line) {
                if (tempLine == null) {
                    tempLine = new Polyline(pMapView);
                    tempLine.setColor(Color.RED);
                    tempLine.setWidth(3f);
                    add(tempLine);

                    // Cleared only when a new shape is created, so the new shape starts from no
                    // vertices.
                    pts.clear();
                }
                // Screen coordinates are truncated to whole pixels before conversion; fromPixels
                // is declared to return IGeoPoint, hence the cast.
                GeoPoint geoPoint = (GeoPoint) pMapView.getProjection().fromPixels((int) pE.getX(), (int) pE.getY());
                pts.add(geoPoint);
                tempLine.setPoints(pts);
                // Geodesic mode draws each segment along a great circle rather than a straight
                // screen line.
                tempLine.setGeodesic(true);
            } else if (drawType == DrawType.area) {
                if (tempArea == null) {
                    tempArea = new Polygon(pMapView);
                    // Alpha 90 of 255 keeps the grey fill see-through so the map stays visible
                    // under the area.
                    tempArea.setFillColor(Color.argb(90, 125, 125, 125));
                    tempArea.setStrokeColor(Color.RED);
                    tempArea.setStrokeWidth(2);
                    add(tempArea);
                    pts.clear();
                }
                GeoPoint geoPoint = (GeoPoint) pMapView.getProjection().fromPixels((int) pE.getX(), (int) pE.getY());

                pts.add(geoPoint);
                tempArea.setPoints(pts);
                tempArea.setGeodesic(true);

                // With vertices A, B, C this builds A, B, C, A; pts itself stays open.
                tempPts.clear();
                for (int i = 0; i < pts.size(); i++) {
                    tempPts.add(pts.get(i));
                }
                tempPts.add(pts.get(0));

                Polygon tmp = new Polygon(pMapView);
                tmp.setPoints(tempPts);
                tmp.setGeodesic(true);
            }
            // Forces a redraw so the new vertex shows at once.
            pMapView.invalidate();
        }
        return false;
    }

    @Override
    public boolean onLongPress(final MotionEvent pE, final MapView pMapView) {
        return isEnabled() && mOverlayManager.onLongPress(pE, pMapView);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent pE, final MapView pMapView) {
        return isEnabled() && mOverlayManager.onTouchEvent(pE, pMapView);
    }

    public void closeAllInfoWindows() {
        // Folder overlays close every window of their nested children; single overlays with an
        // info window close their own.
        for (final Object osmOverlay : mOverlayManager) {
            if (osmOverlay instanceof FolderOverlay) {
                ((FolderOverlay) osmOverlay).closeAllInfoWindows();
            } else if (osmOverlay instanceof OverlayWithIW) {
                ((OverlayWithIW) osmOverlay).closeInfoWindow();
            }
        }
    }

    @Override
    public void onDetach(final MapView pMapView) {
        // The null check makes a second detach do nothing once the manager has been dropped.
        if (mOverlayManager != null) {
            mOverlayManager.onDetach(pMapView);
        }
        mOverlayManager = null;
    }


    /**
     * Commits the shape in progress for the current drawType by moving it from this overlay's
     * children into the matching stored layer; a line is kept with any number of points, an area
     * needs at least three.
     */
    public void save() {
        if (drawType == DrawType.line) {
            if (tempLine != null) {
                if (polylineOverlay == null) {
                    polylineOverlay = new PolylineOverlay(mctx);
                }
                // Kept only in the stored layer, so it is drawn and hit-tested once.
                remove(tempLine);
                polylineOverlay.add(tempLine);
                tempLine = null;

                pts.clear();
            }
        } else if (drawType == DrawType.area) {
            if (tempArea != null) {
                // An area of one or two points is removed and dropped rather than stored, e.g. two
                // taps leave nothing behind.
                if (pts.size() >= 3) {
                    if (polygonOverlay == null) {
                        polygonOverlay = new PolygonOverlay(mctx);
                    }
                    remove(tempArea);
                    polygonOverlay.add(tempArea);
                    tempArea = null;
                    pts.clear();
                } else {
                    remove(tempArea);
                    tempArea = null;
                    pts.clear();
                }
            }
        }
    }

    /**
     * Takes back the most recently added vertex of the shape in progress; with no vertices it
     * changes nothing.
     */
    public void redo(MapView mapView) {
        if (drawType == DrawType.line) {
            if (tempLine != null) {
                if (pts.size() > 0) {
                    pts.remove(pts.size() - 1);
                    tempLine.setPoints(pts);
                }
            }
        } else if (drawType == DrawType.area) {
            if (tempArea != null) {
                if (pts.size() > 0) {
                    pts.remove(pts.size() - 1);
                    // After the last vertex is removed pts is empty, which is why the ring below
                    // is closed only when a point remains.
                    tempArea.setPoints(pts);

                    tempPts.clear();
                    for (int i = 0; i < pts.size(); i++) {
                        tempPts.add(pts.get(i));
                    }

                    // Close the ring with the first point.
                    if (!pts.isEmpty())
                        tempPts.add(pts.get(0));
                    Polygon tmp = new Polygon(mapView);
                    tmp.setPoints(tempPts);
                    tmp.setGeodesic(true);
                }
            }
        }
        // Runs even when nothing was removed, so the map is redrawn in every case.
        mapView.invalidate();
    }

    /**
     * Discards the shape in progress for the current drawType without saving it.
     */
    public void remove() {
        if (drawType == DrawType.line) {
            if (tempLine != null) {
                // Goes through remove(Overlay) so the bounds are recomputed without the discarded
                // shape.
                remove(tempLine);
                tempLine = null;
                pts.clear();
            }
        } else if (drawType == DrawType.area) {
            if (tempArea != null) {
                remove(tempArea);
                tempArea = null;
                pts.clear();
            }
        }
    }

    public void setDrawType(DrawType type) {
        // save() goes by drawType, so it must run before the type changes. Otherwise the old
        // shape would be looked up under the new type and left uncommitted.
        save();
        // Only now does drawType change, after save() has finished.
        drawType = type;
    }

    /**
     * Empties the stored layers and drops the shape in progress; the empty stored layers go back
     * into the manager, so the next points start a new shape that is drawn and saved.
     */
    public void clear() {
        if (polylineOverlay != null) {
            polylineOverlay.clear();
        }
        if (polygonOverlay != null) {
            polygonOverlay.clear();
        }
        // Removes every child, including the shape in progress, before the two emptied stored
        // layers are re-added.
        mOverlayManager.clear();
        mOverlayManager.add(polygonOverlay);
        mOverlayManager.add(polylineOverlay);
        // Both shapes are dropped, so the next point in either mode creates a fresh shape.
        tempLine = null;
        tempArea = null;
        pts.clear();
    }

    /**
     * Adds a given geographic point to the shape for the current drawType, the same way a
     * confirmed tap does but without converting from screen pixels; nothing happens while the
     * overlay is disabled.
     */
    public void addpnt(MapView mapView, GeoPoint geoPoint) {
        if (isEnabled()) {
            if (drawType == DrawType.line) {
                if (tempLine == null) {
                    tempLine = new Polyline(mapView);
                    tempLine.setColor(Color.RED);
                    tempLine.setWidth(3f);
                    add(tempLine);

                    pts.clear();
                }
                pts.add(geoPoint);
                tempLine.setPoints(pts);
                tempLine.setGeodesic(true);
            } else if (drawType == DrawType.area) {
                if (tempArea == null) {
                    tempArea = new Polygon(mapView);
                    tempArea.setFillColor(Color.argb(90, 125, 125, 125));
                    tempArea.setStrokeColor(Color.RED);
                    tempArea.setStrokeWidth(2);
                    add(tempArea);
                    pts.clear();
                }
                pts.add(geoPoint);
                tempArea.setPoints(pts);
                tempArea.setGeodesic(true);

                tempPts.clear();
                for (int i = 0; i < pts.size(); i++) {
                    tempPts.add(pts.get(i));
                }

                // Close the ring with the first point.
                tempPts.add(pts.get(0));
                Polygon tmp = new Polygon(mapView);
                tmp.setPoints(tempPts);
                tmp.setGeodesic(true);
            }
            mapView.invalidate();
        }
    }

    /**
     * Returns the list held in the field, not a copy, so later area points change what the caller
     * holds; only area mode fills it.
     */
    public List<GeoPoint> getPoints() {
        return tempPts;
    }

    /**
     * Uses the type passed in, not the current drawType, and reads pts, so it has to run before
     * save() or remove() empties that list; any other type gives an empty string.
     */
    public String getWkt(DrawType drawType) {

        String wkt = "";
        if (drawType == DrawType.line) {
            wkt = "LINESTRING(";
            for (int i = 0; i < pts.size(); i++) {
                // Points (lon 1, lat 2) and (3, 4) give "LINESTRING(1.0 2.0,  3.0 4.0)", with a
                // comma and two spaces between pairs and none after the last.
                wkt += pts.get(i).getLongitude() + " " + pts.get(i).getLatitude();
                if (i < pts.size() - 1)
                    wkt += ",  ";
            }
            wkt += ")";
        } else if (drawType == DrawType.area) {
            wkt = "POLYGON((";

            for (int i = 0; i < pts.size(); i++) {
                // Every vertex is followed by a separator and the first vertex is repeated to
                // close the ring: A, B, C give "POLYGON((A,  B,  C,  A))".
                wkt += pts.get(i).getLongitude() + " " + pts.get(i).getLatitude();
                wkt += ",  ";
            }

            // With no vertices the result is "POLYGON(())".
            if (pts.size() > 0)
                wkt += pts.get(0).getLongitude() + " " + pts.get(0).getLatitude();

            wkt += "))";
        }
        return wkt;
    }

}
