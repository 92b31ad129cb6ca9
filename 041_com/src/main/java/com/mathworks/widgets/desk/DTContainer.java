package com.mathworks.widgets.desk;

import java.awt.Component;

/*
 * Common interface for containers that can own a DTOccupant.
 */

interface DTContainer
{
    /**
     * Sets how far toFront raises an occupant: within its group, its nest, or the whole frame.
     */
    enum Scope {
        GROUP,
        NEST,
        FRAME
    }

    /*
     * Add an occupant, with specified location info.
     */

    void add(DTOccupant occupant, DTLocation location);

    /*
     * Remove an occupant.
     */

    void remove(DTOccupant occupant);

    /*
     * Retrieve following selectable in the group.
     */

    DTSelectable getNext(DTSelectable description, boolean closest);

    /*
     * Retrieve previous selectable in the group.
     */

    DTSelectable getPrevious(DTSelectable description, boolean closest);

    /*
     * Replace one child with another
     */

    void replaceChild(Component removedComponent, Component addedComponent);

    /*
     * Move a contained occupant to front within the given scope.
     */

    void toFront(DTOccupant occupant, Scope scope);

    /*
     * Whether an occupant can be moved with arrow keys.
     */
    boolean canMoveWithKeys(DTOccupant occupant);

    /**
     * Start moving the given occupant with the keyboard.
     *
     * @param occupant the occupant to move
     */
    void startKeyMove(DTOccupant occupant);

    /*
     * Whether an occupant can be resized with arrow keys.
     */
    boolean canResizeWithKeys(DTOccupant occupant);

    /**
     * Start resizing the given occupant with the keyboard.
     *
     * @param occupant the occupant to resize
     */
    void startKeyResize(DTOccupant occupant);
}
