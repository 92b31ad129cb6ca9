/*
 * Stand-in for the host comparison tool's value holder that tells its listeners of a new value
 * (com.mathworks.comparisons.util.SettableChangeNotifier).
 */
package com.mathworks.comparisons.util;

public interface SettableChangeNotifier<T> extends SetableChangeNotifier<T> {
}
