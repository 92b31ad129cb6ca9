package com.mathworks.toolbox.matlab.iofun;

/** Makes the import tool's tree nodes. */
public class DataNodeFactory {

    private DataNodeFactory() {
    }

    public static DataNode createDefaultNode(String name, String type) {
        return new DataNode(name, type);
    }
}
