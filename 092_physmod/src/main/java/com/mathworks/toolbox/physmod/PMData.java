/*
 * Holds the toolbox's shared string constants and a ResourceBundle for localized labels that is
 * loaded on first use and shared across the process. getLabel loads the bundle the first time it
 * is needed, using the name from getResourceBaseName, which falls back to a default base name when
 * none is set. The loaded bundle is cached in a static field. setResourceBaseName clears that
 * cache, so the next getLabel loads from the new name. A lookup that fails returns a fixed
 * placeholder instead of throwing. isOnOrOff and isTrue convert between booleans and on/off
 * strings, and the remaining members are constant names, labels and arrays.
 */
package com.mathworks.toolbox.physmod;

import java.util.ResourceBundle;

// shared data
public class PMData {
	/**
	 * Cached bundle, null until the first getLabel and again after each setResourceBaseName.
	 * Because it is static, every caller in the process shares it.
	 */
	private static ResourceBundle	sBundle = null;
	private static String		sResourceName = null;
	/**
	 * Returned by getLabel in place of a failed lookup, so a missing bundle or key yields this
	 * text rather than an exception.
	 */
	private static final String	MISSING_RES = "(MISSING RESOURCE)";

	public static final void setResourceBaseName(String name) {
		sResourceName = name;
		// Clearing the cache makes the next getLabel load the bundle for the new name. Passing
		// null falls back to the default name on the next lookup.
		sBundle = null;
	}

	public static final String getResourceBaseName() {
		// The default is stored only when something first asks for the name, so an earlier
		// setResourceBaseName call always wins.
		if (sResourceName == null)
			sResourceName = "com.mathworks.toolbox.physmod.resources.PMData";

		return(sResourceName);
	}

	public static final String getLabel(String key) {
		String msg = null;

		try {
			// Loaded on first use rather than at class load, so a base name set before the first
			// label takes effect without a reload.
			if (sBundle == null)
				sBundle = ResourceBundle.getBundle(getResourceBaseName());

			if (sBundle != null)
				msg = sBundle.getString(key);
		}
		catch (Exception e) {
			// ResourceBundle reports each failure by throwing, so a bundle that cannot be found,
			// an absent key and a null key all end up here.
			msg = MISSING_RES;
		}

		return(msg);
	}

	public static final String ADD_KEY	= "Btn.Add";	
	public static final String DUP_KEY	= "Btn.Dup";
	public static final String DEL_KEY	= "Btn.Del";
	public static final String UP_KEY	= "Btn.Up";
	public static final String DOWN_KEY	= "Btn.Down";
	
	public static final String POS_KEY		= "Label.Pos";
	public static final String VELO_KEY		= "Label.Velo";
	public static final String ACCEL_KEY		= "Label.Accel";
	public static final String ARC_KEY		= "Label.Angle";
	public static final String POSE_KEY		= "Label.Pose";
	public static final String ARC_VEL_KEY	= "Label.AngleVelo";
	public static final String ARC_ACC_KEY	= "Label.AngleAccel";
	public static final String QUAT0_KEY		= "SA.Joint.Choice.Quaternion0";
	public static final String QUAT1_KEY		= "SA.Joint.Choice.Quaternion1";
	public static final String QUAT2_KEY		= "SA.Joint.Choice.Quaternion2";
	
	public static final String SPRING_KEY = "FE.Spring";
	public static final String DAMPER_KEY = "FE.Damper";
	public static final String OFFSET_KEY = "FE.Offset";
	

	public static final String FORCE_KEY	= "Label.Force";
	public static final String TORQUE_KEY	= "Label.Torque";

	public static final String qePOP_FORCE	= "Pop.Units.Force";
	public static final String qePOP_TORQUE	= "Pop.Units.Torque";
	
	public static final String qePOP_POS		= "Pop.Units.Pos";
	public static final String qePOP_VELO		= "Pop.Units.Velo";
	public static final String qePOP_ACCEL		= "Pop.Units.Accel";
	public static final String qePOP_ARC		= "Pop.Units.Angle";
	public static final String qePOP_ARC_VELO	= "Pop.Units.AngleVelo";
	public static final String qePOP_ARC_ACCEL	= "Pop.Units.AngleAccel";

	public static final String POS_FRAME_NAME		= "(Origin Frame)";

	/**
	 * Labels for three-element vector entries. The theta forms use the Greek letter through its
	 * Unicode escape, so LABEL_3da reads [ θx'; θy'; θz' ].
	 */
	public static final String LABEL_3x			= " [ x; y; z ] ";
	public static final String LABEL_3dx		= " [ x'; y'; z' ] ";
	public static final String LABEL_3ddx		= " [ x''; y''; z'' ] ";
	public static final String LABEL_3da		= " [ \u03B8x'; \u03B8y'; \u03B8z' ] ";
	public static final String LABEL_3dda		= " [ \u03B8x''; \u03B8y''; \u03B8z'' ] ";

	public static final String LABEL_3pose		= " [ 3 x 3 ] ";
	
	public static final String pDESCRIPTION		= "BlockDescription";
	public static final String pBLOCKTYPE		= "BlockType";
	public static final String pSUBCLASS_NAME	= "SubClassName";

	public static final String NO_PORT		= "None";
	public static final String LEFT_PORT	= "Left";
	public static final String RIGHT_PORT	= "Right";
	public static final String TOP_PORT		= "Top";
	public static final String BOTTOM_PORT = "Bottom";
	
