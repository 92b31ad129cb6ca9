package com.mathworks.mlwidgets.array;

/**
 * Holds the description of a value that is not to be edited.
 */
class ReadOnlyValue {

    private String fDescription;

    public ReadOnlyValue(String aDescription) {
        fDescription = aDescription;
    }

    public static ReadOnlyValue valueOf(String aValue) {
        return new ReadOnlyValue(aValue);
    }
    
    /**
     * A <code>ReadOnlyValue</code> is equal to an object that its
     * description equals.
     * 
     * @param aObject Object
     * @return boolean
     */
    public boolean equals(Object aObject) {
        // Compares the description with another ReadOnlyValue's description, or with aObject
        // itself, so it also matches an equal String. A null description throws.
        if (aObject instanceof ReadOnlyValue) {
            return fDescription.equals(((ReadOnlyValue) aObject).fDescription);
        }
        return fDescription.equals(aObject);
    }

    /**
     * The hash code of a ReadOnlyValue is the hash code of its
     * description
     * 
     * @return int
     */
    public int hashCode() {
        // Uses the same hash as the description string, consistent with equals.
        return fDescription.hashCode();
    }

    public String toString() {
        return fDescription;
    }
}
