package com.mathworks.toolbox.instrument.device.guiutil.midtool;

import java.util.Vector;

/**
 * A property of a driver group: its description, when it is read-only, its allowed types and
 * how it is reached, either by instrument commands (code type 0) or by M-code (code type 1).
 */
public class DriverProperty {

    private String name;
    private DriverGroup group;
    private int codeType;
    private String description = "";
    private String readOnly = "Never";
    private String configureCommand = "";
    private String queryCommand = "";
    private String getCode = "";
    private String setCode = "";
    private Vector<DriverDataType> types = new Vector<>();

    public DriverProperty(String name, DriverGroup group) {
        this.name = name;
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public DriverGroup getGroup() {
        return group;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int type) {
        codeType = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String text) {
        description = text;
    }

    public String getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(String value) {
        readOnly = value;
    }

    public String getConfigureCommand() {
        return configureCommand;
    }

    public void setConfigureCommand(String command) {
        configureCommand = command;
    }

    public String getQueryCommand() {
        return queryCommand;
    }

    public void setQueryCommand(String command) {
        queryCommand = command;
    }

    public String getGetCodeToEvaluate() {
        return getCode;
    }

    public void setGetCodeToEvaluate(String code) {
        getCode = code;
    }

    public String getSetCodeToEvaluate() {
        return setCode;
    }

    public void setSetCodeToEvaluate(String code) {
        setCode = code;
    }

    public Vector<DriverDataType> getPropertyTypes() {
        return types;
    }

    public void addPropertyType(DriverDataType type) {
        types.add(type);
    }

    /**
     * True when one of the property's types allows only enumerated values.
     */
    public boolean isEnumeratedProperty() {
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).getConstraintType() == 1)
                return true;
        }
        return false;
    }
}
