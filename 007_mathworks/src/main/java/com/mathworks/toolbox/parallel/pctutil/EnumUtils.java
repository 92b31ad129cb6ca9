package com.mathworks.toolbox.parallel.pctutil;

public final class EnumUtils {

    private EnumUtils() {
        // Prevent construction
    }

    /**
     * Implements a reverse lookup from the ordinal value to the actual
     * enum instance.
     * @param enumClass the class of enum we are looking for
     * @param ordinal the ordinal value of the enum object we need
     * @param <T> inferred from the enum class passed in
     * @return the enum we're looking for
     * @throws IllegalArgumentException if no enumeration with this ordinal value exists
     */
    public static <T extends Enum<T>>
    T ordinalToEnum(final Class<T> enumClass, final int ordinal)
    {
        // Scans every constant for a match. A negative ordinal, or one at or past the constant
        // count, falls through to the exception.
        for (final Enum t : enumClass.getEnumConstants())
            if (t.ordinal() == ordinal)
                //noinspection unchecked
                return (T) t;

        // Never returns null: an ordinal with no matching constant always throws.
        throw new IllegalArgumentException("Invalid ordinal " + ordinal +
                                           " for class " + enumClass);
    }

}
