/*
 * Mutable node in a tree of type definitions: a name, a Type and an ordered list of child
 * definitions. Each setter and addChild clears the cached checksum, so getChecksum recomputes it
 * on the next call from the type's checksum, the name and each child's checksum in list order. The
 * no-argument constructor leaves name and type null, so setName and setType must be called before
 * getChecksum or toString.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Mutable type definition representation.
 */
class WritableTypeDefinition implements TypeDefinition {

    // Fields
    private String fName;
    private Type fType;
    private final List<TypeDefinition> fChildren;
    /**
     * Null means the checksum must be recomputed on the next getChecksum call.
     */
    private String fChecksum = null;

    /**
     * Constructs an empty {@link WritableTypeDefinition}.
     */
    WritableTypeDefinition() {
        fChildren = new ArrayList<TypeDefinition>(0);
    }

    /**
     * Constructs a copy of {@code definition}.
     */
    WritableTypeDefinition(final TypeDefinition definition) {
        setName(definition.getName());
        setType(definition.getType());
        fChildren = new ArrayList<TypeDefinition>(definition.numChildren());
        // The copy gets its own list holding the same child objects, so addChild on the copy
        // leaves the source's list unchanged.
        fChildren.addAll(definition.getChildren());
    }

    /**
     * Sets the name of this type definition.
     */
    void setName(final String name) {
        fName = name;
        invalidateChecksum();
    }

    @Override
    public String getName() {
        return fName;
    }

    /**
     * Sets the {@link Type} for this type definition.
     * 
     * @param   type        New type
     */
    void setType(final Type type) {
        fType = type;
        invalidateChecksum();
    }

    @Override
    public Type getType() {
        return fType;
    }

    /**
     * Adds a child to this type definition
     * 
     * @param   child
     */
    void addChild(final TypeDefinition child) {
        fChildren.add(child);
        invalidateChecksum();
    }

    @Override
    public int numChildren() {
        return fChildren.size();
    }

    @Override
    public Collection<TypeDefinition> getChildren() {
        // Read-only view of the live list, so children added later show through it.
        return Collections.unmodifiableCollection(fChildren);
    }

    @Override
    public TypeDefinition getChild(final int index) {
        return fChildren.get(index);
    }

    @Override
    public Type getChildType(final int index) {
        return fChildren.get(index).getType();
    }

    @Override
    public String getChecksum() {
        // Only this object's setters clear the cache; a change made inside fType or a child after
        // the value is computed does not reset it here.
        if (fChecksum == null) {
            final CRC32 crc = new CRC32();
            crc.update(fType.getChecksum().getBytes());
            crc.update(fName.getBytes());

            // Child order counts: the same children in another order give a different checksum.
            for (final TypeDefinition child : fChildren) {
                crc.update(child.getChecksum().getBytes());
            }
            fChecksum = String.valueOf(crc.getValue());
        }
        return fChecksum;
    }

    /** Invalidates the checksum of this type definition. */
    private void invalidateChecksum() {
        fChecksum = null;
    }

    @Override
    public String toString() {
        // An empty name prints as "<unknown>", e.g. "<unknown>: 1x1 double".
        final String name = fName.isEmpty() ? "<unknown>" : fName;
        return name + ": " + fType.toString();
    }
}
