/*
 * Stand-in for the host comparison tool's filter mode (com.mathworks.comparisons.filter.user.FilterMode).
 */
package com.mathworks.comparisons.filter.user;

public enum FilterMode {
    HIDE
}
