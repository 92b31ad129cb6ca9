package com.mathworks.mwswing.desk;

import java.awt.Component;

/**
 *  DTContainer is an interface for an object which can contain DTOccupants.
 */
interface DTContainer
{
	/*
	 *  Add the occupant at the given location.
	 */
    void add(DTOccupant occupant, DTLocation location);
    
    /*
     *  Remove the occupant.
     */
    void remove(DTOccupant occupant);
    
    /*
     *  Answer the selectable that follows the given one.
     */
    DTSelectable getNext(DTSelectable s, boolean needToDock);
    
    /*
     *  Answer the selectable that precedes the given one.
     */
    DTSelectable getPrevious(DTSelectable s, boolean needToDock);

    /*
     *  Replace the oldChild with the newChild.
     */
    void replaceChild(Component oldChild, Component newChild);
    
	/*
	 *  Move the occupant to the front of all other occupants.
	 */
	void toFront(DTOccupant occupant, boolean sending);
	
	/*
	 *  Answer whether the occupant can be moved with the keys.
	 */
	boolean canMoveWithKeys(DTOccupant o);
	
	/*
	 *  Start a keyboard move of the occupant.
	 */
	void startKeyMove(DTOccupant o);

    /*
     *  Answer whether the occupant can be resized with the keys.
     */
    boolean canResizeWithKeys(DTOccupant o);
    
    /*
     *  Start a keyboard resize of the occupant.
     */
    void startKeyResize(DTOccupant o);
}
