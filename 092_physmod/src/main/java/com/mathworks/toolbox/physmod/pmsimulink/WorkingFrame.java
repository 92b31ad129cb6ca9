package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.physmod.PMData;
import com.mathworks.toolbox.physmod.pmdialog.UnitsChoice;

import java.util.Vector;

/**
 *	WorkingFrame emulates the MechanicsWorkingFrame UDD object.  It's mainly
 *	a wrapper with some smart transformations and knowledge of default values.
 *	Although UDD will serialize a WorkingFrameInterface, retrieving the object as a
 *	vector of WorkingFrames seems simpler to deal with.  This class makes it
 *	easier to do that.
 */
public class WorkingFrame
{
	/* Constants */
	/**	Definition for key used to store whether working frame is ported	*/			
    public static final String PORT = "Port";
	/**	Definition for key used to store name of working frame	*/							
	public static final String NAME = "Name";
	/**	Definition for key used to store coordinates of working frame	*/
	public static final String COORDS = "Coordinates";	
	/**	Definition for key used to store the frame that the working frame is
		reference from.	*/					
	public static final String FRAME_REF = "ReferenceFrame";
	/**	Definition for key used to store the frame that the working frame
		position is specified in.	*/						
	public static final String FRAME_COORDS = "CoordFrame";	
	/**	Definition for key used to store the type of orientation representation
		used by this working frame.	*/
	public static final String ORIENT_TYPE = "OrientationType";	
	/**	Definition for key used to store the actual rotation value of the working
		frame.	*/
	public static final String ORIENT_VALUE = "OrientationValue";
	
	/**	Property name for quaternion rotations	*/								
	public static final String QUATERNION_PROP = "Quaternion";
	/**	Property name for 3x3 transformations	*/
	public static final String TRANSFORM_PROP = "3x3 Transform";
	/**	Property names for euler 3-axis rotations	*/
	public static final String EULER_XYX_PROP = "Euler X-Y-X";
	/**
	 * These strings are also the labels of RotationTypeEnum.ETYPES and are stored as the rotation
	 * type text, so changing one changes what a saved frame reads back as.
	 */
	public static final String EULER_XYZ_PROP = "Euler X-Y-Z";
	public static final String EULER_XZX_PROP = "Euler X-Z-X";
	public static final String EULER_XZY_PROP = "Euler X-Z-Y";

	public static final String EULER_YXY_PROP = "Euler Y-X-Y";
	public static final String EULER_YXZ_PROP = "Euler Y-X-Z";
	public static final String EULER_YZX_PROP = "Euler Y-Z-X";
	public static final String EULER_YZY_PROP = "Euler Y-Z-Y";
	
	public static final String EULER_ZXY_PROP = "Euler Z-X-Y";
	public static final String EULER_ZXZ_PROP = "Euler Z-X-Z";
	public static final String EULER_ZYX_PROP = "Euler Z-Y-X";
	public static final String EULER_ZYZ_PROP = "Euler Z-Y-Z";

	
	/** Default position for unspecified working frame */
	public static final String DEFAULT_COORDS = "[0 0 0]";

	public static final String PARAM_SEP = "!";
	public static final String FRAME_START = "{";
	public static final String FRAME_END = "}";


	/* Instance Variables */	
	private boolean fPorted = true;
	/**
	 * These initial values never survive construction, because every constructor ends in the full
	 * constructor, which assigns every field.
	 */
	private String fPortStat = "None";
	private String fName = "CS";
	private String fCoordinateFrame = "WORLD";
	private String fReferenceFrame = "WORLD";
	private String fCoordinates = null;
	private String fPositionUnits = null;
	
	private String fRotation = null;
	private String fRotationType = EULER_XYZ_PROP;
	private String fRotationFrame = "WORLD";
	private String fRotationUnits = null;
		

 	/* Constructor */
 	/**	
 	 * Constructs a mechanical working frame with a default name.
 	 */
	public WorkingFrame()
	{
		// The default name here is "WF", not the "CS" the field starts with.
		this("WF");
	}
	