	public static final String pUSE_IC_VELO = "UseVelocity";
	public static final String pUSE_IC_POS = "UsePosition";
	public static final String pUNITS = "Units";
	
	public static final String vINERTIAL_NAME = "WORLD";
	public static final String vINERTIAL_OLD = "INERTIAL";
	
	public static final String vGROUND_FRAME_NAME = "GND";
	public static final String vADJOINING_FRAME_NAME = "ADJOINING";

	public static final String pSHOW_ENV_PORT = "ShowEnvPort";
	public static final String pPOSITION = "CoordPosition";
	public static final String pVELO_TOL = "LockingVTol";
	public static final String pVECTOR_FRICTION = "VectorFriction";

	public static final String pMASS = "Mass";
	public static final String pINERTIA = "Inertia";
	public static final String pGEOMETRY = "Shape";
	public static final String pGEOMETRY_DIMS = "ShapeDims";
	public static final String pGEOMETRY_USE = "ShapeUse";
	public static final String pDENSITY = "Density";
	public static final String pDENSITY_USE = "DensityUse";
	
	public static final String pCG_FRAME = "CG";
	public static final String pWORKING_FRAMES = "WorkingFrames";
	/**
	 * Same text as pCG_FRAME, so the CG frame name and the property key cannot drift apart.
	 */
	public static final String vCG_FRAME_NAME = pCG_FRAME;
	/**
	 * Separator text "@" kept as a shared constant so every user splits or joins on the same
	 * character.
	 */
	public static final String pFRAME_BODY_SEP = "@";
	
	public static final String pREFERENCE_FRAME = "ReferenceFrame";
	
	public static final String pPRIMITIVE_LIST = "PosiblePrimitives";
	public static final String pPRIMITIVE = "Primitive";
	public static final String pANGLE = "Angle";
	public static final String pVELOCITY = "Velocity";
	public static final String pANGLE_VELOCITY = "ArcVelocity";
	public static final String pACCELERATION = "Acceleration";
	public static final String pANGLE_ACCELERATION = "ArcAcceleration";
	public static final String pFORCE = "Force";
	public static final String pTORQUE = "Torque";
	public static final String pQUATERNION0 = "Quaternion";
	public static final String pQUATERNION1 = "QuaternionDT";
	public static final String pQUATERNION2 = "QuaternionDDT";
	public static final String pOUTPUT_VECTOR = "OutputVector";
	public static final String pEXTERNAL = "External";
	public static final String pFRICTION = "Frictional";
	public static final String pLOCKINGTOLERANCE = "LockingTolerance";
	
	public static final String vBODY = "Body";
	public static final String vJOINT = "Joint";
	public static final String pMUX ="Muxed";
	
	public static final String pPOSE = "Pose";
	
	public static final String pACTUATION_TYPE = "ActuationStyle";
	public static final String vMOTION = "Motion";
	/**
	 * vFORCE and pFORCE hold the same text, Force, so a comparison against one also matches the
	 * other.
	 */
	public static final String vFORCE = "Force";
	
	public static final String pPRIMITIVES = "Primitives";
	public static final String pPRIMITIVE_STRING = "PrimitiveProps";
	
	public static final String pNUM_PORTS = "NumSAPorts";
	public static final String vNUM_PORTS_LABEL = "Number of sensor / actuator ports:  ";
	public static final int vMAX_NUM_SAPORTS = 99;
		
	public static final String pCUT_JOINT = "CutJoint";
	public static final String pCONNECT_ORDER = "ConnectOrder";
	
	// Strings for the PRIMITIVE_*_NAMES arrays
	public static final String[] PRIMITIVE_P_NAMES = {"P1", "P2", "P3"};
	public static final String[] PRIMITIVE_R_NAMES = {"R1", "R2", "R3"};
	public static final String[] PRIMITIVE_S_NAMES = {"S"};
	public static final String[] PRIMITIVE_W_NAMES = {"W"};

	// initial position block data
	public static final String vBASE_NAME		= "Base";
	public static final String vBASE_LABEL		= "Current base: ";
	public static final String vFOLLOWER_NAME	= "Follower";
	public static final String vFOLLOWER_LABEL	= "Current follower: ";
 
	
	// Spline
	public static final String pX = "X";
	public static final String pY = "Y";
	public static final String pZ = "Z";
	public static final String pBREAKS = "breaks";
	public static final String pEND_CONDITIONS = "EndConditions";
	public static final String pCAN_EXTRAPOLATE = "CanExtrapolate";
	
	public static final String pPOINT_AT_LOWEST_PORT_BODY = "PointAtLowestPortBody";
	
	public static final String pEditSpline = "EditSpline";

	// routines to read / set the state of boolean items from strings
	
	public static final String isOnOrOff(boolean theFlag) {
		// Produces the two spellings that isTrue reads back, so isTrue(isOnOrOff(b)) returns b for
		// either value.
		return (theFlag ? "on" : "off");	
	}

	public static final boolean isTrue(String theString) {
		// A null string counts as false instead of throwing.
		boolean result = theString != null;

		// Matching is exact and case sensitive: on, true and yes give true, while ON, 1 or off
		// give false.
		if (result)
			result = theString.equals("on") ||
					 theString.equals("true") ||
					 theString.equals("yes");

		return(result);
	}
}
