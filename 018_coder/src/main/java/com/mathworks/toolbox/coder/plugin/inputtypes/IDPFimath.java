/*
 * Holds one set of fixed-point math settings (rounding, overflow, product and sum precision,
 * cast-before-sum, and a local flag) as a serializable value with defaults. Each setting has a
 * typed setter and a String overload, which converts the text and passes it to the typed one, so
 * both paths end in the same field. getData writes the settings to an XmlWriter and leaves out any
 * length that the chosen precision mode does not use. equals and hashCode compare all ten fields,
 * so two objects can write the same output yet be unequal.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.project.api.XmlWriter;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.fixedpoint.FimathPanel;

import java.io.Serializable;

public class IDPFimath implements Serializable {

    /**
     * Element names passed to XmlWriter.writeText in getData, one per written setting; there is
     * none for the local flag, which getData does not write.
     */
    private static final String ROUNDING_METHOD_NAME = "RoundingMethod";
    private static final String OVERFLOW_ACTION_NAME = "OverflowAction";
    private static final String PRODUCT_MODE_NAME = "ProductMode";
    private static final String PRODUCT_WORDLENGTH_NAME = "ProductWordLength";
    private static final String PRODUCT_FRACTIONLENGTH_NAME = "ProductFractionLength";
    private static final String SUM_MODE_NAME = "SumMode";
    private static final String SUM_WORDLENGTH_NAME = "SumWordLength";
    private static final String SUM_FRACTIONLENGTH_NAME = "SumFractionLength";
    private static final String CAST_BEFORE_SUM_NAME = "CastBeforeSum";

    /**
     * Modes start at the defaults named in FimathPanel, so a new instance holds those choices
     * until a setter runs.
     */
    private FimathPanel.RoundingMethod fRoundingMethod = FimathPanel.ROUNDING_ENUM_DEFAULT;
    private FimathPanel.OverflowAction fOverflowAction = FimathPanel.OVERFLOW_ENUM_DEFAULT;
    private FimathPanel.PrecisionMode fProductMode = FimathPanel.PRECISION_ENUM_DEFAULT;
    private FimathPanel.PrecisionMode fSumMode = FimathPanel.PRECISION_ENUM_DEFAULT;
    private Boolean fCastBeforeSum = true;

    /**
     * Lengths are boxed Integers decoded from text, giving word length 32 and fraction length 30
     * for both product and sum; they are kept even when a precision mode makes getData skip them.
     */
    private Integer fProductWordLength = Integer.decode("32");
    private Integer fProductFractionLength = Integer.decode("30");
    private Integer fSumWordLength = Integer.decode("32");
    private Integer fSumFractionLength = Integer.decode("30");
    /**
     * Not written by getData, yet part of equals and hashCode, so changing only this flag changes
     * equality without changing the written output.
     */
    private Boolean fFimathIsLocal = false;

    public IDPFimath() {
    }

    // Copy constructor
    public IDPFimath(IDPFimath fimath) {
        // Copies references field by field; enums, Integers and Booleans are immutable, so the
        // copy shares no mutable state with the source. A null argument throws
        // NullPointerException on the first read.
        this.fRoundingMethod = fimath.fRoundingMethod;
        this.fOverflowAction = fimath.fOverflowAction;
        this.fProductMode = fimath.fProductMode;
        this.fSumMode = fimath.fSumMode;
        this.fCastBeforeSum = fimath.fCastBeforeSum;
        this.fProductWordLength = fimath.fProductWordLength;
        this.fProductFractionLength = fimath.fProductFractionLength;
        this.fSumWordLength = fimath.fSumWordLength;
        this.fSumFractionLength = fimath.fSumFractionLength;
        this.fFimathIsLocal = fimath.fFimathIsLocal;
    }

    public Boolean getFimathIsLocal() {
        return fFimathIsLocal;
    }

    public void setFimathIsLocal(Boolean aFimathIsLocal) {
        fFimathIsLocal = aFimathIsLocal;
    }

    public FimathPanel.RoundingMethod getRoundingMethod() {
        return fRoundingMethod;
    }

    public void setRoundingMethod(FimathPanel.RoundingMethod aRoundingMethod) {
        this.fRoundingMethod = aRoundingMethod;
    }

    /**
     * The String overloads resolve text against the enum's values through Utilities.getEnumeration
     * and then call the typed setter, so any check added to a typed setter also covers text input.
     */
    public void setRoundingMethod(String aRoundingMethod) {
        setRoundingMethod(Utilities.getEnumeration(aRoundingMethod, FimathPanel.RoundingMethod.values()));
    }

    public FimathPanel.OverflowAction getOverflowAction() {
        return fOverflowAction;
    }

    public void setOverflowAction(FimathPanel.OverflowAction aOverflowAction) {
        this.fOverflowAction = aOverflowAction;
    }

    public void setOverflowAction(String aOverflowAction) {
        setOverflowAction(Utilities.getEnumeration(aOverflowAction, FimathPanel.OverflowAction.values()));
    }

    public FimathPanel.PrecisionMode getProductMode() {
        return fProductMode;
    }

    public void setProductMode(FimathPanel.PrecisionMode aProductMode) {
        this.fProductMode = aProductMode;
    }

    public void setProductMode(String aProductMode) {
        setProductMode(Utilities.getEnumeration(aProductMode, FimathPanel.PrecisionMode.values()));
    }

    public FimathPanel.PrecisionMode getSumMode() {
        return fSumMode;
    }

    public void setSumMode(FimathPanel.PrecisionMode aSumMode) {
        this.fSumMode = aSumMode;
    }

    public void setSumMode(String aSumMode) {
        setSumMode(Utilities.getEnumeration(aSumMode, FimathPanel.PrecisionMode.values()));
    }

    public Boolean getCastBeforeSum() {
        return fCastBeforeSum;
    }

    public void setCastBeforeSum(Boolean aCastBeforeSum) {
        this.fCastBeforeSum = aCastBeforeSum;
    }

    public void setCastBeforeSum(String aCastBeforeSum) {
        // Boolean.parseBoolean yields true only for "true" in any letter case; any other text,
        // including null, sets false rather than failing.
        setCastBeforeSum(Boolean.parseBoolean(aCastBeforeSum));
    }

    public Integer getProductWordLength() {
        return fProductWordLength;
    }

    public void setProductWordLength(Integer aProductWordLength) {
        this.fProductWordLength = aProductWordLength;
    }

    public void setProductWordLength(String aProductWordLength) {
        // Integer.decode accepts signed decimal, "0x" or "#" hex, and leading-zero octal, so
        // "0x20" and "32" both store 32 while "010" stores 8; text it cannot parse throws
        // NumberFormatException and leaves the old value in place.
        setProductWordLength(Integer.decode(aProductWordLength));
    }

    public Integer getProductFractionLength() {
        return fProductFractionLength;
    }

    public void setProductFractionLength(Integer aProductFractionLength) {
        this.fProductFractionLength = aProductFractionLength;
    }

    public void setProductFractionLength(String aProductFractionLength) {
        setProductFractionLength(Integer.decode(aProductFractionLength));
    }

    public Integer getSumWordLength() {
        return fSumWordLength;
    }

    public void setSumWordLength(Integer aSumWordLength) {
        this.fSumWordLength = aSumWordLength;
    }

    public void setSumWordLength(String aSumWordLength) {
        setSumWordLength(Integer.decode(aSumWordLength));
    }

    public Integer getSumFractionLength() {
        return fSumFractionLength;
    }

    public void setSumFractionLength(Integer aSumFractionLength) {
        this.fSumFractionLength = aSumFractionLength;
    }

    public void setSumFractionLength(String aSumFractionLength) {
        setSumFractionLength(Integer.decode(aSumFractionLength));
    }

    /**
     * Writes rounding, overflow and each mode quoted, then each length only when its mode uses it.
     * For the product, FULL_PRECISION writes no lengths, SPECIFY_PRECISION writes
     * ProductWordLength and ProductFractionLength, and any other mode writes just
     * ProductWordLength; the sum block follows the same rule. Lengths and CastBeforeSum are passed
     * unquoted. A null product or sum mode throws NullPointerException at the latest at its equals
     * check.
     */
    public void getData(XmlWriter out) {
        out.writeText(ROUNDING_METHOD_NAME, Utilities.quote(fRoundingMethod));
        out.writeText(OVERFLOW_ACTION_NAME, Utilities.quote(fOverflowAction));
        out.writeText(PRODUCT_MODE_NAME, Utilities.quote(fProductMode));
        if (!fProductMode.equals(FimathPanel.PrecisionMode.FULL_PRECISION)) {
            out.writeText(PRODUCT_WORDLENGTH_NAME, fProductWordLength);

            if (fProductMode.equals(FimathPanel.PrecisionMode.SPECIFY_PRECISION)) {
                out.writeText(PRODUCT_FRACTIONLENGTH_NAME, fProductFractionLength);
            }
        }
        out.writeText(SUM_MODE_NAME, Utilities.quote(fSumMode));
        if (!fSumMode.equals(FimathPanel.PrecisionMode.FULL_PRECISION)) {
            out.writeText(SUM_WORDLENGTH_NAME, fSumWordLength);

            if (fSumMode.equals(FimathPanel.PrecisionMode.SPECIFY_PRECISION)) {
                out.writeText(SUM_FRACTIONLENGTH_NAME, fSumFractionLength);
            }
        }
        out.writeText(CAST_BEFORE_SUM_NAME, fCastBeforeSum);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        IDPFimath fimath = (IDPFimath) o;

        // Boxed fields are compared with equals behind null checks, and a null on both sides
        // counts as equal; enum fields are compared by identity, which is exact for enum
        // constants.
        if (fCastBeforeSum != null ? !fCastBeforeSum.equals(fimath.fCastBeforeSum) : fimath.fCastBeforeSum != null) {
            return false;
        }
        if (fFimathIsLocal != null ? !fFimathIsLocal.equals(fimath.fFimathIsLocal) : fimath.fFimathIsLocal != null) {
            return false;
        }
        if (fOverflowAction != fimath.fOverflowAction) {
            return false;
        }
        if (fProductFractionLength != null ? !fProductFractionLength.equals(fimath.fProductFractionLength) : fimath.fProductFractionLength != null) {
            return false;
        }
        if (fProductMode != fimath.fProductMode) {
            return false;
        }
        if (fProductWordLength != null ? !fProductWordLength.equals(fimath.fProductWordLength) : fimath.fProductWordLength != null) {
            return false;
        }
        if (fRoundingMethod != fimath.fRoundingMethod) {
            return false;
        }
        if (fSumFractionLength != null ? !fSumFractionLength.equals(fimath.fSumFractionLength) : fimath.fSumFractionLength != null) {
            return false;
        }
        if (fSumMode != fimath.fSumMode) {
            return false;
        }
        if (fSumWordLength != null ? !fSumWordLength.equals(fimath.fSumWordLength) : fimath.fSumWordLength != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same ten fields that equals compares, each null counting as 0, by repeatedly
        // multiplying by 31, so equal objects hash equal; the field order differs from equals,
        // which does not affect consistency.
        int result = fRoundingMethod != null ? fRoundingMethod.hashCode() : 0;
        result = 31 * result + (fOverflowAction != null ? fOverflowAction.hashCode() : 0);
        result = 31 * result + (fProductMode != null ? fProductMode.hashCode() : 0);
        result = 31 * result + (fSumMode != null ? fSumMode.hashCode() : 0);
        result = 31 * result + (fCastBeforeSum != null ? fCastBeforeSum.hashCode() : 0);
        result = 31 * result + (fProductWordLength != null ? fProductWordLength.hashCode() : 0);
        result = 31 * result + (fProductFractionLength != null ? fProductFractionLength.hashCode() : 0);
        result = 31 * result + (fSumWordLength != null ? fSumWordLength.hashCode() : 0);
        result = 31 * result + (fSumFractionLength != null ? fSumFractionLength.hashCode() : 0);
        result = 31 * result + (fFimathIsLocal != null ? fFimathIsLocal.hashCode() : 0);
        return result;
    }
}
