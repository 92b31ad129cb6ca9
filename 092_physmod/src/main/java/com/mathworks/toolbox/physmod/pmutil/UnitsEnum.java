package com.mathworks.toolbox.physmod.pmutil;

import com.mathworks.mwt.table.DynamicEnumWithState;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Enumeration control used to manipulate standard SI units.
 * <p> Acceptable units are supplied by subclasses through {@link #getUnits()}.
 * <p> {@link DynamicEnumWithState}.
 * 
 */
public abstract class UnitsEnum extends DynamicEnumWithState
{
    /* Class Variables */
    protected static Vector fUnitsVector = null;
    private static final Hashtable sUnitsByClass = new Hashtable();
    
   	/* Constructors */
   	public UnitsEnum()
   	{
   		super();
   		// Index 0 is the first string returned by the subclass's getUnits.
   		setCurrentValue(0);
   	}
   	
   	public UnitsEnum(String aUnit)
   	{
   		super();
   		setCurrentString(aUnit);
   	}

   	public UnitsEnum(int aUnitIndex)
   	{
   		super();
   		setCurrentValue(aUnitIndex);
   	}

	/**	Returns the set of units which this enum should support.*/
	protected abstract String[] getUnits();

	/* Function to get and cache (for quick retrieval) the known units */
	protected Vector getStorageVector()
	{
		Vector units = (Vector) sUnitsByClass.get(getClass());
		if (units == null)
		{
			units = getNewEnumVector(this);
			sUnitsByClass.put(getClass(), units);
		}
		fUnitsVector = units;
		return units;
	}
	
	/* Function to extract the known units in the format used by a dynamic enum */
	public static Vector getNewEnumVector(UnitsEnum theEnum)
	{   	
    // The units come from the instance passed in, so the list order is whatever that subclass
    // returns.
    String[] theUnits = theEnum.getUnits();
		
		Vector unitsVector = new Vector(theUnits.length,5);
		for (int i = 0; i < theUnits.length; i++)
			unitsVector.addElement(theUnits[i]);
	
		return unitsVector;
	}

}
