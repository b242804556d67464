/*
 * Holds e and pi as double constants, plus two static methods that do nothing and carry a version
 * annotation.
 */
package app.math;

import app.SinceVersion;

public final class MathConstants extends MathBase {

    public static final double E = 2.718281828459045;
    public static final double PI = 3.141592653589793;

    @SinceVersion(version = "1.2")
    public static void noOpFirst() {
    }

    @SinceVersion(version = "1.2")
    public static void noOpSecond() {
    }
}
