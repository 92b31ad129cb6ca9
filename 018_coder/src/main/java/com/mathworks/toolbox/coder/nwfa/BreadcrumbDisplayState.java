package com.mathworks.toolbox.coder.nwfa;

/**
 * An enumeration of breadcrumb states that determine a unit's size relative to the size of the bar.
 *
 */
enum BreadcrumbDisplayState
{
    /**
     * Reordering the constants changes their ordinal() and compareTo results.
     */
    MAXIMIZED, DEEMPHASIZED, MINIMIZED
}
