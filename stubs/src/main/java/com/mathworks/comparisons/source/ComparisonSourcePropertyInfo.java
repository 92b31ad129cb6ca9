/*
 * Stand-in for the host comparison tool's hint on how to read a source property
 * (com.mathworks.comparisons.source.ComparisonSourcePropertyInfo).
 */
package com.mathworks.comparisons.source;

public interface ComparisonSourcePropertyInfo {
}
