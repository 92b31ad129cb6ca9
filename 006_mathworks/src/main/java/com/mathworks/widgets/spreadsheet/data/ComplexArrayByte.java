/*
 * Wraps a two-dimensional byte matrix as a real part plus an optional imaginary part, with a
 * signedness flag kept by ComplexArray. The static valueOf methods check their input and then
 * store the caller's arrays by reference. The accessors return those same arrays, so later changes
 * to them show through. getValueAt turns one cell into a ComplexScalarByte, adding the imaginary
 * value only when one exists.
 */
package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.util.ArrayUtils;

import java.util.Arrays;

public final class ComplexArrayByte extends ComplexArray {
    
    private final byte[][] fR;
    private final byte[][] fI;
    
    
    public static ComplexArrayByte valueOf(byte[][] real) {
        // Values are treated as signed unless the caller says otherwise.
        return ComplexArrayByte.valueOf(real, true);
    }
    
    public static ComplexArrayByte valueOf(byte[][] real, boolean isSigned) { 
        if (real == null) {
            throw new IllegalArgumentException("null arrays are not permitted");
        } else if (!ArrayUtils.isRectangular(real)) {
            throw new IllegalArgumentException("Array argument must be rectangular.");
        } else {
            return new ComplexArrayByte(real, isSigned);
        }
    }
    
    public static ComplexArrayByte valueOf(byte[][] real, byte[][] imaginary) {
        return ComplexArrayByte.valueOf(real, imaginary, true);
    }
    
    public static ComplexArrayByte valueOf(byte[][] real, 
        byte[][] imaginary, boolean isSigned) { 
        if (real == null || imaginary == null) {
            throw new IllegalArgumentException("null arrays are not permitted");
        } else if (!Arrays.equals(ArrayUtils.getLengths(real), ArrayUtils.getLengths(imaginary))) {
            throw new IllegalArgumentException("Real and imaginary array arguments must have the same size.");
        } else {
            return new ComplexArrayByte(real, imaginary, isSigned);
        }
    }
    
    private ComplexArrayByte(byte[][] real, boolean isSigned) {
        super(isSigned);
       fR =real;
       // A null imaginary part is what marks the array as real-only; isReal and getValueAt both
       // depend on it.
       fI = null;
    }
    
    private ComplexArrayByte(byte[][] real, byte[][] imag, boolean isSigned) {
        super(isSigned);
       fR = real;
       fI = imag;
    }

    public byte[][] byteValueReal() {
        return fR;
    }

    public byte[][] byteValueImaginary() {
        // Returns null for a real-only array.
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
        // Chooses the one-value or two-value scalar factory, and passes this array's signedness
        // through in both cases.
        if (isReal()) {
            return ComplexScalarByte.valueOf(fR[row][column], isSigned());
        } else {
            return ComplexScalarByte.valueOf(fR[row][column], fI[row][column], isSigned());
        }
	}
    
    

}
