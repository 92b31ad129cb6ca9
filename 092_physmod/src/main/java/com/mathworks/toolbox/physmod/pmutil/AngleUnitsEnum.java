package com.mathworks.toolbox.physmod.pmutil;

import com.mathworks.mwt.table.DynamicEnumWithState;
import com.mathworks.toolbox.physmod.pmdialog.UnitsChoice;

import java.util.Vector;

/**
 * Enumeration control used to manipulate standard SI units.
 * <p> Acceptable units are found in the enumeration list
 * {@link UnitsChoice#ANGLE_LENGTH_UNITS}.
 * <p> {@link DynamicEnumWithState}.
 * <p> {@link UnitsChoice}.
 * 
 */
public class AngleUnitsEnum extends DynamicEnumWithState
{
    /* Class Variables */
    private static Vector fUnitsVector = null;
    
	/* Constructors */
	public AngleUnitsEnum(){super(); setCurrentValue(0);}
	public AngleUnitsEnum(String aUnit){super(); setCurrentString(aUnit);}
	public AngleUnitsEnum(int aUnitIndex){super(); setCurrentValue(aUnitIndex);}

	/* Function to get and cache (for quick retrieval) the known units */
	protected Vector getStorageVector()
	{
		// The list is built once and shared by every instance through a static field, so later
		// edits to UnitsChoice.ANGLE_LENGTH_UNITS are not picked up.
		if (fUnitsVector == null)
			fUnitsVector = getNewEnumVector();
		return fUnitsVector;
	}
	
	/* Function to extract the known units in the format used by a dynamic enum */
	public static Vector getNewEnumVector()
	{   	
		String[] timeUnits = UnitsChoice.ANGLE_LENGTH_UNITS;
		
		// The order matches the source array, so index i is ANGLE_LENGTH_UNITS[i], and the default
		// constructor selects the first unit.
		Vector unitsVector = new Vector(timeUnits.length,5);
		for (int i = 0; i < timeUnits.length; i++)
			unitsVector.addElement(timeUnits[i]);
	
		return unitsVector;
	}


}
