/*
 * A thin subclass of ItemizedIconOverlay that passes each of its three constructor forms straight
 * to the matching superclass constructor. It uses the raw List and listener types.
 */
package com.fendelor.fmapgstdt.extlayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.List;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;

public class OverlayItemLayer extends ItemizedIconOverlay {
    public OverlayItemLayer(List pList, Drawable pDefaultMarker, OnItemGestureListener pOnItemGestureListener, Context pContext) {
        super(pList, pDefaultMarker, pOnItemGestureListener, pContext);
    }

    public OverlayItemLayer(List pList, OnItemGestureListener pOnItemGestureListener, Context pContext) {
        super(pList, pOnItemGestureListener, pContext);
    }

    public OverlayItemLayer(Context pContext, List pList, OnItemGestureListener pOnItemGestureListener) {
        super(pContext, pList, pOnItemGestureListener);
    }

    /**
     * Adds no behaviour: taps get the superclass handling unchanged.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        return super.onSingleTapConfirmed(e, mapView);
    }
}
