/*
 * Static helpers for map geometry on longitude/latitude values: great-circle distance and bearing,
 * metre-sized buffer circles, point-in-ring and point-in-polygon tests, segment intersection,
 * nearest-point queries, and polygon area and centroid. The methods keep no state and can be
 * called in any order. Distances, bearings and area take the earth's shape into account, the area
 * by first projecting each vertex to metres. The containment, intersection, nearest-point and
 * centroid code treats raw degree values as flat x/y coordinates, with isLeft supplying the shared
 * cross-product test.
 */
package com.fendelor.fmapgstdt.extlayer;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.PointL;

public class GisAlgorithmApI {
    public static final double EARTH_RADIUS = 6378.137; // 地球半径（公里）
    /**
     * 根据两个经纬度坐标点计算距离
     * @param longitude1 点1经度
     * @param latitude1 点1纬度
     * @param longitude2 点2经度
     * @param latitude2 点2纬度
     * @return 返回距离（米）
     */
    public static double getDistance(double longitude1, double latitude1,
                                     double longitude2, double latitude2) {
        double Lat1 = latitude1 * Math.PI / 180.0; // 纬度
        double Lat2 = latitude2 * Math.PI / 180.0;
        double a = Lat1 - Lat2;//两点纬度之差
        double b = longitude1 * Math.PI / 180.0 - longitude2 * Math.PI / 180.0; //经度之差
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(Lat1) * Math.cos(Lat2) * Math.pow(Math.sin(b / 2), 2)));//计算出球面两点间的距离
        s = s * (EARTH_RADIUS);
        // The haversine result is in kilometres, so multiplying by 10000 and dividing the rounded
        // value by 10 gives metres with one decimal: 1.23456 km gives round(12345.6) = 12346, then
        // 1234.6 m.
        s = Math.round(s * 10000) / 10.0;//距离保留一位小数点
        return s;
    }

    /**
     * 根据两个经纬度按一定距离查询获取直线上点的坐标
     * @param x 第一个点经度
     * @param y 第一个点纬度
     * @param a 第二个点经度
     * @param b 第二个点纬度
     * @param distance 要计算的点到第一点的距离数(m)
     */
    public static double[] getLinePoint(double x, double y, double a, double b, double distance) {
        // The ratio is metres over metres, but it is applied to raw degree differences, so the
        // result lies on the straight degree-space line between the points. A proportion above 1
        // lands beyond the second point. The two points must differ, since an equal pair makes the
        // divisor 0.
        double proportion = distance / GisAlgorithmApI.getDistance(x, y, a, b);
        double[] point = new double[2];
        point[0] =  x + (a - x) * proportion;
        point[1] =  y + (b - y) * proportion;
        return point;
    }

    /**
     * 计算点到直线距离
     * @param a 第一个点经度
     * @param b 第一个点纬度
     * @param c 第二个点经度
     * @param d 第二个点纬度
     * @param n 要计算的点经度
     * @param m 要计算的点纬度
     * @return 点到直线距离
     */
    public static double getDistincePointToLine(double a, double b, double c, double d, double n, double m) {
        // The nearest point is found on the segment treated as flat degree coordinates; only the
        // final distance from (n, m) to it is measured on the sphere, in metres.
        double[] points = getShortestPointInLine(a, b, c, d, n, m);
        return getDistance(n, m, points[0], points[1]);
    }

    /**
     * 根据经度，纬度获取缓冲区
     *
     * @param x            经度
     * @param y            纬度
     * @param d            缓冲区宽度（m单位）
     * @param degreesCount 圆周上的点数，返回数组长度为点数的2倍
     */
    public static double[] getbufferPoint(double x, double y, double d, double degreesCount) {
        // Two values (lon, lat) for each of the points the loop below makes.
        double[] points = new double[2 * (int) Math.ceil(degreesCount)];
        // Mx and My convert the metre width into degrees of longitude and latitude. At the equator
        // a 1000 m width gives about 0.00898 degrees for Mx and 0.00900 for My, and Mx grows
        // toward the poles as cos(y) shrinks.
        double Mx = d / (111319.55 * Math.cos(Math.PI * y / 180));
        double My = d / (111133.33);
        // Points are spaced evenly round the ellipse, starting due east at angle 0 and running
        // anticlockwise. A fractional count such as 10.5 still makes 11 points, which matches the
        // ceil used for the array size.
        for (int i = 0; i < degreesCount; i++) {
            double x1 = Math.cos(((double) i / degreesCount) * 2 * Math.PI) * Mx;
            double y1 = Math.sin(((double) i / degreesCount) * 2 * Math.PI) * My;
            points[i * 2] = x + x1;
            points[i * 2 + 1] = y + y1;
        }
        return points;
    }

    /**
     * 根据经度，纬度获取缓冲区
     *
     * @param x 经度
     * @param y 纬度
     * @param d 缓冲区宽度（m单位）
     */
    public static double[] getbufferPoint(double x, double y, double d) {
        // 64 points give 128 values, alternating longitude and latitude.
        double degreesCount = 64;
        return getbufferPoint(x, y, d, degreesCount);
    }

    /**
     * 判断点是否在环内
     */
    public static int pointInRing(double x, double y, ArrayList<PointL> aL) {
        // Each edge pairs vertex i with the one before it, starting with the last-to-first edge,
        // so the ring need not repeat its first point. An empty list skips the loop and returns 0.
        int len = aL.size();
        boolean c = false;
        int result = 0;
        // 辐射一条横线判断交点是否是基数，结果0表示不在内，1表示再多边形内；2表示在多边形线上
        for (int i = 0, j = len - 1; i < len; j = i++) {
            double i1X = aL.get(i).x;
            double i1Y = aL.get(i).y;
            double j1X = aL.get(j).x;
            double j1Y = aL.get(j).y;
            // Zero-length edges, such as a repeated closing vertex, cannot be crossed and are
            // skipped.
            if (i1X == j1X && i1Y == j1Y)
                continue;
            // Exact zero test on doubles, within the edge's extent; once the point is found on an
            // edge, the result is 2 whatever the crossing count.
            if (isLeft(x, y, i1X, i1Y, j1X, j1Y) == 0 && Math.min(i1X, j1X) <= x && x <= Math.max(i1X, j1X)
                    && Math.min(i1Y, j1Y) <= y && y <= Math.max(i1Y, j1Y)) {
                result = 2;
                break;
            }
            //((i1Y > y) != (j1Y > y))表示y值在两点之间, x <= ((j1X - i1X) * (y - i1Y) / (j1Y - i1Y) + i1X)表示点直线右侧
            if ((i1Y > y) != (j1Y > y)) {
                double rX = ((j1X - i1X) * (y - i1Y) / (j1Y - i1Y) + i1X);
                if (x <= rX)
                    c = !c;
            }

        }
        if (result != 0)
            return result;
        if (c) {
            return 1;
        }
        return 0;
    }

    /**
     * 判断点是否在多边形内
     *
     * @return 0不在内，1在内，2在线上
     */
    public static int pointInPolygon(double x, double y, ArrayList<ArrayList<PointL>> aLL) {
        // Rings are combined by even-odd counting. A point inside the outer ring and one hole
        // counts 2 and returns 0. A point on any ring's boundary returns 2 at once.
        int r = 0, num = 0;
        for (int i = 0; i < aLL.size(); i++) {
            r = pointInRing(x, y, aLL.get(i));
            if (r == 2) {//判断点是否在线上
                return 2;
            }
            if (r == 1) {//判断点是否在内
                num++;
            }
        }
        if (num % 2 == 0) {
            return 0;
        } else if (num % 2 == 1) {
            return 1;
        }
        return num;
    }

    /**
     * 判断两条线是否相交
     *
     * @return 0不相交，1相交，2端点在另一条线所在直线上
     */
    public static int getIntersectLineAndLine(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
        // Segments whose bounding boxes do not overlap are ruled out before any cross products are
        // taken.
        if (Math.min(x1, x2) > Math.max(x3, x4)
                || Math.min(y3, y4) > Math.max(y1, y2)
                || Math.min(x3, x4) > Math.max(x1, x2)
                || Math.min(y1, y2) > Math.max(y3, y4)) {
            return 0;
        }

        // Each call is zero when that endpoint of the first segment lies on the infinite line
        // through (x3, y3) and (x4, y4). Only the first segment's endpoints are tested here, so an
        // endpoint of the second segment touching the first falls through to the tests below.
        if (isLeft(x1, y1, x3, y3, x4, y4) == 0 || isLeft(x2, y2, x3, y3, x4, y4) == 0) {
            return 2;
        }
        // A positive product means both endpoints of one segment lie strictly on the same side of
        // the other segment's line, so they cannot meet. Zero or negative products in both tests
        // mean the segments cross or touch.
        if (((x3 - x1) * (y2 - y1) - (y3 - y1) * (x2 - x1))
                * ((x4 - x1) * (y2 - y1) - (y4 - y1) * (x2 - x1)) > 0
                || ((x1 - x3) * (y4 - y3) - (y1 - y3) * (x4 - x3))
                * ((x2 - x3) * (y4 - y3) - (y2 - y3) * (x4 - x3)) > 0) {
            return 0;
        }
        return 1;
    }

    /**
     * 根据经纬度计算两点的方向角
     *
     * @param lat_a 点a纬度
     * @param lng_a 点a经度
     * @param lat_b 点b纬度
     * @param lng_b 点b经度
     * @return 方向角
     */
    public static double calculateAzimuth(double lat_a, double lng_a, double lat_b, double lng_b) {
        double ew1, ns1, ew2, ns2;
        // 弧度值
        ew1 = lng_a * Math.PI / 180.0;
        ns1 = lat_a * Math.PI / 180.0;
        ew2 = lng_b * Math.PI / 180.0;
        ns2 = lat_b * Math.PI / 180.0;
        // 经度差
        double dew = ew2 - ew1;
        // 180 is kept only for a point due south: there dew is 0 and dn is negative, and no branch
        // sets degree.
        double degree = 180.0;
        // 纬度差
        double dn = ns2 - ns1;
        // 两点球面角距的余弦与正弦
        double cosC = Math.sin(ns1) * Math.sin(ns2) + Math.cos(ns1) * Math.cos(ns2) * Math.cos(dew);
        // sinC is the sine of the central angle. When the points coincide it is 0 and angle
        // becomes NaN, but that case goes to the branch that returns 0 without using angle.
        double sinC = Math.sqrt(1.0 - cosC * cosC);
        // asin limits angle to -90..90 degrees, so the branches below place it in the right
        // quadrant, measured clockwise from north.
        double angle = Math.asin(Math.cos(ns2) * Math.sin(dew) / sinC) * 180.0 / Math.PI;
        if (dew > 0.0) {
            if (dn > 0.0) {
                degree = angle;
            } else if (dn == 0.0) {
                degree = 90.0;
            } else {
                degree = 180.0 - Math.abs(angle);
            }
        } else if (dew == 0.0) {
            if (dn > 0.0) {
                // Due north returns 360 rather than 0, which is kept for identical points.
                degree = 360.0;
            } else if (dn == 0.0) {
                degree = 0.0;
            }
        } else {
            if (dn > 0.0) {
                degree = 360.0 - Math.abs(angle);
            } else {
                if (dn == 0.0) {
                    degree = 270.0;
                } else {
                    degree = 180.0 + Math.abs(angle);
                }
            }
        }
        return degree;
    }

    /**
     * Returns the enclosed area in square metres as a float. Vertices may run either way round,
     * since the absolute value is taken.
     */
    public static float calculateArea(List<GeoPoint> aGPointList) {
        double S = 0;      // 初始化
        if (aGPointList.size() < 3) {  // 点数不足3时面积为0
            return 0;
        }
        int count = aGPointList.size();
        // 中央经线取第一个点的经度，测区离它很近，面积几乎不变形
        double meridian = aGPointList.get(0).getLongitude();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // j wraps the last vertex back to the first, so the ring need not be closed; a
                // repeated closing point adds a zero term.
                int j = (i + 1) % count;
                // 将经纬度转平面坐标
                double[] pA = WGS2flat(aGPointList.get(i).getLongitude(), aGPointList.get(i).getLatitude(), meridian);
                double[] pB = WGS2flat(aGPointList.get(j).getLongitude(), aGPointList.get(j).getLatitude(), meridian);
                // This is the shoelace term on projected metre coordinates; the sum is twice the
                // signed area.
                S += pA[0] * pB[1] - pB[0] * pA[1];
            }
            return (float) Math.abs(0.5 * S);
        }
        return 0;
    }

    // 高精度平面转换（WGS84椭球，中央经线meridian）
    public static double[] WGS2flat(double l, double b, double meridian) {
        // a and bAxis are the WGS84 semi-major and semi-minor axes in metres; e2 and E2 are the
        // first and second eccentricities squared.
        double a = 6378137.0;
        double bAxis = 6356752.314245179;
        double e2 = (Math.pow(a, 2) - Math.pow(bAxis, 2)) / Math.pow(a, 2);
        double E2 = (Math.pow(a, 2) - Math.pow(bAxis, 2)) / Math.pow(bAxis, 2);
        // Inputs are in degrees; l0 is the longitude offset from the central meridian, in radians.
        double l0 = CalcRad(l) - CalcRad(meridian);
        double b0 = CalcRad(b);
        double cosB = Math.cos(b0);
        double sinB = Math.sin(b0);
        double tanB = Math.tan(b0);
        double n2 = Math.pow(cosB, 2) * E2;
        // N is the radius of curvature in the prime vertical at latitude b.
        double N = a / Math.sqrt(1 - e2 * Math.pow(sinB, 2));
        // 子午线弧长
        double Td = b0 * 6367449.1458 - 32009.8185 * cosB * sinB - 133.9975 * cosB * Math.pow(sinB, 3)
                - 0.6975 * cosB * Math.pow(sinB, 5);
        // x is the northing, the meridian arc plus series terms in l0. y is the easting from the
        // central meridian, with no offset added. A point on the central meridian gives x = Td and
        // y = 0.
        double x = Td + (N / 2) * tanB * Math.pow(cosB, 2) * Math.pow(l0, 2) +
                (N / 24) * tanB * Math.pow(cosB, 4) *
                        (5 - Math.pow(tanB, 2) + 9 * n2 + 4 * Math.pow(n2, 2)) * Math.pow(l0, 4);
        double y = N * cosB * l0 + (N / 6) * Math.pow(cosB, 3) *
                (1 - Math.pow(tanB, 2) + n2) * Math.pow(l0, 3);
        return new double[]{x, y};
    }

    // 求面的中心点
    public static GeoPoint getCenterOfGravityPoint(List<GeoPoint> mPoints) {
        double area = 0.0;//多边形面积
        double Gy = 0.0, Gx = 0.0;//重心的纬度、经度
        // The loop pairs vertex i mod size with vertex i - 1, so the final step joins the first
        // vertex back to the last.
        for (int i = 1; i <= mPoints.size(); i++) {
            double iLat = mPoints.get(i % mPoints.size()).getLatitude();
            double iLng = mPoints.get(i % mPoints.size()).getLongitude();
            double nextLat = mPoints.get(i - 1).getLatitude();
            double nextLng = mPoints.get(i - 1).getLongitude();
            // temp is a signed triangle area in raw degrees, with latitude as the first
            // coordinate. Its sign follows the winding and cancels when Gy and Gx are divided by
            // area.
            double temp = (iLat * nextLng - iLng * nextLat) / 2.0;
            area += temp;
            Gy += temp * (iLat + nextLat) / 3.0;
            Gx += temp * (iLng + nextLng) / 3.0;
        }
        // With an empty list or collinear points, area stays 0 and the division gives non-finite
        // coordinates.
        Gy = Gy / area;
        Gx = Gx / area;
        // GeoPoint takes latitude first, then longitude.
        GeoPoint centerPoint = new GeoPoint(Gy, Gx);
        return centerPoint;
    }

    public static double CalcRad(double NUM) {
        return NUM * Math.PI / 180.0;
    }
    // 点到直线的垂足
    public static double[] getFootPoint(double a, double b, double c, double d, double n, double m) {
        double[] points = new double[2];
        // k is the projection parameter along the infinite line from (a, b) to (c, d) and is not
        // clamped. For (0, 0) to (2, 0) and point (3, 1), k = 6 / 4 = 1.5 and the foot is (3, 0).
        // Equal end points make the divisor 0.
        double k = (n - a) * (c - a) + (m - b) * (d - b);
        k = k / ((c - a) * (c - a) + (d - b) * (d - b));
        points[0] = a + k * (c - a);
        points[1] = b + k * (d - b);
        return points;
    }

    // 线段上距离点最近的点
    public static double[] getShortestPointInLine(double a, double b, double c, double d, double n, double m) {
        double[] points = new double[2];
        // s is the unnormalised projection, so s <= 0 means the point lies at or before the start.
        // This also catches a zero-length segment before r is used as a divisor.
        double s = (n - a) * (c - a) + (m - b) * (d - b);
        if (s <= 0) {
            points[0] = a;
            points[1] = b;
            return points;
        }
        double r = (c - a) * (c - a) + (d - b) * (d - b);
        // s >= r clamps positions past the end. For (0, 0) to (2, 0) and point (3, 1), s = 6 and r
        // = 4, so (2, 0) is returned.
        if (s >= r) {
            points[0] = c;
            points[1] = d;
            return points;
        } else {
            double k = s / r;
            points[0] = a + k * (c - a);
            points[1] = b + k * (d - b);
            return points;

        }
    }

    //点是否在线左
    public static double isLeft(double startX, double startY,
                                 double endX, double endY, double pointX, double pointY) {
        // Cross product of start-to-end with start-to-point. It is positive when the point is left
        // of that direction with y increasing upward, negative when right and 0 when collinear;
        // for (0, 0) to (1, 0) and point (0, 1) it is 1.
        return (endX - startX) * (pointY - startY) - ((pointX - startX) * (endY - startY));
    }

}
