/*
 * Stand-in for the host comparison tool's error "no kind of comparison fits these items"
 * (com.mathworks.comparisons.main.NoSuitableComparisonTypeException).
 */
package com.mathworks.comparisons.main;

import java.util.List;

public class NoSuitableComparisonTypeException extends RuntimeException {
    public NoSuitableComparisonTypeException(List<?> sources) {
        super("No comparison type can compare " + sources);
    }
}
