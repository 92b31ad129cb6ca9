package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.toolbox.fixedpoint.FimathPanel;
import com.mathworks.toolbox.fixedpoint.FimathPanel.OverflowAction;
import com.mathworks.toolbox.fixedpoint.FimathPanel.PrecisionMode;
import com.mathworks.toolbox.fixedpoint.FimathPanel.RoundingMethod;
import com.mathworks.toolbox.fixedpoint.NumericTypePanel.DataTypeMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Mutable type representation.
 */
class WritableType implements Type {

    // Map of attribute types to attribute values
    private final Map<TypeAttribute<?>, Object> fAttributes;

    // The cached checksum for this type
    private String fChecksum = null;

    /**
     * Constructs an empty, configurable {@link WritableType} with default
     * settings.
     */
    WritableType() {
        // The map starts empty and holds one entry per attribute set so far; the constructors
        // below give it its initial entries.
        fAttributes = new HashMap<TypeAttribute<?>, Object>();

        // Getters that return a primitive unbox the stored value, so each attribute set here has a
        // value before it is read.
        setClassName("double");
        setComplex(false);
        setConstant(false);
        // Two default Dimension entries, so a new type starts with a two-entry size list.
        List<Dimension> dimensions = new ArrayList<Dimension>(2);
        dimensions.add(new Dimension());
        dimensions.add(new Dimension());
        setSize(dimensions);

        setStructName("");
        setStructExtern(false);
        setStructHeaderFile("");
        setStructAlignment(-1);
        setHomogeneous(true);

        setDataTypeMode(DataTypeMode.FIXED_BINARY);
        setSignedness(CoderSignedMode.SIGNED);
        // The default slope "2^-15" matches the default fraction length 15; if one default
        // changes, change the other too, since the setters do not keep them in step.
        setWordLength(Integer.decode("16"));
        setFractionLength(Integer.decode("15"));
        setSlope("2^-15");
        setBias("0");
        setRoundingMethod(FimathPanel.ROUNDING_ENUM_DEFAULT);
        setOverflowAction(FimathPanel.OVERFLOW_ENUM_DEFAULT);
        setProductMode(FimathPanel.PRECISION_ENUM_DEFAULT);
        setSumMode(FimathPanel.PRECISION_ENUM_DEFAULT);
        setCastBeforeSum(true);

        // Product and sum share the same defaults: word length 32, fraction length 30.
        final Integer defaultWordLength = Integer.decode("32");
        final Integer defaultFractionLength = Integer.decode("30");
        setProductWordLength(defaultWordLength);
        setProductFractionLength(defaultFractionLength);
        setSumWordLength(defaultWordLength);
        setSumFractionLength(defaultFractionLength);
        setFimathIsLocal(false);
    }

    /**
     * Constructs a configurable {@link WritableType} with properties initially
     * based on {@code type}.
     */
    WritableType(final Type type) {
        // The copy gets its own map, so later setters on the copy or the source do not affect each
        // other. Object values such as the dimension list are still shared.
        fAttributes = new HashMap<TypeAttribute<?>, Object>();

        // Attributes are copied one at a time through the source's getters, so only the attributes
        // named here are carried over.
        setClassName(type.getClassName());
        setComplex(type.isComplex());
        setConstant(type.isConstant());
        // The list is stored as returned, not copied; for a WritableType source it is a read-only
        // view of the source's list.
        setSize(type.getDimensions());

        setStructName(type.getStructName());
        setStructExtern(type.isStructExtern());
        setStructHeaderFile(type.getStructHeaderFile());
        setStructAlignment(type.getStructAlignment());
        setHomogeneous(type.isHomogeneous());

        setDataTypeMode(type.getDataTypeMode());
        setSignedness(type.getSignedness());
        setWordLength(type.getWordLength());
        setFractionLength(type.getFractionLength());
        setSlope(type.getSlope());
        setBias(type.getBias());
        setRoundingMethod(type.getRoundingMethod());
        setOverflowAction(type.getOverflowAction());
        setProductMode(type.getProductMode());
        setSumMode(type.getSumMode());
        setCastBeforeSum(type.isCastBeforeSum());

        setProductWordLength(type.getProductWordLength());
        setProductFractionLength(type.getProductFractionLength());
        setSumWordLength(type.getSumWordLength());
        setSumFractionLength(type.getSumFractionLength());
        setFimathIsLocal(type.isFimathLocal());
    }

    //
    // class
    //

    @Override
    public String getClassName() {
        return getAttributeValue(TypeAttribute.CLASSNAME);
    }

