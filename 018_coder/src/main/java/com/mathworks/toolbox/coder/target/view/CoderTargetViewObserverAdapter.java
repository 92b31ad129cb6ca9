/*
 * Implements every CoderTargetViewObserver callback as an empty method, so a subclass overrides
 * only the notifications it needs; being abstract, it cannot be instantiated directly.
 */
package com.mathworks.toolbox.coder.target.view;

/**
 * Adapter class for <code>CoderTargetViewObserver</code>.
 */
public abstract class CoderTargetViewObserverAdapter implements CoderTargetViewObserver {

    public void viewShowingChanged(boolean showing) {}
    public void widgetValueChanged(String parameterTag, Object oldValue, Object newValue) {}
    public void widgetVisibilityChanged(String parameterTag, boolean visible) {}
    public void widgetEnabledChanged(String parameterTag, boolean enabled) {}
}
