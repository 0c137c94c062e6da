package geo.utm;

import app.dravetra.AppUtil;

/**
 * Holds a semi-major axis and squared eccentricity. rotate (a three-value sum) and setTwoSum also reuse it as a
 * plain pair of doubles.
 */
public final class Ellipsoid {
    public double semiMajorAxis;
    public double eccentricitySq;

    public Ellipsoid(double semiMajorAxis, double eccentricitySq) {
        this.semiMajorAxis = semiMajorAxis;
        this.eccentricitySq = eccentricitySq;
    }

    // Adds up three values through two setTwoSum steps and stores the result in the given instance.
    public static void rotate(Ellipsoid result, double first, double second, double third) {
        AppUtil.setTwoSum(result, third, second);
        double sum = result.semiMajorAxis;
        double error = result.eccentricitySq;
        AppUtil.setTwoSum(result, sum, first);
        double total = result.semiMajorAxis;
        double error1 = result.eccentricitySq;
        // A zero total makes the earlier error the leading part. Otherwise that error is folded
        // into the trailing part.
        if (total != 0.0) {
            error1 += error;
            error = total;
        }
        result.semiMajorAxis = error;
        result.eccentricitySq = error1;
    }

    public Ellipsoid(int unused) {
        semiMajorAxis = 0.0;
        eccentricitySq = 0.0;
    }

    public Ellipsoid() {
    }
}
