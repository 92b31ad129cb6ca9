package com.mathworks.toolbox.instrument.device.guiutil.midtool;

import java.util.Vector;

/**
 * The data of an instrument driver: the instrument's information, its initialization and
 * cleanup code, and its groups with their properties and functions.
 */
public interface DriverModel {

    String getFileVersion();
    void setFileVersion(String version);
    String getDriverName();
    void setDriverName(String name);
    int getDriverType();
    void setDriverType(int type);

    String getInstrumentType();
    void setInstrumentType(String type);
    String getInstrumentManufacturer();
    void setInstrumentManufacturer(String manufacturer);
    String getInstrumentModel();
    void setInstrumentModel(String model);
    String getInstrumentVersion();
    void setInstrumentVersion(String version);

    String getIdentifyCommand();
    void setIdentifyCommand(String command);
    String getResetCommand();
    void setResetCommand(String command);
    String getSelfTestCommand();
    void setSelfTestCommand(String command);
    String getErrorCommand();
    void setErrorCommand(String command);

    String getCreateInitMCode();
    void setCreateInitMCode(String code);
    int getConnectInitType();
    void setConnectInitType(int type);
    Vector<String> getConnectInitCode();
    void setConnectInitCode(Vector<String> code);
    String getConnectInitMCode();
    void setConnectInitMCode(String code);
    int getDisconnectType();
    void setDisconnectType(int type);
    Vector<String> getDisconnectCode();
    void setDisconnectCode(Vector<String> code);
    String getDisconnectMCode();
    void setDisconnectMCode(String code);

    DriverGroup[] getGroups();
    DriverGroup getGroup(String groupName);
    DriverGroup createGroup(String groupName);
    void add(DriverGroup group);
    int add(DriverProperty property);
    Vector<String> getFunctionNames(DriverGroup group);
    DriverFunction createFunction(String name, DriverGroup group);
    int add(DriverFunction function);
}
