/*
 * Lets the user measure a distance or an area by tapping the map. Each confirmed tap turns the
 * touch position into a GeoPoint and appends it to pts. In line mode the points feed a red
 * polyline, with a running-length label at each tap. In area mode they feed a filled polygon, with
 * one area label at the computed centre point. The shape in progress and its label overlay sit
 * directly in the nested manager. save() moves them into the three stored layers, remove() drops
 * them, and redo() takes back the last point. Drawing and most gestures are passed on to the
 * nested manager, so stored and in-progress shapes render and react together.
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

/**
 * Groups the stored measurement layers and the measurement in progress under one nested overlay
 * manager.
 */
public class MeasureOverlay extends Overlay {

    /**
     * Holds the children, in drawing order. It is set to null by onDetach, so no method that uses
     * it may run after detach.
     */
    protected OverlayManager mOverlayManager;
    /**
     * Stored layers that receive finished areas, finished lines and their labels from save().
     */
    private PolygonOverlay polygonOverlay;
    private PolylineOverlay polylineOverlay;
    private TextOverlay textOverlay;


    /**
     * Vertices of the measurement in progress, in tap order. The same list object is handed to the
     * shape on every tap.
     */
    private List<GeoPoint> pts = new ArrayList<>();
    /**
     * Starts as empty, so taps add nothing until a line or area type is set.
     */
    private MeasureType measureType = MeasureType.empty;

    /**
     * In-progress shapes and their labels. Each is null when no measurement of that kind is
     * underway, and each is non-null between the first tap and save(), remove() or clear().
     */
    private Polyline tempLine;
    private Polygon tempArea;
    private TextOverlay tempTexts;


    /**
     * Scratch copy of pts closed back to its first point, used only to measure the perimeter.
     */
    private List<GeoPoint> tempPts = new ArrayList<>();
    private Context mctx;

    public MeasureOverlay(Context ctx) {
        super(ctx);
        mctx = ctx;

        // With a null tiles overlay the manager draws no base map, only the overlays added to it.
        mOverlayManager = new DefaultOverlayManager((TilesOverlay) null);

        polygonOverlay = new PolygonOverlay(ctx);
        polylineOverlay = new PolylineOverlay(ctx);
        textOverlay = new TextOverlay(ctx);

        // Added in this order so that, drawn in list order, labels land above lines and lines
        // above areas. clear() re-adds them in the same order.
        mOverlayManager.add(polygonOverlay);
        mOverlayManager.add(polylineOverlay);
        mOverlayManager.add(textOverlay);

    }


    public boolean add(Overlay o) {
        boolean result = mOverlayManager.add(o);
        if (result) {
            recalculateBounds();
        }
        return result;
    }


