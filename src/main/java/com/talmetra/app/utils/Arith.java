/*
 * Divides two doubles through BigDecimals built from their decimal strings, rounding half up to
 * scale places; for example, div(10, 3, 2) gives 3.33.
 */
package com.talmetra.app.utils;

import java.math.BigDecimal;

/**
 * 精确的浮点运算
 */
public class Arith {

    /**
     * 除法，结果按 scale 位小数四舍五入（HALF_UP）。
     */
    public static double div(double v1, double v2, int scale) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
