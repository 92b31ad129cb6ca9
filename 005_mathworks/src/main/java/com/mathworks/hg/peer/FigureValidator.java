package com.mathworks.hg.peer;

/**
 * Lays a figure out again after its components changed.
 */
public interface FigureValidator {
    void validateFigure();
}
