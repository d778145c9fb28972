package com.fendelor.fmapgstdt.servicewindow;

/**
 * One of the user's own layers in the layer window (a captured layer or the local POIs): its
 * name and whether it is shown; the user may also remove it from the map.
 */
public class LayerUserItem {
    String name;
    boolean enable;

    public LayerUserItem(String vname, boolean venable) {
        name = vname;
        enable = venable;
    }

    public String getName() {
        return name;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
