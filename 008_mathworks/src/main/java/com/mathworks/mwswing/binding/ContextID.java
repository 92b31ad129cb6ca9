package com.mathworks.mwswing.binding;

/**
 * As the name implies, a unique ID for the Context. No two Contexts may contain exactly the same ID.
 * 
 * <p>
 * Instances returned by concrete implementations must be immutable and thread-safe. It is recommended that all fields of type String
 * are declared as final, and appropriate "defensive copying" is performed in accessors/mutators.
 * </p>
 * 
 * @see Context
 * 
 */
public interface ContextID extends UniqueID {
}
