package com.mathworks.toolbox.distcomp.sysadmin.testing.shared;

import java.io.Serializable;

/**
 * A typed option/parameter value that a test might require as additional input.
 */
public class TestParam implements Serializable {
    public TestParam(ParamType type, Object value) {
        m_type = type;
        m_value = value;
    }

    /**
     * The enum has no constants, so the only ParamType the constructor can receive is null.
     */
    public enum ParamType
    {
    };

    public ParamType getType() {
        return m_type;
    }

    public Object getValue() {
        return m_value;
    }


    private ParamType m_type;
    private Object m_value;
}
