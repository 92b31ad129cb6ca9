package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.register.ComparisonTypeDeterminant;
import com.mathworks.comparisons.register.ComparisonTypeDeterminantValueChecker;

/**
 * Binds a determinant to the checker for its value. The shared type parameter stops a checker
 * being paired with a determinant of another type.
 */
public class ComparisonTypeDeterminantCheckerPair<T extends ComparisonTypeDeterminant<?>> {

    private final T fDeterminant;
    private final ComparisonTypeDeterminantValueChecker<T> fChecker;

    /**
     * Creates a pair that can be added to a list to be used for finding the ComparisonType.
     *
     * @param determinant the determinant whose value is checked
     * @param checker     the checker applied to the determinant's value
     */
    public ComparisonTypeDeterminantCheckerPair(T determinant, ComparisonTypeDeterminantValueChecker<T> checker) {
        fDeterminant = determinant;
        fChecker = checker;
    }

    public T getDeterminant() {
        return fDeterminant;
    }

    public ComparisonTypeDeterminantValueChecker<T> getChecker() {
        return fChecker;
    }

}
