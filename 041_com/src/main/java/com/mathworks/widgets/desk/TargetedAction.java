package com.mathworks.widgets.desk;

/**
 * Action which can determine whether it has any available targets.
 */
interface TargetedAction
{
    /**
     * Determine if action has any available targets.
     * 
     * @return Flag indicating whether or not an action has any targets.
     */
    boolean hasAnyTargets();
}