    /**
     * Sets the class for this type.
     *
     * @param   className   Class name.
     */
    void setClassName(final String className) {
        setAttributeValue(TypeAttribute.CLASSNAME, className);
    }

    //
    // complex
    //

    @Override
    public boolean isComplex() {
        // Unboxes the stored Boolean; if no value is stored for the attribute, this throws
        // NullPointerException.
        return getAttributeValue(TypeAttribute.COMPLEX);
    }

    /**
     * Sets the complexity for this type.
     *
     * @param   complex     {@code true} or {@code false}.
     */
    void setComplex(final boolean complex) {
        setAttributeValue(TypeAttribute.COMPLEX, complex);
    }

    //
    // constant
    //

    @Override
    public boolean isConstant() {
        return getAttributeValue(TypeAttribute.CONSTANT);
    }

    /**
     * Sets the constness for this type.
     *
     * @param   constant    {@code true} or {@code false}.
     */
    void setConstant(final boolean constant) {
        setAttributeValue(TypeAttribute.CONSTANT, constant);
    }

    //
    // dimension list
    //

    @Override
    public List<Dimension> getDimensions() {
        final List<Dimension> dimensions = getAttributeValue(TypeAttribute.DIMENSIONLIST);
        // This is a read-only view of the stored list, not a copy. A later setSize replaces the
        // stored list, and a view taken earlier does not see that change.
        return Collections.unmodifiableList(dimensions);
    }

    /**
     * Sets the list of dimensions for this type by parsing its string
     * representation.
     *
     * @param   dimensions  String representation of the dimensions
     */
    void setSize(final String dimensions) {
        setSize(Dimension.stringToDimensions(dimensions));
    }

    /**
     * Sets the list of dimensions for this type according to
     * {@code dimensions}.
     *
     * @param   dimensions      Collection of {@link Dimension} objects for the
     *                          type.
     */
    void setSize(final List<Dimension> dimensions) {
        // The list is stored by reference without copying, so the caller must not change it
        // afterwards.
        setAttributeValue(TypeAttribute.DIMENSIONLIST, dimensions);
    }

    @Override
    public String getSizeString() {
        // The attribute's own toString formats the size, so this matches the text the checksum
        // uses for the dimension entry.
        return TypeAttribute.DIMENSIONLIST.toString(getDimensions());
    }

    //
    // struct name
    //

    @Override
    public String getStructName() {
        return getAttributeValue(TypeAttribute.STRUCTNAME);
    }

    /**
     * Sets the struct name for this type.
     *
     * @param   name        Struct name.
     */
    void setStructName(final String name) {
        setAttributeValue(TypeAttribute.STRUCTNAME, name);
    }

    //
    // struct extern
    //

    @Override
    public boolean isStructExtern() {
        return getAttributeValue(TypeAttribute.STRUCTEXTERN);
    }

    /**
     * Sets the struct extern setting for this type.
     *
     * @param   extern      {@code true} or {@code false}.
     */
    void setStructExtern(final boolean extern) {
        setAttributeValue(TypeAttribute.STRUCTEXTERN, extern);
    }

    //
    // struct header file
    //

    @Override
    public String getStructHeaderFile() {
        return getAttributeValue(TypeAttribute.STRUCTHEADERFILE);
    }

    /**
     * Sets the struct header file setting for this type.
     *
     * @param   file        Struct header file
     */
    void setStructHeaderFile(final String file) {
        setAttributeValue(TypeAttribute.STRUCTHEADERFILE, file);
    }

    //
    // struct alignment
    //

    @Override
    public int getStructAlignment() {
        return getAttributeValue(TypeAttribute.STRUCTALIGNMENT);
    }

    /**
     * Sets the struct alignment setting for this type.
     *
     * @param   alignment       New alignment value
     */
    void setStructAlignment(final int alignment) {
        setAttributeValue(TypeAttribute.STRUCTALIGNMENT, alignment);
    }

    //
    // homogeneous
    //

    @Override
    public boolean isHomogeneous() {
        return getAttributeValue(TypeAttribute.HOMOGENEOUS);
    }

    /**
     * Sets whether or not the type is homogeneous.
     *
     * @param   homogeneous     {@code true} or {@code false}.
     */
    void setHomogeneous(final boolean homogeneous) {
        setAttributeValue(TypeAttribute.HOMOGENEOUS, homogeneous);
    }

    //
    // data type mode
    //

    @Override
    public DataTypeMode getDataTypeMode() {
        return getAttributeValue(TypeAttribute.DATATYPEMODE);
    }

    /**
     * Sets the data type mode for this type.
     *
     * @param   dataTypeMode
     */
    void setDataTypeMode(final DataTypeMode dataTypeMode) {
        setAttributeValue(TypeAttribute.DATATYPEMODE, dataTypeMode);
    }

