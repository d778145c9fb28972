/*
 * Data holder that pairs a display name with an osmdroid TilesOverlay and an enabled flag.
 * LayerAdapter reads the name and flag to draw a row, and LayerMngWindow flips the flag when that
 * row's checkbox is tapped.
 */
package com.fendelor.fmapgstdt.servicewindow;

import org.osmdroid.views.overlay.TilesOverlay;

public class LayerServiceItem {
    String name;
    TilesOverlay tilesOverlay;
    boolean enable;

    public LayerServiceItem(String vname, TilesOverlay vtilesOverlay, boolean venable) {
        name = vname;
        tilesOverlay = vtilesOverlay;
        enable = venable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TilesOverlay getTilesOverlay() {
        return tilesOverlay;
    }

    public void setTilesOverlay(TilesOverlay tilesOverlay) {
        this.tilesOverlay = tilesOverlay;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

}
