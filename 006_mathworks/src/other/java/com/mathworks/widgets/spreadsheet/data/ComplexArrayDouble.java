/*
 * Double-element counterpart of the byte matrix, stored by reference as a real part with an
 * optional imaginary part. It is always signed: both constructors pass true, whatever a caller
 * asked for elsewhere. The real-only valueOf rejects ragged input, while the complex valueOf
 * compares only the reported dimensions of the two parts. Shared 0x0 real and complex instances
 * are built once at class load and handed out by the getEmpty methods.
 */
package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.util.ArrayUtils;

import java.util.Arrays;

public final class ComplexArrayDouble extends ComplexArray {
    
    private final double[][] fR;
    private final double[][] fI;
    
    
    public static ComplexArrayDouble valueOf(double[][] real) {
        if (real == null) {
            throw new IllegalArgumentException("null arrays are not permitted");
        } else if (!ArrayUtils.isRectangular(real)) {
            throw new IllegalArgumentException("Array argument must be rectangular.");
        } else {
            return new ComplexArrayDouble(real);
        }
    }
    
    public static ComplexArrayDouble valueOf(double[][] real, double[][] imaginary) {
        if (real == null || imaginary == null) {
            throw new IllegalArgumentException("null arrays are not permitted");
        } else if (!Arrays.equals(ArrayUtils.getLengths(real), ArrayUtils.getLengths(imaginary))) {
            throw new IllegalArgumentException("Real and imaginary array arguments must have the same size.");
        } else {
            return new ComplexArrayDouble(real, imaginary);
        }
    }
    
    /**
     * Static fields initialise in textual order. These calls work here because valueOf does not
     * read either of these two fields.
     */
    private final static ComplexArrayDouble EMPTY_REAL = ComplexArrayDouble.valueOf(new double[0][0]);
    /**
     * Unlike EMPTY_REAL, this instance has a non-null imaginary part, so isReal() reports false
     * for it.
     */
    private final static ComplexArrayDouble EMPTY_COMPLEX = ComplexArrayDouble.valueOf(new double[0][0], new double[0][0]);
    
    public static ComplexArrayDouble getEmptyRealInstance() {
        return EMPTY_REAL;
    }
    
    public static ComplexArrayDouble getEmptyComplexInstance() {
        return EMPTY_COMPLEX;
    }
    
    private ComplexArrayDouble(double[][] real) {
        // Always signed, so isSigned() returns true for every double array.
        super(true);
       fR = real;
       fI = null;
    }
    
    private ComplexArrayDouble(double[][] real, double[][] imag) {
        super(true);
       fR = real;
       fI = imag;
    }

    public double[][] doubleValueReal() {
        return fR;
    }

    public double[][] doubleValueImaginary() {
        return fI;
    }

    public boolean isReal() {
        return fI == null;
    }
    

	@Override
	public int[] getLengths() {
		return ArrayUtils.getLengths(fR);
	}
	
	
    @Override
    public ComplexScalar getValueAt(int row, int column) {
        if (isReal()) {
            // Builds the scalar from the values alone; no signedness flag is passed, unlike the
            // byte version.
            return ComplexScalarDouble.valueOf(fR[row][column]);
        } else {
            return ComplexScalarDouble.valueOf(fR[row][column], fI[row][column]);
        }
    }
    
}