    //
    // signedness
    //

    @Override
    public CoderSignedMode getSignedness() {
        return getAttributeValue(TypeAttribute.SIGNEDNESS);
    }

    /**
     * Sets the signedness for this type.
     *
     * @param   signedness
     */
    void setSignedness(final CoderSignedMode signedness) {
        setAttributeValue(TypeAttribute.SIGNEDNESS, signedness);
    }

    //
    // word length
    //

    @Override
    public int getWordLength() {
        return getAttributeValue(TypeAttribute.WORDLENGTH);
    }

    /**
     * Sets the word length for this type.
     *
     * @param   wordLength
     */
    void setWordLength(final Integer wordLength) {
        // The setter takes a boxed Integer, so null can be stored; getWordLength would then throw
        // NullPointerException when it unboxes. The same holds for the other Integer and Boolean
        // setters.
        setAttributeValue(TypeAttribute.WORDLENGTH, wordLength);
    }

    //
    // fraction length
    //

    @Override
    public int getFractionLength() {
        return getAttributeValue(TypeAttribute.FRACTIONLENGTH);
    }

    /**
     * Sets the fraction length for this type.
     *
     * @param   fractionLength
     */
    void setFractionLength(final Integer fractionLength) {
        setAttributeValue(TypeAttribute.FRACTIONLENGTH, fractionLength);
    }

    //
    // slope
    //

    @Override
    public String getSlope() {
        return getAttributeValue(TypeAttribute.SLOPE);
    }

    /**
     * Sets the slope for this type.
     *
     * @param   slope
     */
    void setSlope(final String slope) {
        setAttributeValue(TypeAttribute.SLOPE, slope);
    }

    //
    // bias
    //

    @Override
    public String getBias() {
        return getAttributeValue(TypeAttribute.BIAS);
    }

    /**
     * Sets the bias for this type.
     *
     * @param   bias
     */
    void setBias(final String bias) {
        setAttributeValue(TypeAttribute.BIAS, bias);
    }

    //
    // rounding method
    //

    @Override
    public RoundingMethod getRoundingMethod() {
        return getAttributeValue(TypeAttribute.ROUNDINGMETHOD);
    }

    /**
     * Sets the rounding method for this type.
     *
     * @param   roundingMethod
     */
    void setRoundingMethod(final RoundingMethod roundingMethod) {
        setAttributeValue(TypeAttribute.ROUNDINGMETHOD, roundingMethod);
    }

    //
    // overflow action
    //

    @Override
    public OverflowAction getOverflowAction() {
        return getAttributeValue(TypeAttribute.OVERFLOWACTION);
    }

    /**
     * Sets the overflow action for this type.
     *
     * @param   action
     */
    void setOverflowAction(final OverflowAction action) {
        setAttributeValue(TypeAttribute.OVERFLOWACTION, action);
    }

    //
    // product mode
    //

    @Override
    public PrecisionMode getProductMode() {
        return getAttributeValue(TypeAttribute.PRODUCTMODE);
    }

    /**
     * Sets the product mode for this type.
     *
     * @param   productMode
     */
    void setProductMode(final PrecisionMode productMode) {
        setAttributeValue(TypeAttribute.PRODUCTMODE, productMode);
    }

    //
    // sum mode
    //

    @Override
    public PrecisionMode getSumMode() {
        return getAttributeValue(TypeAttribute.SUMMODE);
    }

    /**
     * Sets the sum mode for this type.
     *
     * @param   sumMode
     */
    void setSumMode(final PrecisionMode sumMode) {
        setAttributeValue(TypeAttribute.SUMMODE, sumMode);
    }

    //
    // cast before sum
    //

    @Override
    public boolean isCastBeforeSum() {
        return getAttributeValue(TypeAttribute.CASTBEFORESUM);
    }

    /**
     * Sets "cast before sum" for this type.
     *
     * @param   castBeforeSum
     */
    void setCastBeforeSum(final Boolean castBeforeSum) {
        setAttributeValue(TypeAttribute.CASTBEFORESUM, castBeforeSum);
    }

    //
    // product word length
    //

    @Override
    public int getProductWordLength() {
        return getAttributeValue(TypeAttribute.PRODUCTWORDLENGTH);
    }

    /**
     * Sets product word length for this type.
     *
     * @param   wordLength
     */
    void setProductWordLength(final Integer wordLength) {
        setAttributeValue(TypeAttribute.PRODUCTWORDLENGTH, wordLength);
    }

    //
    // maximum product word length
    //

