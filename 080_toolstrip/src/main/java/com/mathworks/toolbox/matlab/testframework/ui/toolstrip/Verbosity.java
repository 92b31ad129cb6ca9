package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

/**
 * Enumeration of available values for 'OutputDetail' and 'LoggingLevel' parameters.
 * 
 * The integer values are those understood by MATLAB
 */
public enum Verbosity {
    
    /**
     * DEFAULT (-1) means the parameter is left out of the runtests command. Only 0 to 4 are sent
     * to MATLAB.
     */
    DEFAULT("Default", -1),
    NONE("None", 0),
    TERSE("Terse", 1),
    CONCISE("Concise", 2),
    DETAILED("Detailed", 3),
    VERBOSE("Verbose", 4);
    
    private String fStringValue;
    private int fIntValue;
    
    private Verbosity(String name, int intval) {
        fStringValue = name;
        fIntValue = intval;
    }
    
    @Override
    public String toString() {
        return fStringValue;
    }
    
    /** 
     * Return the 'integer' equivalent of the enum value, which is the value 
     * MATLAB understands.
     * 
     * @return fIntValue
     */
    public int toInteger() {
        return fIntValue;
    }
    
    /**
     * Convert an integer to an enum
     * @param intval is an integer
     * @return appropriate enum or null if the conversion is not valid
     */
    public static Verbosity integerToEnum(Integer intval){
        // The Integer is unboxed, so a null argument throws NullPointerException. Values outside
        // -1..4 return null.
        switch(intval){
            case -1 : return DEFAULT;
            case 0:   return NONE;
            case 1:   return TERSE;
            case 2:   return CONCISE;
            case 3:   return DETAILED;
            case 4:   return VERBOSE;
            default:  return null;
        }
    }

}
