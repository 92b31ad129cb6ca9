package com.mathworks.toolbox.coder.nwfa;

/**
 * BreadcrumbBarModel starts each breadcrumb as DISABLED and reads a null status as DISABLED.
 */
public enum BreadcrumbStatus
{
    /** Status will not be shown in the interface. */
    HIDDEN,
    /** Status is visible but cannot be reached. */
    DISABLED,
    /** Control element was visible and is selected or selectable. */
    ENABLED,
    /** Control element was visible and the action was completed (or partially completed). */
    COMPLETED,
}