	/** 
	 * Constructs a mechanical working frame with a specified
	 * name.  The new frame will inherit its default attributes.
	 *
	 * @param name the name to assign to this working frame.
	 */
	public WorkingFrame(String name)
	{		
		// A new frame is ported on the right side, located at [0 0 0] in
		// UnitsChoice.LENGTH_UNITS[1] from WORLD, and rotated by zero Euler X-Y-Z angles in
		// degrees about WORLD.
		this(
			true,
			"Right", 
			name,
			"WORLD", 
			"WORLD", 
			"[0 0 0]", 
			UnitsChoice.LENGTH_UNITS[1],
			EULER_XYZ_PROP,
			"[0 0 0]",
			"deg",
			"WORLD");
	}

	/**
	 * The position reference comes before the position origin in the argument list. It is stored
	 * in fReferenceFrame, while the origin goes to fCoordinateFrame. Every argument is kept
	 * exactly as given, including null.
	 */
	public WorkingFrame(
		boolean isPorted,
		String portSide,
		String name,
		String positionReference,
		String positionOrigin,
		String position,
		String positionUnits,
		String orientationType,
		String orientation,
		String orientationUnits,
		String orientationFrame)
	{
		fPorted = isPorted;
		fPortStat = portSide;
		fName = name;

		fCoordinateFrame = positionOrigin;
		fReferenceFrame = positionReference;
		fCoordinates = position;
		fPositionUnits = positionUnits;
		fRotation = orientation;
		fRotationType = orientationType;
		fRotationUnits = orientationUnits;
		fRotationFrame = orientationFrame;	
	}
	
	/* Accessors and Mutators */
	/**
	 * Sets the position or coordinates of the working frame with 
	 * respect to the reference frame.  Default coordinates are [0 0 0].
	 *
	 * @param aCoords the new position to use.
	 *
	 */
	public void setCoordinates(String aCoords)
	{
		fCoordinates = aCoords;
	}

	/**
	 * Gets the position or coordinates of the working frame with 
	 * respect to the reference frame.  Default coordinates are [0 0 0].
	 */
	public String getCoordinates()
	{
		return fCoordinates;
	}
	
	/**
	 * Sets the coordinate frame or frame for which the coordinates
 	 * for this working frame are defined.  This is <b>not</b> the reference
	 *	frame.  The coordinate frame is the frame which defines the origin
	 *	of the coordinate system.  The reference frame is the frame from which
	 *	the coordinates are measured.
	 *
	 * @param aCoordinateFrame the new frame to use as the origin definition.
	 *
	 * @see #setReferenceFrame
	 */
 	public void setCoordinateFrame(String aCoordinateFrame)
 	{
		fCoordinateFrame = aCoordinateFrame;
	}

	/**
	 * Gets the coordinate frame or frame for which the coordinates
 	 * for this working frame are defined.  This is <b>not</b> the reference
	 *	frame.  The coordinate frame is the frame which defines the origin
	 *	of the coordinate system.  The reference frame is the frame from which
	 *	the coordinates are measured.   
	 */
 	public String getCoordinateFrame() 
 	{ 
 		// The getter replaces "INERTIAL" with "WORLD" and stores the result, so reading the frame
 		// changes it. getWorkingFrameInterface reads the field directly and writes "INERTIAL"
 		// unless this getter ran first.
 		if ("INERTIAL".equals(fCoordinateFrame))
 			fCoordinateFrame = "WORLD";
 		return fCoordinateFrame; 
 	}
 	
 	/**
 	 * Sets the name of the working frame.
 	 *
 	 * @param aName the string to use as the parameter name.
 	 */ 
	public void setName(String aName)
	{
		fName = aName;
	}

	/**
 	 * Gets the name of the working frame.
 	 */ 
	public String getName()
	{
		return fName;
	}
	
