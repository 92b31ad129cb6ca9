package com.mathworks.toolbox.coder.model;

/**
 * Adapter shared by codeable entities that provides basic codeable entity functionality
 * for the _type of a codeable entity_, with intent to avoid duplication of that code
 * within the various codeable entities.
 *
 */
abstract class CodableEntityAdapter implements CodableEntity {

    private final Type fEntityType;

    CodableEntityAdapter(Type entityType) {
        fEntityType = entityType;
    }

    /**
     * Final, so the type fixed at construction cannot be overridden by subclasses.
     */
    @Override
    public final Type getEntityType() {
        return fEntityType;
    }
}
