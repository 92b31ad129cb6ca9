package com.mathworks.toolbox.physmod.pmutil;

import com.mathworks.mwt.table.DynamicEnumWithState;
import com.mathworks.toolbox.physmod.pmdialog.UnitsChoice;

import java.util.Vector;

/**
 * Enumeration control used to manipulate standard SI units.
 * <p> Acceptable units are built from the enumeration lists
 * {@link UnitsChoice#ANGLE_LENGTH_UNITS} and {@link UnitsChoice#TIME_UNITS}.
 * <p> {@link DynamicEnumWithState}.
 * <p> {@link UnitsChoice}.
 * 
 */
public class AngularVelocityUnitsEnum extends DynamicEnumWithState
{
	/* Class Variables */
	private static Vector fUnitsVector = null;
	public AngularVelocityUnitsEnum(){super(); setCurrentValue(0);}
	public AngularVelocityUnitsEnum(String aUnit){super(); setCurrentString(aUnit);}
	public AngularVelocityUnitsEnum(int aUnitIndex) {super(); setCurrentValue(aUnitIndex);}

	/* Function to get and cache (for quick retrieval) the known units */
	protected Vector getStorageVector()
	{
		// The list is built once per class and shared by every instance through a static field.
		if (fUnitsVector == null)
			fUnitsVector = getNewEnumVector();
		return fUnitsVector;
	}
	
	/* Function to extract the known units in the format used by a dynamic enum */
	public static Vector getNewEnumVector()
	{   	
		String[] angleUnits = UnitsChoice.ANGLE_LENGTH_UNITS;
		String[] timeUnits = UnitsChoice.TIME_UNITS;
		
		// There is one entry per angle/time pair, ordered angle first and then every time unit.
		Vector unitsVector = new Vector(angleUnits.length * timeUnits.length, 5);

		for (int i = 0; i < angleUnits.length; i++)
		{
			for (int j = 0; j < timeUnits.length; j++)
			{
				// Only the first character of the time unit is used. For example, "rad" with "sec"
				// gives "rad/s". Two time units with the same first letter produce duplicate
				// entries.
				unitsVector.addElement(angleUnits[i] + "/" + timeUnits[j].charAt(0));
			}
		}
		
		return unitsVector;
	}


}