	/**	
	 * Sets whether or not the working frame would be ported if automatically
	 * placed in a subsystem.
	 */
	public void setPorted(boolean status)
	{
		fPorted = status;
	}
	
	/**	
	 * Determines whether or not the working frame should be ported if
	 * autoported by laying out a subsystem.
	 */
	public boolean isPorted()
	{
		return fPorted;	
	}
	
	/**	
	 * Sets the port status (port side) of this working frame.
	 */
	public void setPortStat(String portString) { fPortStat = portString; }
	
	/**	
	 * Gets the port status (port side) of this working frame.
	 */
	public String getPortStat() { return fPortStat; }
	
	/**	
	 * Function to set the frame which this working frame is referenced to.
	 *
	 * @param aReferenceFrame frame from which measurements are referenced
	 *  in the model tree.
	 */
 	public void setReferenceFrame(String aReferenceFrame) 
 	{	
	 	fReferenceFrame = aReferenceFrame; 
	}
	
	/**	
	 * Function to get the frame which this working frame is referenced to.
	 *
	 * @return frame from which measurements are referenced in the model tree.
	 */
 	public String getReferenceFrame() 
 	{ 
 		// Same "INERTIAL" to "WORLD" rewrite as getCoordinateFrame, with the same effect on what
 		// gets serialized.
 		if ("INERTIAL".equals(fReferenceFrame))
 			fReferenceFrame = "WORLD";
 		return fReferenceFrame;
 	}

	/**	
	 * Function to set the rotation for this working frame.
	 * @param aRotation rotation of the working frame with respect to
	 *  the rotation frame.
	 */
 	public void setRotation(String aRotation) 
 	{
 		fRotation = aRotation; 	
 	}
 	
	/**	
	 * Function to get the rotation for this working frame.
	 * The coordinates are specified relative to the rotation frame using
	 * an angle or matrix representation.
	 * @return rotation the angle or matrix which characterizes the rotation
	 *  of the working frame.
	 */
	public String getRotation() 
	{  
		return fRotation; 
	}

	/**	
	 * Function to set the frame which is the frame of reference when
	 * defining the rotation for this working frame.
	 *
	 * @param aRotationFrame frame to be used when defining rotation.
	 */
	public void setRotationFrame(String aRotationFrame) 
	{ 
		fRotationFrame = aRotationFrame;  
	}

 	/**	
	 * Function to get the frame which is the frame of reference when
	 * defining the rotation for this working frame.
	 * @return rotationFrame frame used when defining rotation.
	 */
	public String getRotationFrame() 
	{ 
 		// Same "INERTIAL" to "WORLD" rewrite as getCoordinateFrame.
 		if ("INERTIAL".equals(fRotationFrame))
 			fRotationFrame = "WORLD";
 		return fRotationFrame; 
	}
   
 	/**	
	 * Function to set the rotation type which is the manner in which a 
	 * working frame's rotation is defined.
	 *
	 * @param aRotationType format of the rotation definition.
	 */
 	public void setRotationType(String aRotationType) 
 	{
 		fRotationType = aRotationType; 
 	}

	/**	
 	 * Function to get the rotation type which is the manner in which a 
	 * working frame's rotation is defined.
	 * 
	 * @return the rotation type
	 */
	public String getRotationType() 
	{ 
		return fRotationType; 	
	}
	
	/**
	 * Function which sets the units of the rotation with respect to the 
	 * coordinate axes of the rotation frame or angles.
	 *
	 * @param aUnits the new units to use.
	 */
 	public void setRotationUnits(String aUnits) { fRotationUnits = aUnits; }
	/**
	 * Function which gets the units of the rotation with respect to the 
	 * coordinate axes of the rotation frame or angles.
 	 */
 	public String getRotationUnits() { return fRotationUnits; }
	
 	/**
	 * Function which sets the units of the frame origin.  
	 *
	 * @param aUnits the new units to use.
	 */
 	public void setUnits(String aUnits) { fPositionUnits = aUnits; }

