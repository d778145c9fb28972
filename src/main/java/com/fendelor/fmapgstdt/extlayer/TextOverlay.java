package com.fendelor.fmapgstdt.extlayer;

import android.content.Context;
import android.graphics.Canvas;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Group overlay of text labels (TextSymbol), drawn in the order they were added.
 */
public class TextOverlay extends Overlay {
    private final List<Overlay> mChildren = new ArrayList<>();

    public TextOverlay(Context ctx) {
        super(ctx);
    }

    public boolean add(Overlay o) {
        return mChildren.add(o);
    }

    public void clear() {
        mChildren.clear();
    }

    /**
     * Removes the label added last; does nothing when there is none.
     */
    public void removeLast() {
        if (!mChildren.isEmpty()) {
            mChildren.remove(mChildren.size() - 1);
        }
    }

    @Override
    public void draw(Canvas c, MapView mapView, boolean shadow) {
        if (!shadow) {
            for (Overlay child : mChildren) {
                child.draw(c, mapView, false);
            }
        }
    }
}
