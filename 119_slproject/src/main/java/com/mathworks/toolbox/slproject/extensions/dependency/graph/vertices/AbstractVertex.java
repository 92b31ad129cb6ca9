package com.mathworks.toolbox.slproject.extensions.dependency.graph.vertices;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyType;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;

import java.util.Objects;

/**
 * Base DependencyVertex implementation.
 */
public abstract class AbstractVertex<T> implements DependencyVertex {
    protected final DependencyType fType;
    protected final T fValue;
    private final int fHashCode;
    private final String fString;

    /**
     * CTOR.
     *
     * @param uuid      the UUID representing the type of this vertex.
     * @param location  the raw dependency data used as the location of this dependency vertex.
     *
     * @see DependencyType
     */
    protected AbstractVertex(String uuid, T location) {
        fType = DependencyType.getType(uuid);
        fValue = location;
        // Fixed at construction from the value and the uuid string. For a null value this is just
        // uuid.hashCode(); a null uuid throws NullPointerException.
        fHashCode = (31 * Objects.hashCode(fValue)) + uuid.hashCode();
        // Precomputed; a null value is rendered as "null".
        fString = String.format("%s (%s)", Objects.toString(fValue), fType);
    }

    @Override
    public DependencyType getType() {
        return fType;
    }

    @Override
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        }

        // Any AbstractVertex subclass is accepted, so vertices of different classes with equal
        // type and value compare equal.
        if(!(o instanceof AbstractVertex)) {
            return false;
        }

        AbstractVertex that = (AbstractVertex) o;

        // NOTE: Compare the hash codes first as a quick rejection test
        return Objects.equals(fHashCode, that.fHashCode) &&
                Objects.equals(fType, that.fType) &&
                Objects.equals(fValue, that.fValue);
    }

    @Override
    public int hashCode() {
        return fHashCode;
    }

    @Override
    public String toString() {
        return fString;
    }
}
