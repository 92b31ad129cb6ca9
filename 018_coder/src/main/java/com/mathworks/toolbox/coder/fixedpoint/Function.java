package com.mathworks.toolbox.coder.fixedpoint;

import java.io.File;

/**
 * Generic abstraction of a specific or generic MATLAB function defined in some {@link File}.
 */
public final class Function implements Comparable<Function> {

    private final File fFile;
    private final String fName;
    private final String fSpecializationName;
    private final Integer fSpecializationIndex;

    public Function(final File file, final String name) {
        this(file, name, null);
    }

    public Function(final File file, final String name, final String specializationName) {
        fFile = file;
        fName = name;
        // A specialization name equal to the raw name is stored as null. Such a Function then
        // equals one built without a specialization.
        fSpecializationName = specializationName == null || specializationName.equals(fName) ?
                null : specializationName;
        // The index comes from the argument itself, so it is set even when the specialization name
        // was dropped above.
        fSpecializationIndex = specializationName == null ?
                null : getSpecializationIndex(specializationName);
    }

    /**
     * Get the source file for this function.
     */
    public File getFile() {
        return fFile;
    }

    /**
     * Get the raw name of this function, not including specialization suffixes.
     */
    public String getName() {
        return fName;
    }

    /**
     * Get the name of this function including any specialization suffixes, or {@code null} if it
     * is the same as the raw name.
     */
    public String getSpecializationName() {
        return fSpecializationName;
    }

    /**
     * Get the specialization index of this function, or {@code null} if there is no disambiguation
     * suffix.
     */
    public Integer getSpecializationIndex() {
        return fSpecializationIndex;
    }

    /**
     * Parses names of the form "f<digits>_...": "f12_foo" gives 12, while "f_foo" or "g1_x" give
     * null. Digits beyond the int range throw NumberFormatException.
     */
    private static Integer getSpecializationIndex(final String specializationName) {
        if (specializationName.matches("f[0-9]+_.*")) { //$NON-NLS-1$
            return new Integer(specializationName.substring(1, specializationName.indexOf('_')));
        }
        return null;
    }

    /**
     * The specialization index plays no part in equality.
     */
    public boolean equals(final Object other) {
        return other instanceof Function
                && fFile.equals(((Function) other).getFile())
                && fName.equals(((Function) other).getName())
                && compareNullableString(fSpecializationName, ((Function) other).getSpecializationName()) == 0;
    }

    /**
     * Orders by raw name, then by specialization name with null last, then by file.
     */
    public int compareTo(final Function other) {
        int name = fName.compareTo(other.getName());
        if (name == 0) {
            name = compareNullableString(fSpecializationName, other.getSpecializationName());
        }
        if (name == 0) {
            name = fFile.compareTo(other.getFile());
        }
        return name;
    }

    /**
     * The file hash fills the upper bits, and the low 16 bits come from the specialization name,
     * or from the raw name when it is null. Equal objects share all of these, so the hash stays
     * consistent with equals.
     */
    public int hashCode() {
        return fFile.hashCode() << 16 | (fSpecializationName == null ? fName.hashCode()
                : fSpecializationName.hashCode()) & 0xFFFF;
    }

    /**
     * Null sorts after any non-null string, and two nulls are equal.
     */
    private static int compareNullableString(final String lhs, final String rhs) {
        if (lhs == null && rhs == null) {
            return 0;
        } else if (lhs == null) {
            return 1;
        } else if (rhs == null) {
            return -1;
        } else {
            return lhs.compareTo(rhs);
        }
    }

    public String toString() {
        return fSpecializationName != null ? fSpecializationName : fName;
    }
}
