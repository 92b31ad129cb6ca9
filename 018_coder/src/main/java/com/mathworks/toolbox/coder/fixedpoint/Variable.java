package com.mathworks.toolbox.coder.fixedpoint;

/**
 * Key that identifies a variable by name within its parent <code>Function</code> instance.
 */
public final class Variable extends FunctionScopedKey<String> {
    /**
     * Only this package creates instances. The name is the key within the owning function.
     */
    Variable(Function function, String name) {
        super(function, name);
    }

    /**
     * Returns the name of the variable.
     * @return the name
     */
    public String getName() {
        return getKey();
    }

    public String toString() {
        return getName();
    }
}
