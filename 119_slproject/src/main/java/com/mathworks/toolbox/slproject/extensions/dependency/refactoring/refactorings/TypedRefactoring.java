/*
 * Adds to the base refactoring the single object it acts on (a graph, vertex or edge in this
 * package), which is set once at construction and read through getObject.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings;

import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Refactoring;

import java.util.Collection;

/**
 * {@link Refactoring} with associated object.
 */
public abstract class TypedRefactoring<T, R extends Refactoring> extends BaseRefactoring<R> {

    /**
     * Final and never reassigned; it may be null if a caller passes null.
     */
    private final T fObject;

    public TypedRefactoring(final T object, final Refactoring.Type type) {
        super(type);
        fObject = object;
    }

    public TypedRefactoring(final T object,
                            final Refactoring.Type type,
                            final Collection<R> children) {
        super(type, children);
        fObject = object;
    }

    public T getObject() {
        return fObject;
    }
}
