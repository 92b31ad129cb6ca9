/*
 * Stand-in for the host comparison tool's features of a kind of comparison
 * (com.mathworks.comparisons.register.ComparisonTypeFeature).
 */
package com.mathworks.comparisons.register;

public enum ComparisonTypeFeature {
    CANRUNWITHOUTDISPLAY
}
