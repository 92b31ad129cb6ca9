/*
 * Stand-in for the host comparison tool's kind of comparison for MAT data files
 * (com.mathworks.comparisons.register.type.ComparisonTypeMatData). The host's MAT data comparison is not
 * rebuilt: no plug-in on this class path registers a kind of this class.
 */
package com.mathworks.comparisons.register.type;

import com.mathworks.comparisons.register.ComparisonType;

public abstract class ComparisonTypeMatData implements ComparisonType {
}
