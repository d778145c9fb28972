/*
 * Holds one search hit: its name, its address, a coordinate string in "lon,lat" form and a type,
 * all set once by the constructor and never changed.
 */
package com.fendelor.fmapgstdt.search;

/**
 * 搜索到的兴趣点
 */
public class PointItem {

    private final String name;
    private final String address;
    private final String lonlat;
    private final String type;

    public PointItem(String name, String address, String lonlat, String type) {
        this.name = name;
        this.address = address;
        this.lonlat = lonlat;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /** 经纬度 "lon,lat" */
    public String getLonlat() {
        return lonlat;
    }
}
