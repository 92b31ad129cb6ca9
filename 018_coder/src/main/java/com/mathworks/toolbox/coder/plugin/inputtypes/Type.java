package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.toolbox.fixedpoint.FimathPanel;
import com.mathworks.toolbox.fixedpoint.NumericTypePanel;

import java.util.List;
import java.util.Map;

/**
 * External type node API for accessing type properties.
 *
 */
public interface Type {
    /**
     * Read-only view of a type node. Numeric-type getters follow the same properties that
     * NumericTypeProperty binds.
     */
    String getClassName();
    boolean isComplex();
    boolean isConstant();
    List<Dimension> getDimensions();

    String getSizeString();

    String getStructName();

    boolean isStructExtern();

    String getStructHeaderFile();

    int getStructAlignment();

    boolean isHomogeneous();

    /**
     * The getters from here through getBias describe the fixed-point numeric type.
     */
    NumericTypePanel.DataTypeMode getDataTypeMode();

    CoderSignedMode getSignedness();

    int getWordLength();

    int getFractionLength();

    String getSlope();

    String getBias();

    /**
     * The getters from here through isFimathLocal describe fimath settings.
     */
    FimathPanel.RoundingMethod getRoundingMethod();

    FimathPanel.OverflowAction getOverflowAction();

    FimathPanel.PrecisionMode getProductMode();

    FimathPanel.PrecisionMode getSumMode();

    boolean isCastBeforeSum();

    int getProductWordLength();

    int getMaxProductWordLength();

    int getProductFractionLength();

    int getSumWordLength();

    int getMaxSumWordLength();

    int getSumFractionLength();

    boolean isFimathLocal();

    /**
     * All of the type attributes stored on the node keyed by the type attribute.
     * @return All of the type attribute data of this type.
     */
    Map<TypeAttribute<?>, Object> getAllAttributes();

    /**
     * Gets the checksum of the type.
     * @return checksum of the type represented by this's properties.
     */
    String getChecksum();
}
