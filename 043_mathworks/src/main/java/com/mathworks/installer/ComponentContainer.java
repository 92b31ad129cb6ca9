package com.mathworks.installer;

/**
 * The archives (components) of the products offered in this run.
 */
public final class ComponentContainer {
}
