package com.mathworks.toolbox.shared.computils.widgets.cards.controller;

/**
 * Moves a stack of cards, shown one at a time, to the next or the previous card.
 */
public interface CardStackController {

    void next();

    void previous();
}
