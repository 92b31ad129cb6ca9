/*
 * Offers one overloaded static entry point that picks a ComplexArray subclass from the primitive
 * element type of its arguments, and passes the arrays on to that subclass's own valueOf. Its
 * byte, int, long and short overloads forward the isSigned flag. Its double and float overloads
 * accept isSigned but do not pass it on, so for doubles the result is always signed.
 * getEmptyInstance builds a zero-sized real-only array of the requested element type after
 * checking that the dimensions really describe an empty matrix.
 */
package com.mathworks.widgets.spreadsheet.data;

public final class ComplexArrayFactory {

    private ComplexArrayFactory() {    }

    public static ComplexArrayByte valueOf(byte[][] real) {
        return ComplexArrayByte.valueOf(real);
    }
    
    public static ComplexArrayByte valueOf(byte[][] real, boolean isSigned) {
        return ComplexArrayByte.valueOf(real, isSigned);
    }
    
    public static ComplexArrayByte valueOf(byte[][] real, byte[][] imaginary) {
        return ComplexArrayByte.valueOf(real, imaginary);
    }
    
    public static ComplexArrayByte valueOf(byte[][] real, 
        byte[][] imaginary, boolean isSigned) {
        return ComplexArrayByte.valueOf(real, imaginary, isSigned);
    }
    
    public static ComplexArrayDouble valueOf(double[][] real) {
        return ComplexArrayDouble.valueOf(real);
    }
    
    public static ComplexArrayDouble valueOf(double[][] real, boolean isSigned) {
        // isSigned is dropped here; ComplexArrayDouble always constructs itself as signed.
        return ComplexArrayDouble.valueOf(real);
    }
    
    
    public static ComplexArrayDouble valueOf(double[][] real, double[][] imaginary) {
        return ComplexArrayDouble.valueOf(real, imaginary);
    }
    
    public static ComplexArrayDouble valueOf(double[][] real, 
        double[][] imaginary, boolean isSigned) {
        // isSigned is dropped here too; the imaginary part and the shape check are still
        // forwarded.
        return ComplexArrayDouble.valueOf(real, imaginary);
    }
    
    public static ComplexArrayFloat valueOf(float[][] real) {
        return ComplexArrayFloat.valueOf(real);
    }
    
    public static ComplexArrayFloat valueOf(float[][] real, boolean isSigned) {
        // isSigned is not forwarded to ComplexArrayFloat.
        return ComplexArrayFloat.valueOf(real);
    }
    
    
    public static ComplexArrayFloat valueOf(float[][] real, float[][] imaginary) {
        return ComplexArrayFloat.valueOf(real, imaginary);
    }
    
    public static ComplexArrayFloat valueOf(float[][] real, 
        float[][] imaginary, boolean isSigned) {
        // isSigned is not forwarded; only the two arrays reach ComplexArrayFloat.
        return ComplexArrayFloat.valueOf(real, imaginary);
    }
    
    public static ComplexArrayInteger valueOf(int[][] real) {
        return ComplexArrayInteger.valueOf(real);
    }
    
    public static ComplexArrayInteger valueOf(int[][] real, boolean isSigned) {
        return ComplexArrayInteger.valueOf(real, isSigned);
    }
    
    public static ComplexArrayInteger valueOf(int[][] real, int[][] imaginary) {
        return ComplexArrayInteger.valueOf(real, imaginary);
    }
    
    public static ComplexArrayInteger valueOf(int[][] real, 
        int[][] imaginary, boolean isSigned) {
        return ComplexArrayInteger.valueOf(real, imaginary, isSigned);
    }
    
    public static ComplexArrayLong valueOf(long[][] real) {
        return ComplexArrayLong.valueOf(real);
    }
    
    public static ComplexArrayLong valueOf(long[][] real, boolean isSigned) {
        return ComplexArrayLong.valueOf(real, isSigned);
    }
    
    public static ComplexArrayLong valueOf(long[][] real, long[][] imaginary) {
        return ComplexArrayLong.valueOf(real, imaginary);
    }
    
    public static ComplexArrayLong valueOf(long[][] real, 
        long[][] imaginary, boolean isSigned) {
        return ComplexArrayLong.valueOf(real, imaginary, isSigned);
    }
    
    public static ComplexArrayShort valueOf(short[][] real) {
        return ComplexArrayShort.valueOf(real);
    }
    
    public static ComplexArrayShort valueOf(short[][] real, boolean isSigned) {
        return ComplexArrayShort.valueOf(real, isSigned);
    }
    
    public static ComplexArrayShort valueOf(short[][] real, short[][] imaginary) {
        return ComplexArrayShort.valueOf(real, imaginary);
    }
    
    public static ComplexArrayShort valueOf(short[][] real, 
        short[][] imaginary, boolean isSigned) {
        return ComplexArrayShort.valueOf(real, imaginary, isSigned);
    }
    
    /**
     * The value of type is never read; only its static type selects the overload. For example,
     * getEmptyInstance(0, 3, 0.0) yields a ComplexArrayDouble and getEmptyInstance(0, 3, 0) yields
     * a ComplexArrayInteger.
     */
    public static ComplexArrayDouble getEmptyInstance(int rows, int columns, double type) {
        checkInputsForEmpty(rows, columns);
        // A 0x3 request gives no rows at all, while a 3x0 request gives three empty rows; both are
        // real-only.
        return ComplexArrayDouble.valueOf(new double[rows][columns]);
    }
    
    public static ComplexArrayFloat getEmptyInstance(int rows, int columns, float type) {
        checkInputsForEmpty(rows, columns);
        return ComplexArrayFloat.valueOf(new float[rows][columns]);
    }
    
    public static ComplexArrayLong getEmptyInstance(int rows, int columns, long type) {
         checkInputsForEmpty(rows, columns);
        return ComplexArrayLong.valueOf(new long[rows][columns]);
    }
    
    public static ComplexArrayShort getEmptyInstance(int rows, int columns, short type) {
        checkInputsForEmpty(rows, columns);
        return ComplexArrayShort.valueOf(new short[rows][columns]);
    }
    
    public static ComplexArrayInteger getEmptyInstance(int rows, int columns, int type) {
        checkInputsForEmpty(rows, columns);
        return ComplexArrayInteger.valueOf(new int[rows][columns]);
    }
    
    public static ComplexArrayByte getEmptyInstance(int rows, int columns, byte type) {
        checkInputsForEmpty(rows, columns);
        // Byte arrays made here take the signed default from ComplexArrayByte.valueOf(byte[][]).
        return ComplexArrayByte.valueOf(new byte[rows][columns]);
    }
    
    private static void checkInputsForEmpty(int rows, int columns) {
        // Passes when either dimension is zero: (0, 5) passes and (2, 3) throws. The product uses
        // int arithmetic, so 65536 by 65536 wraps to 0 and passes. A negative size such as (-1, 0)
        // also passes, and then the array allocation throws NegativeArraySizeException.
        if (rows * columns != 0) {
            throw new IllegalArgumentException("Specified dimensions do not represent an empty array.");
        } 
    }

}
