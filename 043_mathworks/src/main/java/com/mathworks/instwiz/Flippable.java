package com.mathworks.instwiz;

/**
 * A wizard page that can be brought to the front.
 */
public interface Flippable {

    void flipBackTo();

    /**
     * Shows this page, reached from {@code previous} (null for the first page), to which Back returns.
     */
    void flipForwardTo(Flippable previous);
}
