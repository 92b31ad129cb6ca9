/*
 * A value object pairing a type with a location; both fields may be null, and equality and hashing
 * consider both.
 */
package com.mathworks.toolbox.slproject.project.metadata;

/** Immutable representation of a single path element **/
public class ImmutablePathElement implements PathElement {
    private final String fType;
    private final String fLocation;

    public ImmutablePathElement(String type, String location) {
        fType = type;
        fLocation = location;
    }

    public final String getLocation() {
        return fLocation;
    }

    public final String getType() {
        return fType;
    }

    public String toString() {
        // Example: type "t" and location "x" give "t:x".
        return fType + ":" + fLocation;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Because classes are compared with getClass, an instance of a subclass is never equal to
        // a plain ImmutablePathElement.
        if (o == null || getClass() != o.getClass()) return false;

        final ImmutablePathElement that = (ImmutablePathElement) o;

        if (fLocation != null ? !fLocation.equals(that.fLocation) : that.fLocation != null) return false;
        if (fType != null ? !fType.equals(that.fType) : that.fType != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = fType != null ? fType.hashCode() : 0;
        // The usual 31-multiplier combination of the two fields, where a null field contributes 0.
        result = 31 * result + (fLocation != null ? fLocation.hashCode() : 0);
        return result;
    }
}
