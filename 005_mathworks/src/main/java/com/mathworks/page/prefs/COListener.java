package com.mathworks.page.prefs;

/**
 * Listens to the figure copy options registry: a figure's copy options were applied (state 1) or
 * restored (state 0), a figure was removed (and which is current now), the current figure changed.
 */
public interface COListener {
    void COChanged(int figureCOstate);

    void FigureRemoved(double removedFigure, double currentFigure);

    void CurrentFigureChanged();
}
