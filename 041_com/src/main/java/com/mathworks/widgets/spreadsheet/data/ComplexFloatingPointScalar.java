package com.mathworks.widgets.spreadsheet.data;

/**
 * ComplexFloatingPointScalar provides the protected constructor available to various
 * floating-point {@link ComplexScalar} implementations.
 *
 */
public abstract class ComplexFloatingPointScalar extends ComplexScalar {


    /**
     * Floating-point subclasses always pass isSigned as true.
     */
    protected ComplexFloatingPointScalar(final boolean isReal, final boolean isSigned) {
        super(isReal, isSigned);
    }
}
