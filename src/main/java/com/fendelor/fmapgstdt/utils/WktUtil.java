/*
 * Turns WKT text into osmdroid geometries by cutting out the coordinate text inside the brackets,
 * splitting it on commas and spaces, and parsing each pair with Double.valueOf. WKT lists
 * longitude before latitude, so every GeoPoint is built with the two values swapped.
 */
package com.fendelor.fmapgstdt.utils;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;

public class WktUtil {
    /**
     * 生成点
     */
    public static GeoPoint getPoint(String wkt){
        // For "POINT(103.8 36.06)" this leaves "103.8 36.06" once the last character is dropped,
        // giving GeoPoint(36.06, 103.8); text without '(' throws ArrayIndexOutOfBoundsException.
        String coordinates=wkt.split("\\(")[1];
        coordinates=coordinates.substring(0,coordinates.length()-1);
        String[] xy=coordinates.split(" ");
        // Anything but exactly two space-separated tokens, such as a three-value point, gives
        // null.
        if(xy.length!=2){
            return null;
        }
        return new GeoPoint(Double.valueOf(xy[1]),Double.valueOf(xy[0]));
    }

    /**
     * 生成线
     */
    public static Polyline getPolyline(String wkt){
        String coordinates=wkt.split("\\(")[1];
        coordinates=coordinates.substring(0,coordinates.length()-1);
        String[] points=coordinates.split(",");
        Polyline line = null;
        List<GeoPoint> geoPoints = new ArrayList<>();
        for(int i=0;i<points.length;i++){
            // Trimming removes the space that follows each comma in "1 2, 3 4".
            String[] xy=points[i].trim().split(" ");
            geoPoints.add(new GeoPoint(Double.valueOf(xy[1]),Double.valueOf(xy[0])));
        }
        if(geoPoints.size()>=2) {
            line = new Polyline();
            line.setPoints(geoPoints);
            line.setGeodesic(true);
        }
        return line;
    }

    /**
     * 生成面
     */
    public static Polygon getPolygon(String wkt){
        String coordinates=wkt.split("\\(\\(")[1];
        // Two characters are dropped because the text ends in "))": "POLYGON((0 0, 1 0, 1 1, 0
        // 0))" leaves "0 0, 1 0, 1 1, 0 0".
        coordinates=coordinates.substring(0,coordinates.length()-2);
        String[] points=coordinates.split(",");
        Polygon polygon = null;
        List<GeoPoint> geoPoints = new ArrayList<>();
        for(int i=0;i<points.length;i++){
            String[] xy=points[i].trim().split(" ");
            geoPoints.add(new GeoPoint(Double.valueOf(xy[1]),Double.valueOf(xy[0])));
        }
        if(geoPoints.size()>=2) {
            polygon = new Polygon();
            polygon.setPoints(geoPoints);
            polygon.setGeodesic(true);
        }
        return polygon;
    }
}
