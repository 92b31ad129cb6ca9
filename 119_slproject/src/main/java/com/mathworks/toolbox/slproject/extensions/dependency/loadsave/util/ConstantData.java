package com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;

/**
 * Typed data that contains a single piece of data, independent of the object.
 * 
 *
 * @param <T> The type of objects to which this data applies.
 */
public class ConstantData<T> implements DataTransformer<T> {
    
    /**
     * The transformer ID.
     */
    private final String fID;
    
    /**
     * The transformer type.
     */
    private final Class<T> fType;
    
    /**
     * The constant data value.
     */
    private final String fData;
    
    /**
     * Constructs a new data transformer instance that returns constant
     * values.
     *
     * @param ID
     *        The transformer identifier.
     * @param type
     *        The transformer type.
     * @param data
     *        The constant data.
     */
    public ConstantData(String ID, Class<T> type, String data) {
        // The data string is stored as given and never changes.
        fID = ID;
        fType = type;
        fData = data;
    }

    public String getID() {
        return fID;
    }
    
    public Class<T> getType() {
        return fType;
    }
    
    /**
     * Returns the same value for every input, null included, which suits graph-wide values such as
     * option flags.
     */
    public String transform(T input) {
        return fData;
    }

}
