/*
 * Stand-in for the host comparison tool's registered kind of comparison
 * (com.mathworks.comparisons.register.ComparisonType).
 */
package com.mathworks.comparisons.register;

public interface ComparisonType {
    ComparisonDataType getDataType();

    <T> T getPlugin(Class<T> pluginType);
}
