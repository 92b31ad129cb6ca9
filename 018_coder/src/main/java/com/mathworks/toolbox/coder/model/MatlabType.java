/*
 * Immutable Java description of a MATLAB value's type: class name, dimensions with per-dimension
 * variable-size flags, complexity, optional fixed-point numeric type and fimath, and an optional
 * structural kind. It renders a readable unique string such as "2 x :Inf complex double". The size
 * arrays are copied on the way in and on the way out, so callers cannot change an instance.
 */
package com.mathworks.toolbox.coder.model;

import com.mathworks.toolbox.coder.plugin.inputtypes.IDPFimath;

/**
 * Describes a MATLAB type in Java.
 */
public final class MatlabType {

    private final String fClassName;
    private final int[] fSize;
    private final boolean[] fDynamicSizeFlags;
    private final boolean fComplex;
    private final NumericType fNumericType;
    private final IDPFimath fFimath;
    private final boolean fFimathIsLocal;
    /**
     * Null means none of the listed kinds, so every is-kind query returns false.
     */
    private final TypeFlag fTypeFlag;

    public enum TypeFlag {
        STRUCT,
        OBJECT,
        SYSTEM_OBJECT,
        CELL
    }

    public MatlabType(final String className, final int[] size, final boolean[] dynamicSizeFlags,
                      final boolean complex, final TypeFlag flag) {
        // The constructors chain to the full one, defaulting the numeric type and fimath to null,
        // the local-fimath flag to false and, when omitted, the type flag to null.
        this(className, size, dynamicSizeFlags, complex, null, null, false, flag);
    }

    public MatlabType(final String className, final int[] size, final boolean[] dynamicSizeFlags,
                      final boolean complex) {
        this(className, size, dynamicSizeFlags, complex, null, null, false);
    }

    public MatlabType(final String className, final int[] size, final boolean[] dynamicSizeFlags,
                      final boolean complex, NumericType numericType, final IDPFimath fimath,
                      final boolean fimathIsLocal) {
        this(className, size, dynamicSizeFlags, complex, numericType, fimath, fimathIsLocal, null);
    }

    public MatlabType(final String className, final int[] size, final boolean[] dynamicSizeFlags,
                      final boolean complex, final NumericType numericType, final IDPFimath fimath,
                      final boolean fimathIsLocal, final TypeFlag flag) {
        this.fClassName = className;
        // Copies both arrays so later changes by the caller do not affect this instance. Null
        // arrays are rejected by the clone call.
        this.fSize = size.clone();
        this.fDynamicSizeFlags = dynamicSizeFlags.clone();
        this.fComplex = complex;
        this.fNumericType = numericType;
        this.fFimath = fimath;
        this.fFimathIsLocal = fimathIsLocal;
        this.fTypeFlag = flag;
    }

    public String getClassName() {
        return fClassName;
    }

    public int[] getSize() {
        return fSize.clone();
    }

    public boolean[] getDynamicFlags() {
        return fDynamicSizeFlags.clone();
    }

    public boolean isComplex() {
        return fComplex;
    }

    public String toUniqueString() {
        return toUniqueString(false);
    }

    public String toUniqueString(final boolean extended) {
        return toUniqueString(extended, true);
    }

    /**
     * When extendedNumerics is true and a numeric type is present, the numeric type's own text
     * replaces the class name. A 1 x 1 size is omitted. Example: size {1,1}, real, class "double"
     * gives "double"; size {2,3}, complex gives "2 x 3 complex double".
     */
    public String toUniqueString(final boolean extended, final boolean extendedNumerics) {
        String baseType = fClassName;
        if (extendedNumerics && fNumericType != null) {
            baseType = fNumericType.toString(extended);
        }
        final String dims = toDimensionString();
        final String scale = dims.equals("1 x 1") ? "" : dims + " ";

        return scale + (fComplex ? "complex " : "") + baseType;
    }

    public String toDimensionString() {
        final StringBuilder dimsBuilder = new StringBuilder();
        for (int i = 0; i < fSize.length; i++) {
            // The flag array may be shorter than the size array; dimensions without a flag are
            // treated as fixed size.
            if (i < fDynamicSizeFlags.length && fDynamicSizeFlags[i]) {
                dimsBuilder.append(':');
            }
            // A size of -1 prints as Inf, so an unbounded dimension flagged as variable shows as
            // ":Inf".
            if (fSize[i] == -1) {
                dimsBuilder.append("Inf");
            } else {
                dimsBuilder.append(Integer.toString(fSize[i]));
            }
            if (i < fSize.length - 1) {
                dimsBuilder.append(" x ");
            }
        }
        return dimsBuilder.toString();
    }

    public NumericType getNumericType() {
        return fNumericType;
    }

    public IDPFimath getFimath() {
        return fFimath;
    }

    public boolean isFimathLocal() {
        return fFimathIsLocal;
    }

    public boolean isStruct() {
        return fTypeFlag == TypeFlag.STRUCT;
    }

    public boolean isObject() {
        // System objects also count as objects, so isObject is true for both OBJECT and
        // SYSTEM_OBJECT.
        return fTypeFlag == TypeFlag.OBJECT || fTypeFlag == TypeFlag.SYSTEM_OBJECT;
    }

    public boolean isSystemObject() {
        return fTypeFlag == TypeFlag.SYSTEM_OBJECT;
    }

    public boolean isCell() {
        return fTypeFlag == TypeFlag.CELL;
    }

    @Override
    public String toString() {
        // Uses the non-extended form with extended numerics on, which is the same as
        // toUniqueString(false, true).
        return this.toUniqueString();
    }
}
