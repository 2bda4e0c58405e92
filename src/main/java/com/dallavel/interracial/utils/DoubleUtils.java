/*
 * Divides doubles through BigDecimal, so decimal inputs carry no binary rounding error into the
 * quotient, which is then rounded half up.
 */
package com.dallavel.interracial.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DoubleUtils {
    private static final int DEF_DIV_SCALE = 10;

    public static double div(double v1, double v2) {
        // Ten decimal places before converting back: div(1, 3) gives 0.3333333333.
        return divide(v1, v2, DEF_DIV_SCALE).doubleValue();
    }

    /**
     * Exact division rounded half up to scale places, as text: div(30.00, 30, 2) gives "1.00".
     */
    public static String div(double v1, double v2, int scale) {
        return divide(v1, v2, scale).toPlainString();
    }

    private static BigDecimal divide(double v1, double v2, int scale) {
        // BigDecimal.valueOf takes the double's shortest decimal text, so 0.1 divides as exactly
        // 0.1. A zero divisor throws ArithmeticException.
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP);
    }
}
