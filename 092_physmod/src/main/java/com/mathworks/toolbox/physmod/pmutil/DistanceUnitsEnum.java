package com.mathworks.toolbox.physmod.pmutil;

import com.mathworks.mwt.table.DynamicEnumWithState;
import com.mathworks.toolbox.physmod.pmdialog.UnitsChoice;

import java.util.Vector;

/**
 * Enumeration control used to manipulate standard SI units.
 * <p> Acceptable units are found in the enumeration list
 * {@link UnitsChoice#LENGTH_UNITS}.
 * <p> {@link DynamicEnumWithState}.
 * <p> {@link UnitsChoice}.
 * 
 */
public class DistanceUnitsEnum extends DynamicEnumWithState
{
	/* Class Variables */
	private static Vector fUnitsVector = null;

	/* Constructors */
	public DistanceUnitsEnum(){super(); setCurrentValue(0);}
	public DistanceUnitsEnum(String aUnit){super(); setCurrentString(aUnit);}
	public DistanceUnitsEnum(int aUnitIndex){super(); setCurrentValue(aUnitIndex);}

	/* Function to get and cache (for quick retrieval) the known units */
	protected Vector getStorageVector()
	{
		// The list is built once and shared by every instance through a static field.
		if (fUnitsVector == null)
			fUnitsVector = getNewEnumVector();
		return fUnitsVector;
	}
	
	/* Function to extract the known units in the format used by a dynamic enum */
	public static Vector getNewEnumVector()
	{   	
		String[] distanceUnits = UnitsChoice.LENGTH_UNITS;
		
		// The order matches UnitsChoice.LENGTH_UNITS, so index i is LENGTH_UNITS[i], and the
		// default constructor selects the first unit.
		Vector unitsVector = new Vector(distanceUnits.length,5);
		for (int i = 0; i < distanceUnits.length; i++)
			unitsVector.addElement(distanceUnits[i]);

		return unitsVector;
	}


}
