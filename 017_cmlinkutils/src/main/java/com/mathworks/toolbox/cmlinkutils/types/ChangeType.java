package com.mathworks.toolbox.cmlinkutils.types;

/**
 * An enumeration of types of change that can be experienced by, for example, a remove controller.
 *
 */
public enum ChangeType {
    /** Indicates that the item has been newly added. */
    ADDED,
    /** Indicates that the item has been deleted. */
    DELETED,
    /** Indicates that the item has changed. */
    CHANGED
}
