/*
 * Collects one bus line result: its name, time and distance values, and ordered lists of
 * coordinate strings and station names built up by the add methods.
 */
package com.fendelor.fmapgstdt.nav;

import java.util.ArrayList;

/**
 * 公交信息
 */
public class BusLineItem {
    String linename = "";// 路线名
    int time = 0;
    int distince = 0;
    /**
     * Both lists start empty and the getters return them live, so callers see later additions and
     * can change them.
     */
    ArrayList<String> lonlats = new ArrayList<>();
    ArrayList<String> stations = new ArrayList<>();

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getDistince() {
        return distince;
    }

    public void setDistince(int distince) {
        this.distince = distince;
    }

    public ArrayList<String> getLonlats() {
        return lonlats;
    }

    public ArrayList<String> getStations() {
        return stations;
    }

    public void addLonLat(String lonlat) {
        lonlats.add(lonlat);
    }

    public void addStation(String station) {
        stations.add(station);
    }

    public String getLinename() {
        return linename;
    }

    public void setLinename(String linename) {
        this.linename = linename;
    }
}
