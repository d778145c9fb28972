/*
 * Lets the user pick one position on an osmdroid map. Each confirmed single tap clears the
 * overlay's items, places a single marker at the tapped location and passes its longitude and
 * latitude to the registered listener. The stored context supplies the marker drawable, so every
 * constructor keeps it.
 */
package com.fendelor.fmapgstdt.extlayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.fendelor.fmapgstdt.R;

import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class MapSelPosOverlay extends ItemizedIconOverlay{
    Context mContext;
    public OnClickListener onClickListener = null;
    public MapSelPosOverlay(Context pContext, List pList, OnItemGestureListener pOnItemGestureListener) {
        super(pContext, pList, pOnItemGestureListener);
        this.mContext = pContext;
    }

    public MapSelPosOverlay(List pList, Drawable pDefaultDrawable, OnItemGestureListener pOnItemGestureListener, Context pContext) {
        super(pList, pDefaultDrawable, pOnItemGestureListener, pContext);
        this.mContext = pContext;
    }

    public MapSelPosOverlay(List pList, OnItemGestureListener pOnItemGestureListener, Context pContext) {
        super(pList, pOnItemGestureListener, pContext);
        this.mContext = pContext;
    }

    public void setListener(OnClickListener listener){
        this.onClickListener = listener;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        // The base handling still runs but its result is ignored; the tap is always consumed by
        // returning true.
        super.onSingleTapConfirmed(event, mapView);
        removeAllItems();//删除之前点
        // fromPixels maps screen pixels to map coordinates under the current projection; the touch
        // coordinates are truncated to whole pixels.
        GeoPoint geoPoint = (GeoPoint) mapView.getProjection().fromPixels((int)event.getX(), (int)event.getY());
        OverlayItem overlayItem = new OverlayItem("selpos", "SampleDescription", geoPoint);
        overlayItem.setMarker(mContext.getResources().getDrawable(R.drawable.ic_pos_sel));
        addItem(overlayItem);
        mapView.postInvalidate();
        // Without a listener the marker still moves, but nothing is reported.
        if (onClickListener != null) {
            onClickListener.locaton(geoPoint.getLongitude(), geoPoint.getLatitude());
        }
        return true;
    }

    public interface OnClickListener {
        /**
         * Receives longitude first, then latitude.
         */
        void locaton(double lon, double lat);
    }
}
