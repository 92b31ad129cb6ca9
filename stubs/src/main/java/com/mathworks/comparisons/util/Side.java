/*
 * Stand-in for the host comparison tool's side of a two-way comparison (com.mathworks.comparisons.util.Side).
 */
package com.mathworks.comparisons.util;

public enum Side {
    LEFT,
    RIGHT
}
