/*
 * Computes the great-circle distance between two Postion points with the haversine formula, scales
 * it by EARTH_RADIUS and rounds it to four decimal places; main prints two sample results.
 */
package com.talmetra.app.utils;

import com.talmetra.app.pojo.Postion;

/**
 * 计算经纬度之间的距离
 *
 *  - 传入的值为 Postion 对象
 */
public class Distance {
    private static final double EARTH_RADIUS = 6378137.0;//地球平均半径

    public static void main(String[] args) {
        Postion p1 = new Postion(34.1, 108.9);
        Postion p2 = new Postion(38.873891, 115.464806);

        System.out.println("经纬度结果:" + getDistance(p1, p2));

        p1 = new Postion(0.0, 0.0);
        p2 = new Postion(0.0, 0.0);
        // Identical points give a zero central angle, so this prints 0.0.
        System.out.println("经纬度结果:" + getDistance(p1, p2));
    }

    public static double getDistance(Postion p1, Postion p2) {
        double lat1 = rad(p1.getLat());
        double lat2 = rad(p2.getLat());
        double a = lat1 - lat2;
        double b = rad(p1.getLng()) - rad(p2.getLng());
        double s = 2 * Math.asin(Math.sqrt(Math
                .pow(Math.sin(a / 2), 2)
                + Math.cos(lat1)
                * Math.cos(lat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimals: 1234.56789 becomes 12345678.9, rounds to 12345679 and divides
        // back to 1234.5679.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }
}
