/*
 * Stand-in for the host comparison tool's name and value shown in a parameter table
 * (com.mathworks.comparisons.gui.hierarchical.param.NameValuePair).
 */
package com.mathworks.comparisons.gui.hierarchical.param;

public interface NameValuePair {
    String getName();

    String getValue();
}
