/*
 * Maps an int ordinal back to its enum constant by a linear scan of the class's constants.
 */
package com.mathworks.toolbox.distcomp.util;

public final class EnumUtils
{
    private EnumUtils()
    {
    }
    
    public static <T extends Enum<T>> T ordinalToEnum(Class<T> c, int ord)
    {
        for (T constant : c.getEnumConstants())
        {
            if (constant.ordinal() == ord)
            {
                return constant;
            }
        }
        
        // Reached when ord is negative or not below the constant count, e.g. 3 for a
        // three-constant enum.
        throw new IllegalArgumentException("Invalid ordinal " + ord + " for class " + c);
    }
}
