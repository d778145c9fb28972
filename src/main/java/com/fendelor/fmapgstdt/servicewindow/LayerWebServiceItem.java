package com.fendelor.fmapgstdt.servicewindow;

/**
 * One WMS/WMTS layer in the layer window: its name and whether it is shown.
 */
public class LayerWebServiceItem {
    String name;
    boolean enable;

    public LayerWebServiceItem(String vname, boolean venable) {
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
