package com.mathworks.installer;

/**
 * The dependencies between the products offered in this run.
 */
public final class RelationshipContainer {
}
