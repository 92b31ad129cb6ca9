package com.mathworks.instwiz;

/**
 * Work a page does at a point of its display, such as just before it is shown.
 */
public interface DisplayHandler {

    void handle();
}
