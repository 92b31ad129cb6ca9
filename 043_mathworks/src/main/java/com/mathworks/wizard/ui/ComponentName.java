package com.mathworks.wizard.ui;

/**
 * Declares no methods; types implement it only to be grouped as component names.
 */
public interface ComponentName {
    /** Marker interface for component name types. */
}
