/*
 * Draws a single text label at a fixed geographic point on an osmdroid map. Text, color and size
 * are held in fields read on every draw, so the setters take effect on the next redraw. The bounds
 * are a zero-size box at the point and are rebuilt whenever setPoint moves it.
 */
package com.fendelor.fmapgstdt.extlayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class TextSymbol extends Overlay {
    GeoPoint point;
    String textStr;
    float textSize;
    int textColor;

    public TextSymbol(Context context, GeoPoint point, String textStr, int color) {
        super(context);
        this.point = point;
        this.textStr = textStr;
        this.textColor = color;

        // Default size in pixels when no size is given.
        textSize = 32;

        // North equals south and east equals west, so the box is just the label's anchor point.
        mBounds = new BoundingBox(point.getLatitude(), point.getLongitude(),
                point.getLatitude(), point.getLongitude());
    }

    public TextSymbol(Context context, GeoPoint point, String textStr, int color, float textSize) {
        super(context);
        this.point = point;
        this.textStr = textStr;
        this.textColor = color;
        this.textSize = textSize;

        mBounds = new BoundingBox(point.getLatitude(), point.getLongitude(),
                point.getLatitude(), point.getLongitude());
    }

    @Override
    public void draw(final Canvas pCanvas, final MapView pMapView, final boolean pShadow) {
        super.draw(pCanvas, pMapView, pShadow);

        // Passing null lets the projection create a new Point for the pixel position.
        Point screenPoint = pMapView.getProjection().toPixels(point, null);
        if (screenPoint != null) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTextSize(textSize);
            paint.setColor(textColor);
            // The x shift assumes 16 pixels per character whatever the text size: a 5-character
            // label starts 5*16/2 = 40 pixels left of the point, and the point's y is the text
            // baseline.
            pCanvas.drawText(textStr, (screenPoint.x - (textStr.length() * 16 / 2)), (screenPoint.y), paint);
        }
    }

    public GeoPoint getPoint() {
        return point;
    }

    public void setPoint(GeoPoint point) {
        this.point = point;
        // Bounds follow the new point so the overlay still reports where the label is.
        mBounds = new BoundingBox(point.getLatitude(), point.getLongitude(),
                point.getLatitude(), point.getLongitude());
    }

    public String getTextStr() {
        return textStr;
    }

    public void setTextStr(String textStr) {
        this.textStr = textStr;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
