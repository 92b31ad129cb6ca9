package com.mathworks.toolbox.coder.app;

import javax.swing.event.ChangeListener;

/**
 * Entity that supports pop-up hints.  Updates via {@link ChangeListener} events,
 * and produces the current hint upon {@link #getCurrentHint} requests.
 */
public interface PopupHintProvider {
    /**
     * @return the hint appropriate for the current application state
     */
    String getCurrentHint();

    /**
     * Used by enterReadyState; null means no initial hint is shown.
     */
    String getInitialHint();

    /**
     * Release resources.
     */
    void dispose();

    /**
     * Each change event makes the manager re-query getCurrentHint.
     */
    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);
}
