/*
 * Eagerly created singleton that gives all callers of getInstance one shared DataTypeFactory, and
 * with it one set of type pools.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

/**
 * Root access for all data type-related API.
 *
 */
public class DataTypeApi
{
    private static DataTypeApi sInstance = new DataTypeApi();
    private final DataTypeFactory fDataTypeFactory;

    private DataTypeApi()
    {
        fDataTypeFactory = new DataTypeFactory();
    }

    public static DataTypeApi getInstance()
    {
        return sInstance;
    }

    public DataTypeFactory getDataTypeFactory()
    {
        return fDataTypeFactory;
    }
}
