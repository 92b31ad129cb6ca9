package com.mathworks.instwiz;

/**
 * A wizard page that can be brought to the front.
 */
public interface Flippable {

    void flipBackTo();
}
