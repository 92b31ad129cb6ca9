/*
 * Holds one numeric type description (data type mode, signedness, word and fraction lengths, slope
 * and bias), with defaults for a signed FIXED_BINARY value of word length 16 and fraction length
 * 15. Enum and integer settings take typed or String input, and the String forms convert the text
 * and pass it to the typed setter. getData writes the mode, then only the settings that mode uses,
 * as decided by three package-level predicates. equals and hashCode cover all six fields
 * regardless of mode.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.project.api.XmlWriter;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.fixedpoint.NumericTypePanel;

import java.io.Serializable;

public class IDPNumericType implements Serializable {
    /**
     * Element names passed to XmlWriter.writeText in getData, one for each field.
     */
    private static final String DATATYPE_MODE_NAME = "DataTypeMode";
    private static final String SIGNED_MODE_NAME = "Signedness";
    private static final String WORDLENGTH_NAME = "WordLength";
    private static final String FRACTIONLENGTH_NAME = "FractionLength";
    private static final String SLOPE_NAME = "Slope";
    private static final String BIAS_NAME = "Bias";

    private NumericTypePanel.DataTypeMode fDataTypeMode = NumericTypePanel.DataTypeMode.FIXED_BINARY;
    private CoderSignedMode               fSignedness   = CoderSignedMode.SIGNED;
    private Integer                       fWordLength   = Integer.parseInt("16");
    private Integer                       fFractionLength = Integer.parseInt("15");
    /**
     * Slope and bias are free-form text, stored and written without conversion; the slope default
     * agrees with the fraction length of 15, but no setter keeps the two in step.
     */
    private String                        fSlope        = "2^-15";
    private String                        fBias         = "0";

    public IDPNumericType() {
    }

    // Copy constructor
    public IDPNumericType(IDPNumericType copy) {
        // Field-by-field copy; every field holds an enum, Integer or String, all immutable, so the
        // copy and the source share no mutable state.
        this.fDataTypeMode    = copy.fDataTypeMode;
        this.fSignedness      = copy.fSignedness;
        this.fWordLength      = copy.fWordLength;
        this.fFractionLength  = copy.fFractionLength;
        this.fSlope           = copy.fSlope;
        this.fBias            = copy.fBias;
    }

    public NumericTypePanel.DataTypeMode getDataTypeMode() {
        return fDataTypeMode;
    }

    public void setDataTypeMode(NumericTypePanel.DataTypeMode aDataTypeMode) {
        this.fDataTypeMode = aDataTypeMode;
    }

    public void setDataTypeMode(String aDataTypeMode) {
        setDataTypeMode(Utilities.getEnumeration(aDataTypeMode, NumericTypePanel.DataTypeMode.values()));
    }

    public CoderSignedMode getSignedMode() {
        return fSignedness;
    }

    public void setSignedMode(CoderSignedMode aSignedness) {
        this.fSignedness = aSignedness;
    }

    public void setSignedMode(String aSignedness) {
        setSignedMode(Utilities.getEnumeration(aSignedness, CoderSignedMode.values()));
    }

    /**
     * Does the same lookup as the String setSignedMode under a second name, so either name sets
     * fSignedness from text.
     */
    public void setSignedness(String aSignedness) {
        setSignedMode(Utilities.getEnumeration(aSignedness, CoderSignedMode.values()));
    }

    public Integer getWordLength() {
        return fWordLength;
    }

    public void setWordLength(Integer aWordLength) {
        this.fWordLength = aWordLength;
    }

    public void setWordLength(String aWordLength) {
        // Integer.decode takes decimal, "0x" or "#" hex, or leading-zero octal text, so "010" sets
        // 8; it throws NumberFormatException on other text without changing the field.
        setWordLength(Integer.decode(aWordLength));
    }

    public Integer getFractionLength() {
        return fFractionLength;
    }

    public void setFractionLength(Integer aFractionLength) {
        this.fFractionLength = aFractionLength;
    }

    public void setFractionLength(String aFractionLength) {
        setFractionLength(Integer.decode(aFractionLength));
    }

    public String getSlope() {
        return fSlope;
    }

    public void setSlope(String aSlope) {
        this.fSlope = aSlope;
    }

    public String getBias() {
        return fBias;
    }

    public void setBias(String aBias) {
        this.fBias = aBias;
    }

    /**
     * True for every mode except BOOLEAN, SINGLE and DOUBLE, so any other DataTypeMode value is
     * treated as having signedness and word length unless it is listed here; a null mode also
     * returns true.
     */
    boolean hasSignednessAndWordLength() {
        NumericTypePanel.DataTypeMode dataTypeMode = getDataTypeMode();

        return dataTypeMode != NumericTypePanel.DataTypeMode.BOOLEAN &&
                dataTypeMode != NumericTypePanel.DataTypeMode.SINGLE &&
                dataTypeMode != NumericTypePanel.DataTypeMode.DOUBLE;
    }

    /**
     * Only FIXED_BINARY and SCALED_BINARY report a fraction length, so the two slope-and-bias
     * modes get no FractionLength from getData.
     */
    boolean hasFractionLength() {
        NumericTypePanel.DataTypeMode dataTypeMode = getDataTypeMode();

        return dataTypeMode == NumericTypePanel.DataTypeMode.FIXED_BINARY ||
                dataTypeMode == NumericTypePanel.DataTypeMode.SCALED_BINARY;
    }

    boolean hasSlopeAndBias() {
        NumericTypePanel.DataTypeMode dataTypeMode = getDataTypeMode();

        return dataTypeMode == NumericTypePanel.DataTypeMode.FIXED_SLOPE_AND_BIAS ||
               dataTypeMode == NumericTypePanel.DataTypeMode.SCALED_SLOPE_AND_BIAS;
    }

    /**
     * With the defaults (FIXED_BINARY) this writes DataTypeMode, Signedness, WordLength 16 and
     * FractionLength 15. For DOUBLE it writes only DataTypeMode. For a slope-and-bias mode it
     * writes signedness, word length, slope and bias, but no fraction length. Mode and signedness
     * go through toSyntaxString and are quoted; the rest are passed as stored. A null mode throws
     * NullPointerException.
     */
    public void getData(XmlWriter out) {
        out.writeText(DATATYPE_MODE_NAME, Utilities.quote(fDataTypeMode.toSyntaxString()));
        if (hasSignednessAndWordLength()) {
            out.writeText(SIGNED_MODE_NAME, Utilities.quote(fSignedness.toSyntaxString()));
            out.writeText(WORDLENGTH_NAME, fWordLength);
        }
        if (hasFractionLength()) {
            out.writeText(FRACTIONLENGTH_NAME, fFractionLength);
        }
        if (hasSlopeAndBias()) {
            out.writeText(SLOPE_NAME, fSlope);
            out.writeText(BIAS_NAME, fBias);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        IDPNumericType that = (IDPNumericType) o;

        // Strings and Integers are compared by equals behind null checks; enums are compared by
        // identity, which is exact for enum constants.
        if (fBias != null ? !fBias.equals(that.fBias) : that.fBias != null) {
            return false;
        }
        if (fDataTypeMode != that.fDataTypeMode) {
            return false;
        }
        if (fFractionLength != null ? !fFractionLength.equals(that.fFractionLength) : that.fFractionLength != null) {
            return false;
        }
        if (fSignedness != that.fSignedness) {
            return false;
        }
        if (fSlope != null ? !fSlope.equals(that.fSlope) : that.fSlope != null) {
            return false;
        }
        if (fWordLength != null ? !fWordLength.equals(that.fWordLength) : that.fWordLength != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same six fields that equals compares, each null counting as 0, by repeatedly
        // multiplying by 31, so equal instances hash equal.
        int result = fDataTypeMode != null ? fDataTypeMode.hashCode() : 0;
        result = 31 * result + (fSignedness != null ? fSignedness.hashCode() : 0);
        result = 31 * result + (fWordLength != null ? fWordLength.hashCode() : 0);
        result = 31 * result + (fFractionLength != null ? fFractionLength.hashCode() : 0);
        result = 31 * result + (fSlope != null ? fSlope.hashCode() : 0);
        result = 31 * result + (fBias != null ? fBias.hashCode() : 0);
        return result;
    }
}
