package com.mathworks.toolbox.physmod.pmutil;

/**
 * Interface for entities wishing to respond to managed type transformations.
 *  
 **/
public interface TransformationListener 
{
	/**
	 *	Modify class references to the transmuting object type.
	 *
	 * @param e Event giving the old and new dynamic type of the target.
	 */
	void theMoonIsFull(TransformationEvent e);
}
