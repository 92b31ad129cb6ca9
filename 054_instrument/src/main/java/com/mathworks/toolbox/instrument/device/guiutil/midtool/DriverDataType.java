package com.mathworks.toolbox.instrument.device.guiutil.midtool;

import java.util.Vector;

/**
 * One allowed type of a driver property: its data type (0 double, 1 string) and its constraint
 * (0 none, 1 enumerated values: doubles, or for a string type keys each with its value).
 */
public class DriverDataType {

    private int dataType;
    private int constraintType;
    private Vector<Double> doubleEnums = new Vector<>();
    private Vector<String> stringEnumKeys = new Vector<>();
    private Vector<String> stringEnumVals = new Vector<>();

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int type) {
        dataType = type;
    }

    public int getConstraintType() {
        return constraintType;
    }

    public void setConstraintType(int type) {
        constraintType = type;
    }

    public Vector<Double> getDoubleEnums() {
        return doubleEnums;
    }

    public void addDoubleEnum(Double value) {
        doubleEnums.add(value);
    }

    public Vector<String> getStringEnumKeys() {
        return stringEnumKeys;
    }

    public void addStringEnumKey(String key) {
        stringEnumKeys.add(key);
    }

    public Vector<String> getStringEnumVals() {
        return stringEnumVals;
    }

    public void addStringEnumVal(String value) {
        stringEnumVals.add(value);
    }
}
