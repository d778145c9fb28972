/*
 * Converts longitude and latitude to and from TileSystem's 0..1 x/y coordinates and reports the
 * projection's bounds, delegating every calculation to native methods. The static initializer
 * loads their library when the class is initialized, before any override can run.
 */
package org.osmdroid.util;

public class TileSystemWebLL extends TileSystem {

    @Override
    public double getX01FromLongitude(double longitude) {
        return FromLongitude(longitude);
    }

    @Override
    public double getY01FromLatitude(double latitude) {
        return getFromLatitude(latitude);
    }

    @Override
    public double getLongitudeFromX01(double x01) {
        return getLongitudeFrom(x01);
    }

    @Override
    public double getLatitudeFromY01(double y01) {
        return getLatitudeFrom(y01);
    }

    /**
     * The lower bound is applied first, then the upper, so clamp(5, 0, 3) gives min(3, max(5, 0))
     * = 3, and if min exceeds max the result is max; the value is returned boxed.
     */
    public Double clamp(double value, double min, double max) {
        return Math.min( max, Math.max(value, min) );
    }

    @Override
    public double getMinLatitude() {
        // Each bound comes from a native call with a fixed argument; the Java side stores no
        // bounds.
        return getLatitudeOne(1.5)  ;
    }

    @Override
    public double getMaxLatitude() {
        return getLatitudeTwo(1.0)  ;
    }

    @Override
    public double getMinLongitude() {
        return getLongitudeOne(3.0)  ;
    }

    @Override
    public double getMaxLongitude() {
        return getLongitudeTwo(4.0)   ;
    }

    /**
     * A native method without a matching symbol in the loaded library throws UnsatisfiedLinkError
     * when called.
     */
    public native double FromLongitude(double longitude);
    public native double getFromLatitude(double latitude);
    public native double getLongitudeFrom(double x01);
    public native double getLatitudeFrom(double y01);
    public native double getLatitudeOne(double MinLatitude);
    public native double getLatitudeTwo(double MaxLatitude);
    public native double getLongitudeOne(double MinLongitude);
    public native double getLongitudeTwo(double MaxLongitude);

    // The projection math is implemented in this native library.
    static {
        // If the library cannot be found, loadLibrary throws UnsatisfiedLinkError and class
        // initialization fails.
        System.loadLibrary("AlgorithmProj-lib");
    }
}
