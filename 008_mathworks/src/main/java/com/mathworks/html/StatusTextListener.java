package com.mathworks.html;

/**
 * Hears that a browser's status text changed.
 */
public interface StatusTextListener {
    void statusChanged(StatusTextChangedEvent event);
}