	/**
	 * Function which gets the units of the position with respect to the 
	 * coordinate axis of the coordinate frame or frame origin.
 	 */
 	public String getUnits() { return fPositionUnits; }

	/* Public Functions */

	public WorkingFrameInterface getWorkingFrameInterface()
	{
		// Every call creates a new serializer object, so changes made to it later do not reach
		// this frame.
		WorkingFrameInterface nWF =
			(WorkingFrameInterface) PMSerializer.get().createWorkingFrame();
		nWF.setPort				(fPortStat);
		nWF.setName				(fName);
		nWF.setPosition			(fCoordinates);
		nWF.setPositionOrigin	(fCoordinateFrame);
		nWF.setPositionReference(fReferenceFrame);
		nWF.setPositionUnits	(fPositionUnits);
		nWF.setOrientation 		(fRotation);
		nWF.setOrientationType 	(fRotationType);
		nWF.setOrientationUnits (fRotationUnits);
		nWF.setOrientationFrame	(fRotationFrame);
		// The serialized form holds the flag as the text "true" or "false".
		nWF.setShowPort			(fPorted ? "true" : "false");
		return nWF;
	}

	/**
	 * Every field is replaced, including the name, so values set by a constructor do not survive
	 * this call.
	 */
	public void setWorkingFrameInterface(WorkingFrameInterface aFrame)
	{
		fPortStat			= aFrame.getPort();
		fName				= aFrame.getName();
		fCoordinates		= aFrame.getPosition();
		fCoordinateFrame	= aFrame.getPositionOrigin();
		fReferenceFrame		= aFrame.getPositionReference();
		fPositionUnits		= aFrame.getPositionUnits();
		fRotation 			= aFrame.getOrientation();
		fRotationType 		= aFrame.getOrientationType();
		fRotationUnits 		= aFrame.getOrientationUnits();
		fRotationFrame		= aFrame.getOrientationFrame();
		// The flag is read back through PMData.isTrue, the counterpart of the "true"/"false" text
		// written by getWorkingFrameInterface.
		fPorted				= PMData.isTrue(aFrame.getShowPort());
	}
	
 	/**
 	 * Transforms this working frame into a string.  The string 
 	 * will contain all the attributes of the working frame.
 	 * 
	 * @return {@link String}
	 */
	public String toString()
	{
		// A single frame goes through the same list serializer, so its text has the same form as a
		// one-element list.
		Vector n = new Vector();
		n.addElement(this);
		return toString(n);
	}

	/**	
 	 * Transforms a vector of working frames into a string.
 	 * 
	 * @return {@link String} 
	 */
	public static final String toString(Vector aVec)
	{
		String nStr = new String();

		// Every element must be a WorkingFrame, or the cast throws ClassCastException. An empty
		// vector passes an empty array to the serializer.
		UDDObject[] objs = new UDDObject[aVec.size()];
		for (int i = 0; i < aVec.size(); i++)
			objs[i] = (UDDObject) ((WorkingFrame) aVec.elementAt(i)).getWorkingFrameInterface();

		return PMSerializer.get().serializeWorkingFrame(objs);
	}

	/**	
 	 * Creates a vector of working frames from a string.
 	 * 
	 * @return {@link Vector} of {@link WorkingFrame}
	 */
	public static final Vector fromString(String theStrings)
	{
		UDDObject[] objs = PMSerializer.get().deserializeWorkingFrame(theStrings);

		// Capacity and growth increment are both the element count; for zero elements this gives
		// an empty Vector.
		Vector nVec = new Vector(objs.length, objs.length);
		for (int i = 0; i < objs.length; i++)
		{
			WorkingFrameInterface wfi = (WorkingFrameInterface) objs[i];
			
			// The name given here is only a starting value, since setWorkingFrameInterface then
			// overwrites every field.
			WorkingFrame frame = new WorkingFrame(wfi.getName());
			frame.setWorkingFrameInterface(wfi);
			nVec.addElement(frame);
		}
		
		return nVec;
	}
}
