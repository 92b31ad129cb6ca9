package com.mathworks.toolbox.coder.model;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The key is the variable name within its function, so equal names in different functions are
 * distinct keys.
 */
public abstract class Variable extends FunctionScopedKey<String> implements CodableEntity {
    protected Variable(Function function, String name) {
        super(function, name);
    }

    @Override
	public String toString() {
        return getName();
    }

    @Override
    public final Type getEntityType() {
        return Type.VARIABLE;
    }

    /**
     * @return the name of the variable as known by the generated code.
     */
    @NotNull
    public abstract String getName();

    /**
     * @return a version of this variable's name that is suitable for presentation in the user
     *         interface (the part of the name before the first comma, if any).
     */
    @NotNull
    public String getDisplayName() {
        return cleanDisplayName(getName());
    }

    @Nullable
    public abstract List<Interval> getIntervals();

    /**
     * @return a value indicating whether a variable is specialized.
     */
    public abstract boolean isSpecialized();

    /**
     * @return the variable specialization ID.
     */
    public abstract int getVariableSpecializationId();

    public abstract boolean isSupportsIntervals();
    @Nullable
    public abstract Variable getParent();
    @NotNull
    public abstract Variable getRoot();

    /**
     * Keeps the text before the first comma. "x,1" becomes "x", while a name with no comma, or one
     * starting with a comma like ",x", is returned unchanged.
     */
    public static String cleanDisplayName(String name) {
        String displayName = name;
        int index = name.indexOf(',');
        if (index > 0) {
            displayName = displayName.substring(0, index);
        }
        return displayName;
    }
}
