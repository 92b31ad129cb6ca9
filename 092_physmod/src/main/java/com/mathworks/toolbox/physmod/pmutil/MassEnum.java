package com.mathworks.toolbox.physmod.pmutil;

import com.mathworks.mwt.table.DynamicEnumWithState;

import java.util.Vector;

/**
 *	A class to hold the enum values (units) for mass blocks.

	Supported units for mass are:
     {'kg' | 'g' | 'mg' | 'slug' | 'lbm' }.
 */
public class MassEnum extends DynamicEnumWithState
{
	/* Class Variables */
	public final static String[] MASS_ENUMS = {"kg", "g", "mg", "slug", "lbm"};
										
	private static Vector kUnitsVector = null;
	
	/* Constructor */
	public MassEnum() {super(MASS_ENUMS);}
	
	/* Private Functions */
	
	/* Makes the vector storing the units (cached for quick access) */
	private static void makeVector()
	{
		// The order matches MASS_ENUMS, so index 0 is "kg". The capacity and the growth increment
		// are both the array length.
		kUnitsVector = new Vector(MASS_ENUMS.length, MASS_ENUMS.length);
		for (int i = 0; i < MASS_ENUMS.length; i++)
			kUnitsVector.addElement(MASS_ENUMS[i]);
	}
	
	/* Returns the vector without creating a new vector if not necessary */		
	protected Vector getStorageVector()
	{
		// The vector is built lazily once and then shared by every MassEnum.
		if (kUnitsVector == null)
			makeVector();
		return kUnitsVector;
	}

}
