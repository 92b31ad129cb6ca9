package com.mathworks.toolbox.coder.plugin.inputtypes;

import java.util.Collection;

/**
 * An immutable object describing the type for one entry point argument. This is simply a
 * description, not an actual representation of data.
 * <p/>
 * This interface extends the functionality of a {@link Type} instance. Each instance of a
 * <code>TypeDefinition</code> implementation has a governing <code>Type</code> instance.
 *
 * @see com.mathworks.toolbox.coder.plugin.inputtypes.Type
 */
public interface TypeDefinition {
    String getName();
    Type getType();

    int numChildren();

    Collection<TypeDefinition> getChildren();

    /**
     * Children are addressed by position; getChildType takes the same index.
     */
    TypeDefinition getChild(final int index);

    Type getChildType(final int index);

    String getChecksum();
}
