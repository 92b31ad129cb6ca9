/*
 * Stand-in for the host comparison tool's property of a compared item
 * (com.mathworks.comparisons.source.ComparisonSourceProperty); T is the type of its value.
 */
package com.mathworks.comparisons.source;

public interface ComparisonSourceProperty<T> {
}
