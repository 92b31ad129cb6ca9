/*
 * Pairs each rotation-type property name defined in WorkingFrame with an integer code, and builds
 * a static enumeration from those pairs so that a rotation type can be chosen by its name or by
 * its code.
 */
package com.mathworks.toolbox.physmod.pmutil;

import com.mathworks.beans.EnumPair;
import com.mathworks.mwt.table.StaticEnumWithState;
import com.mathworks.toolbox.physmod.pmsimulink.WorkingFrame;

/**
 * An enumeration containing the strings used for rotation types in mechanics.
 */
public class RotationTypeEnum extends StaticEnumWithState
{
	/**
	 * Each code equals the position of its pair in ETYPES, running 0 to 13 in the same order, so
	 * inserting or reordering a type means renumbering these constants to keep that match; for
	 * example EULER_XYZ is 3 and is the fourth pair, "Euler X-Y-Z", which is also WorkingFrame's
	 * default rotation type.
	 */
	public static final int QUATERNION	 	= 0;
	public static final int TRANSFORM	 	= 1;
	public static final int EULER_XYX		= 2;
	public static final int EULER_XYZ	 	= 3;
	public static final int EULER_XZX	 	= 4;
	public static final int EULER_XZY	 	= 5;
	public static final int EULER_YXY		= 6;
	public static final int EULER_YXZ	 	= 7;
	public static final int EULER_YZX	 	= 8;
	public static final int EULER_YZY	 	= 9;
	public static final int EULER_ZXY	 	= 10;
	public static final int EULER_ZXZ	 	= 11;
	public static final int EULER_ZYX	 	= 12;
	public static final int EULER_ZYZ		= 13;


	/* Array of types of rotations read by the block from the working frame */
	public static final EnumPair ETYPES[] = {
		new EnumPair(WorkingFrame.QUATERNION_PROP, QUATERNION),
		new EnumPair(WorkingFrame.TRANSFORM_PROP, TRANSFORM),
		new EnumPair(WorkingFrame.EULER_XYX_PROP, EULER_XYX),
		new EnumPair(WorkingFrame.EULER_XYZ_PROP, EULER_XYZ),
		new EnumPair(WorkingFrame.EULER_XZX_PROP, EULER_XZX),
		new EnumPair(WorkingFrame.EULER_XZY_PROP, EULER_XZY),
		new EnumPair(WorkingFrame.EULER_YXY_PROP, EULER_YXY),
		new EnumPair(WorkingFrame.EULER_YXZ_PROP, EULER_YXZ),
		new EnumPair(WorkingFrame.EULER_YZX_PROP, EULER_YZX),
		new EnumPair(WorkingFrame.EULER_YZY_PROP, EULER_YZY),
		new EnumPair(WorkingFrame.EULER_ZXY_PROP, EULER_ZXY),
		new EnumPair(WorkingFrame.EULER_ZXZ_PROP, EULER_ZXZ),
		new EnumPair(WorkingFrame.EULER_ZYX_PROP, EULER_ZYX),
		new EnumPair(WorkingFrame.EULER_ZYZ_PROP, EULER_ZYZ)
	};
	
	public RotationTypeEnum()
	{ 
		super(ETYPES); 
	}
}
