package com.mathworks.widgets.spreadsheet.data;

/**
 * ComplexIntegralScalar provides the protected constructor shared among
 * various integral {@link ComplexScalar} implementations.
 *
 */
public abstract class ComplexIntegralScalar extends ComplexScalar {


    /**
     * Integral subclasses pass the signedness they were created with; it changes formatAsIntegral
     * output and equality, not the stored bits.
     */
    protected ComplexIntegralScalar(final boolean isReal, final boolean isSigned) {
        super(isReal, isSigned);
    }


    /**
     * Returns the integral data type as a <code>String</code> for rendering in a spreadsheet cell.
     * 
     * @return The <code>String</code> representation.
     */
    public abstract String formatAsIntegral();
}
