package com.mathworks.toolbox.slproject.project.util.termination;

/**
 * Same as PollTerminator but also enables one to add listeners on enables and terminate.
 */
public interface ObservablePollTerminator extends TriggerablePollTerminator
{
    void addListener(Listener listener);

    void removeListener(Listener listener);

    /**
     * Both callbacks default to no-ops, so a listener overrides only the events it needs.
     */
    interface Listener
    {
        default void enabled() { }
        default void terminated() { }
    }
}
