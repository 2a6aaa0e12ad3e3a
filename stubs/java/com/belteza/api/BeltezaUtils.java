/* Stand-in for the host program's API: the host is not rebuilt. */
package com.belteza.api;

public class BeltezaUtils {

    /** A logistic curve through (0, 0) and (1, 1), steeper about 0.5 as easing grows. */
    public static double SigmoidEase(double t, double easing) {
        double low = sigmoid(-0.5, easing), high = sigmoid(0.5, easing);
        return (sigmoid(t - 0.5, easing) - low) / (high - low);
    }

    private static double sigmoid(double x, double easing) {
        return 1 / (1 + Math.exp(-easing * x));
    }
}