    @Override
    public int getMaxProductWordLength() {
        return getAttributeValue(TypeAttribute.MAXPRODUCTWORDLENGTH);
    }

    /**
     * Sets maximum product word length for this type.
     *
     * @param   wordLength
     */
    void setMaxProductWordLength(final Integer wordLength) {
        setAttributeValue(TypeAttribute.MAXPRODUCTWORDLENGTH, wordLength);
    }

    //
    // product fraction length
    //

    @Override
    public int getProductFractionLength() {
        return getAttributeValue(TypeAttribute.PRODUCTFRACTIONLENGTH);
    }

    /**
     * Sets product fraction length for this type.
     *
     * @param   fractionLength
     */
    void setProductFractionLength(final Integer fractionLength) {
        setAttributeValue(TypeAttribute.PRODUCTFRACTIONLENGTH, fractionLength);
    }

    //
    // sum word length
    //

    @Override
    public int getSumWordLength() {
        return getAttributeValue(TypeAttribute.SUMWORDLENGTH);
    }

    /**
     * Sets sum word length for this type.
     *
     * @param   wordLength
     */
    void setSumWordLength(final Integer wordLength) {
        setAttributeValue(TypeAttribute.SUMWORDLENGTH, wordLength);
    }

    //
    // maximum sum word length
    //

    @Override
    public int getMaxSumWordLength() {
        return getAttributeValue(TypeAttribute.MAXSUMWORDLENGTH);
    }

    /**
     * Sets maximum sum word length for this type.
     *
     * @param   wordLength
     */
    void setMaxSumWordLength(final Integer wordLength) {
        setAttributeValue(TypeAttribute.MAXSUMWORDLENGTH, wordLength);
    }

    //
    // sum fraction length
    //

    @Override
    public int getSumFractionLength() {
        return getAttributeValue(TypeAttribute.SUMFRACTIONLENGTH);
    }

    /**
     * Sets sum fraction length for this type.
     *
     * @param   fractionLength
     */
    void setSumFractionLength(final Integer fractionLength) {
        setAttributeValue(TypeAttribute.SUMFRACTIONLENGTH, fractionLength);
    }

    //
    // fimath local
    //

    @Override
    public boolean isFimathLocal() {
        return getAttributeValue(TypeAttribute.FIMATHISLOCAL);
    }

    /**
     * Sets "FiMathIsLocal" for this type.
     *
     * @param   fimathIsLocal
     */
    void setFimathIsLocal(final Boolean fimathIsLocal) {
        setAttributeValue(TypeAttribute.FIMATHISLOCAL, fimathIsLocal);
    }

    //
    // attributes
    //

    private <T> T getAttributeValue(final TypeAttribute<T> attribute) {
        // The map holds plain Objects; the typed read goes through the attribute's cast.
        return attribute.cast(fAttributes.get(attribute));
    }

    /**
     * Sets the given attribute to the given value.
     *
     * @param   attribute   Attribute to set
     * @param   value       Value to set for {@code attribute}
     */
    private <T> void setAttributeValue(final TypeAttribute<T> attribute,
                                       final Object value) {
        // The value is typed Object, so the compiler does not check it against T.
        fAttributes.put(attribute, value);
        // Every write clears the cached checksum, even when the new value equals the old one.
        invalidateChecksum();
    }

    @Override
    public Map<TypeAttribute<?>, Object> getAllAttributes() {
        // This is a live read-only view: later setters show through it, but callers cannot change
        // the map with it.
        return Collections.unmodifiableMap(fAttributes);
    }

    @Override
    public String toString() {
        // For example, a size string followed by one space and then the class name.
        return getSizeString() + ' ' + getClassName();
    }

    //
    // Checksum
    //

    /** {@inheritDoc} */
    @Override
    public String getChecksum() {
        // The checksum is computed lazily and cached until the next setter clears it.
        if (fChecksum == null) {
            final CRC32 crc = new CRC32();
            // Entries are fed in the HashMap's iteration order, and the CRC32 result depends on
            // that order.
            for (final Map.Entry<TypeAttribute<?>, Object> attribute : fAttributes.entrySet()) {
                // The raw cast lets toString take the value as Object, since a TypeAttribute<?>
                // cannot accept an argument of unknown type. getBytes uses the platform default
                // charset.
                crc.update(((TypeAttribute) attribute.getKey()).toString(attribute.getValue()).getBytes());
            }
            // The result is the unsigned 32-bit CRC written in decimal, in the range 0 to
            // 4294967295.
            fChecksum = String.valueOf(crc.getValue());
        }
        return fChecksum;
    }

    /** Invalidates the checksum of this type. */
    private void invalidateChecksum() {
        fChecksum = null;
    }
}
