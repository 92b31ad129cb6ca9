/*
 * Stand-in for the host comparison tool's check that a determinant's value is true
 * (com.mathworks.comparisons.register.check.CTDValueCheckerTrue).
 */
package com.mathworks.comparisons.register.check;

import com.mathworks.comparisons.register.ComparisonTypeDeterminant;
import com.mathworks.comparisons.register.ComparisonTypeDeterminantValueChecker;

public class CTDValueCheckerTrue implements ComparisonTypeDeterminantValueChecker<ComparisonTypeDeterminant<Boolean>> {
    @Override
    public boolean checkValue(ComparisonTypeDeterminant<Boolean> determinant, Object determinantValue) {
        return Boolean.TRUE.equals(determinantValue);
    }
}
