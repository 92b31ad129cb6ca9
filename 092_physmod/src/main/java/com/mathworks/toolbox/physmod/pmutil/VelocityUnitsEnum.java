package com.mathworks.toolbox.physmod.pmutil;

import com.mathworks.mwt.table.DynamicEnumWithState;
import com.mathworks.toolbox.physmod.pmdialog.UnitsChoice;

import java.util.Vector;

/**
 * Enumeration control used to manipulate standard SI units.
 * <p> Acceptable units are built from the enumeration lists
 * {@link UnitsChoice#LENGTH_UNITS} and {@link UnitsChoice#TIME_UNITS}.
 * <p> {@link DynamicEnumWithState}.
 * <p> {@link UnitsChoice}.
 * 
 */
public class VelocityUnitsEnum extends DynamicEnumWithState
{
	/* Class Variables */
	private static Vector fUnitsVector = null;
	
	public VelocityUnitsEnum(){super(); setCurrentValue(0);}
	public VelocityUnitsEnum(String aUnit) {super();setCurrentString(aUnit);}
	public VelocityUnitsEnum(int aUnitIndex)
	{
		super();
		setCurrentValue(aUnitIndex);
	}
	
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
		String[] timeUnits = UnitsChoice.TIME_UNITS;
		
		// There is one entry per length/time pair, ordered length first and then every time unit.
		Vector unitsVector = new Vector(distanceUnits.length * timeUnits.length, 5);

		for (int i = 0; i < distanceUnits.length; i++)
		{
			for (int j = 0; j < timeUnits.length; j++)
			{
				// Only the first character of the time unit is used. For example, "m" with "sec"
				// gives "m/s". Time units sharing a first letter produce duplicate entries.
				unitsVector.addElement(distanceUnits[i] + "/" + timeUnits[j].charAt(0));
			}
		}
		
		return unitsVector;
	}
}
