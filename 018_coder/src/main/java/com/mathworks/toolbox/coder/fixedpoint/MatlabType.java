/*
 * Holds an immutable description of a MATLAB value's type: its class name, its dimension sizes
 * with a variable-size flag per dimension, whether it is complex, and optionally a fixed-point
 * numeric type and fimath. The constructor and the array getters clone the arrays, so callers and
 * the instance never share them. toUniqueString renders the whole description, and toString
 * returns the same text.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.toolbox.coder.plugin.inputtypes.IDPFimath;

public final class MatlabType {
    private final String fClassName;
    private final int[] fSize;
    private final boolean[] fDynamicSizeFlags;
    private final boolean fComplex;

    private final NumericType fNumericType;
    private final IDPFimath fFimath;
    private final boolean fFimathIsLocal;

    /**
     * Short form for plain types: the numeric type and fimath are null, and the fimath is marked
     * not local.
     */
    public MatlabType(String className, int[] size, boolean[] dynamicSizeFlags, boolean isComplex) {
        this(className, size, dynamicSizeFlags, isComplex, null, null, false);
    }

    public MatlabType(String className, int[] size, boolean[] dynamicSizeFlags, boolean isComplex, NumericType numericType, IDPFimath fimath, boolean fimathIsLocal) {
        fClassName = className;
        fSize = size.clone();
        fDynamicSizeFlags = dynamicSizeFlags.clone();
        fComplex = isComplex;
        fNumericType = numericType;
        fFimath = fimath;
        fFimathIsLocal = fimathIsLocal;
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
        StringBuilder sizeStr = new StringBuilder();
        for (int i = 0; i < fSize.length; i++) {
            // A dimension with no matching flag counts as fixed-size, and a set flag puts ':'
            // before the size.
            if (i < fDynamicSizeFlags.length && fDynamicSizeFlags[i]) sizeStr.append(':');
            // -1 marks an unbounded dimension.
            if (fSize[i] == -1) {
                sizeStr.append("Inf");
            } else {
                sizeStr.append(Integer.toString(fSize[i]));
            }
            if (i < fSize.length - 1) {
                sizeStr.append(" x ");
            }
        }
        String typeStr = fClassName;
        if (fNumericType != null) {
            typeStr = fNumericType.toString();
        }
        // A plain 1 x 1 drops the size part, so a scalar double gives "double", while size {1,3}
        // with flags {false,true}, complex, gives "1 x :3 complex double". A numeric type, when
        // set, replaces the class name.
        return (sizeStr.toString().equals("1 x 1") ? "" : sizeStr + " ") + (fComplex ? "complex " : "") + typeStr;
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

    @Override
    public String toString() {
        return toUniqueString();
    }
}