    /**
     * Builds the union of every child's bounding box. For example, children spanning latitudes
     * 10..20 and 15..30 give 10..30.
     */
    private void recalculateBounds() {
        double latSouth = 90, latNorth = -90, lonWest = 180, lonEast = -180, latTmp, lonTmp;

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

        // latSouth still at its start value of 90 means no child lowered it, as with an empty
        // manager, so the bounds fall back to the whole tile-system world.
        if (latSouth == 90) {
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
        // Skipping the shadow pass keeps the children from being drawn twice per frame.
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
        if (isEnabled()) {
            if (measureType == MeasureType.line) {
                // The first tap of a measurement creates the shape and its label overlay and
                // empties pts, so leftover points never leak into a new line.
                if (tempLine == null) {
                    tempLine = new Polyline(mapView);
                    tempLine.setColor(Color.RED);
                    tempLine.setWidth(3);
                    tempTexts = new TextOverlay(mctx);
                    add(tempLine);
                    add(tempTexts);
                    pts.clear();
                }

                // fromPixels returns an IGeoPoint, and the cast relies on it being a GeoPoint.
                GeoPoint gp = (GeoPoint) mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
                pts.add(gp);
                tempLine.setPoints(pts);
                tempLine.setGeodesic(true);

                // getDistance gives the total length so far in metres, so each label shows the
                // running total at its own tap. 2500 shows as "2.500 km", and exactly 1000 stays
                // "1000 m" because the test is strict.
                double dis = tempLine.getDistance();
                String text;
                if (dis > 1000) {
                    dis = dis / 1000;
                    text = String.format("%.3f km", dis);
                } else {
                    text = String.format("%.0f m", dis);
                }
                TextSymbol textSymbol = new TextSymbol(mctx, gp, text, Color.RED);

                tempTexts.add(textSymbol);

            } else if (measureType == MeasureType.area) {
                if (tempArea == null) {
                    tempArea = new Polygon(mapView);
                    tempArea.setFillColor(Color.argb(90, 125, 125, 125));
                    tempArea.setStrokeColor(Color.RED);
                    tempArea.setStrokeWidth(2);
                    tempTexts = new TextOverlay(mctx);
                    add(tempArea);
                    add(tempTexts);
                    pts.clear();
                }

                GeoPoint gp = (GeoPoint) mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
                pts.add(gp);
                tempArea.setPoints(pts);
                tempArea.setGeodesic(true);

                // pts is copied and its first point appended, so the measured perimeter includes
                // the closing edge. tmpPolygon is never added to the manager or drawn.
                tempPts.clear();

                for (int i = 0; i < pts.size(); i++) {
                    tempPts.add(pts.get(i));
                }
                tempPts.add(pts.get(0));
                Polygon tmpPolygon = new Polygon(mapView);
                tmpPolygon.setPoints(tempPts);
                tmpPolygon.setGeodesic(true);

                // An area needs at least three vertices, so with one or two points no label is
                // shown yet.
                if (pts.size() >= 3) {
                    double dis = tmpPolygon.getDistance();
                    double area = GisAlgorithmApI.calculateArea(pts);
                    GeoPoint centerPoint = GisAlgorithmApI.getCenterOfGravityPoint(pts);

                    String textdis, textarea;
                    if (dis > 1000) {
                        dis = dis / 1000;
                        textdis = String.format("%.3f km", dis);
                    } else {
                        textdis = String.format("%.0f m", dis);
                    }

                    // Results above 100000 are shown in square kilometres with six decimals, e.g.
                    // 250000 becomes "0.250000 平方千米". Smaller results are shown as whole square
                    // metres.
                    if (area > 100000) {
                        area = area / 1000000;
                        textarea = String.format("%.6f 平方千米", area);
                    } else {
                        textarea = String.format("%.0f 平方米", area);
                    }
                    // Earlier labels are cleared, so the area mode shows only one label, at the
                    // centre point.
                    tempTexts.clear();

                    TextSymbol textSymbol = new TextSymbol(mctx, centerPoint, textarea, Color.RED);

                    tempTexts.add(textSymbol);
                }
            }
            mapView.invalidate();
        }
        // Returning false leaves the tap unconsumed, so other map overlays also receive it.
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


    /**
     * Closes info windows on every direct child: folders close all of theirs, and single
     * info-window overlays close their own.
     */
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

    public void save() {
        // The shape and its labels move from the nested manager into the stored layers, so clear()
        // is the only way to erase them afterwards. Resetting the temp fields makes the next tap
        // start a new measurement.
        if (measureType == MeasureType.line) {
            if (tempLine != null) {
                // Kept only in the stored layers, so it is drawn and handled once.
                remove(tempLine);
                remove(tempTexts);
                polylineOverlay.add(tempLine);
                tempLine = null;

                textOverlay.add(tempTexts);
                tempTexts = null;

                pts.clear();

            }
        } else if (measureType == MeasureType.area) {
            if (tempArea != null) {
                //面的话，需要3个以上的点
                if (pts.size() >= 3) {

                    remove(tempArea);
                    remove(tempTexts);
                    polygonOverlay.add(tempArea);
                    tempArea = null;

                    textOverlay.add(tempTexts);
                    tempTexts = null;

                    pts.clear();
                } else {
                    // Too few vertices for an area: the shape and its labels are removed from this
                    // overlay.
                    remove(tempArea);
                    tempArea = null;
                    remove(tempTexts);
                    // The labels are emptied as well as unlinked, so nothing that still refers to
                    // the overlay shows them.
                    tempTexts.clear();
                    tempTexts = null;
                    pts.clear();
                }
            }
        }
    }


    /**
     * Drops the last tapped point and the last label and redraws. Nothing happens when no
     * measurement is underway or pts is empty.
     */
    public void redo(MapView mapView) {

        if (measureType == MeasureType.line) {
            if (tempLine != null && pts.size() > 0) {
                pts.remove(pts.size() - 1);
                tempLine.setPoints(pts);
                // In line mode there is one label per tap, so removing the last label keeps labels
                // and points aligned.
                tempTexts.removeLast();
            }
        } else if (measureType == MeasureType.area) {

            if (tempArea != null && pts.size() > 0) {
                pts.remove(pts.size() - 1);
                tempArea.setPoints(pts);
                tempTexts.removeLast();

                tempPts.clear();

                for (int i = 0; i < pts.size(); i++) {
                    tempPts.add(pts.get(i));
                }
                // close the ring only when a point is left
                if (!pts.isEmpty()) {
                    tempPts.add(pts.get(0));
                }
                Polygon tmpPolygon = new Polygon(mapView);
                tmpPolygon.setPoints(tempPts);
                tmpPolygon.setGeodesic(true);

                // Below three points the area label is not rebuilt.
                if (pts.size() >= 3) {
                    double dis = tmpPolygon.getDistance();
                    double area = GisAlgorithmApI.calculateArea(pts);
                    GeoPoint centerPoint = GisAlgorithmApI.getCenterOfGravityPoint(pts);

                    String textdis, textarea;
                    if (dis > 1000) {
                        dis = dis / 1000;
                        textdis = String.format("%.3f km", dis);
                    } else {
                        textdis = String.format("%.0f m", dis);
                    }

                    if (area > 100000) {
                        area = area / 1000000;
                        textarea = String.format("%.6f 平方千米", area);
                    } else {
                        textarea = String.format("%.0f 平方米", area);
                    }
                    tempTexts.clear();

                    TextSymbol textSymbol = new TextSymbol(mctx, centerPoint, textarea, Color.RED);
                    tempTexts.add(textSymbol);
                }
            }
        }
        mapView.invalidate();
    }


    /**
     * Throws away the measurement in progress of the current type without storing it. Stored
     * results stay.
     */
    public void remove() {
        if (measureType == MeasureType.line) {
            if (tempLine != null) {
                remove(tempLine);
                tempLine = null;

                remove(tempTexts);
                tempTexts.clear();
                tempTexts = null;

                pts.clear();
            }
        } else if (measureType == MeasureType.area) {
            if (tempArea != null) {
                remove(tempArea);

                tempArea = null;
                remove(tempTexts);
                tempTexts.clear();
                tempTexts = null;

                pts.clear();

            }
        }
    }


    /**
     * 设置量算类型
     *
     * @param measureType the measure type
     */
    public void setMeasureType(MeasureType measureType) {
        // Saving first means a measurement of the old type is stored, or dropped for an area under
        // three points, before the type changes. Otherwise its temp shape would stay in the
        // manager, unreachable by the new mode.
        save();

        this.measureType = measureType;

    }


    /**
     * the enum measure type.
     */
    public enum MeasureType {empty, line, area}


    /**
     * Empties the stored layers and the nested manager, and drops the measurement in progress. The
     * empty stored layers go back into the manager, so the overlay takes the next measurement.
     */
    public void clear() {
        if (polylineOverlay != null) {
            polylineOverlay.clear();
        }

        if (polygonOverlay != null) {
            polygonOverlay.clear();
        }

        if (textOverlay != null) {
            textOverlay.clear();
        }


        // Clearing the manager also unlinks any in-progress shape, so only the three emptied
        // stored layers come back.
        mOverlayManager.clear();
        mOverlayManager.add(polygonOverlay);
        mOverlayManager.add(polylineOverlay);
        mOverlayManager.add(textOverlay);
        tempLine = null;
        tempArea = null;
        tempTexts = null;
        pts.clear();
    }
}
