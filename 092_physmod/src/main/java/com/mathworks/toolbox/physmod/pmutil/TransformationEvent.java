package com.mathworks.toolbox.physmod.pmutil;

import java.util.EventObject;

/**
 * Event class for object type transformations.
 * Generates notification of item types which are changing.
 * <p> {@link TransformationListener}.
 *  
 **/
public class TransformationEvent extends EventObject
{
	/* Instance Variables */
	private String fOldType = null;
	private String fNewType = null;

	/**
	 * The new type comes before the old one here, the reverse of the field order. Either may be
	 * null.
	 */
	public TransformationEvent(Object originator, String newType, String oldType)
	{
		super(originator);
		fOldType = oldType;
		fNewType = newType;
	}
	
	/**	
	 * The new type to be matched as an object transmutes.
	 * Occassionally, a derivative class with unknown dynamic type is transmuted
	 * to its superclass.  This is indicates that the dynamic type of the 
	 * target should be matched to the static type of the event.  In other 
	 * words, new type should be used to determine the proposed new type.
	 **/
	public String getNewType() { return fNewType; }
	/**	Type being deprecated **/
	public String getOldType() { return fOldType; }
}
