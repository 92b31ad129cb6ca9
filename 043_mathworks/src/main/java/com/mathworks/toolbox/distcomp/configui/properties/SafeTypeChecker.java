package com.mathworks.toolbox.distcomp.configui.properties;

/**
 * This interface represents the services we'd like to expose to the
 * non-MATLAB thread from our back-end type-checker. All of these types are
 * thread-safe, and safe to interact with even when running on the AWT thread
 * (although for UI updates methods should be called on the AWT thread).
 */
public interface SafeTypeChecker
{
    /**
     * Gets the valid enum values for the given type. If the given type is not
     * an enum then null is returned; otherwise an array of String values
     * allowed for this enum is returned.
     */
    String[] getEnumValues( final String type );
}
