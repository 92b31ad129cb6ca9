/*
 * Holds the editable settings of one joint spring-damper as strings, plus an active flag, a
 * visibility flag and an integer location, and converts lists of these states to and from one
 * serialized string. Going out, toString turns each state into a JointSpringDamperStateInterface
 * object made by the PMSerializer singleton and hands the whole array to that serializer. Coming
 * in, fromString deserializes into such objects and builds one state from each. Building from an
 * object first applies setDefaults, then copies every serialized field over it. Visibility and
 * location are not part of the serialized form, and every state read back by fromString comes out
 * visible.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.physmod.PMData;
import com.mathworks.toolbox.physmod.pmdialog.UnitsChoice;

/**
 * This class is a non-visual state repository for storing the parts needed
 * to define a joint spring-damper's current UI state.
 */
class JointSpringDamperState
{

    // Defaults
    public static final Boolean DEF_CHK	= Boolean.FALSE;
    private static final String DEF_PRM	= PMData.getLabel("SA.Joint.Choice.Unknown");
    private static final String DEF_SPR	= "0";
    private static final String DEF_DMP	= "0";
    private static final String DEF_OFF	= "0";
    private static final String DEF_PUN	= UnitsChoice.LENGTH_UNITS[0];
    private static final String DEF_VUN	= UnitsChoice.VELOCITY_UNITS[0];
    private static final String DEF_FUN	= UnitsChoice.FORCE_UNITS[0];
    private static final String DEF_AUN	= UnitsChoice.ANGLE_LENGTH_UNITS[0];
    private static final String DEF_WUN	= UnitsChoice.ANGLE_VELOCITY_UNITS[0];
    private static final String DEF_TUN	= UnitsChoice.TORQUE_UNITS[0];
    /**
     * Default primitive name set by setDefaults, so a freshly built state reports this text rather
     * than null from getName.
     */
    private static final String DEF_NOPRIM = "(none)";

    /**
     * Boxed flag that isSet unboxes, so a null passed to setActive(Boolean) makes isSet, and
     * therefore toString, throw NullPointerException.
     */
    private Boolean fIsSet		= DEF_CHK;
    private String fName		= null;
    private String fPositionUnits	= null;
    private String fVelocityUnits	= null;
    private String fForceUnits		= null;
    private String fAngleUnits		= null;
    private String fAngleVelocityUnits	= null;
    private String fTorqueUnits		= null;
    private String fSpring_kValue	= null;
    private String fDamper_bValue	= null;
    private String fOffset_x0Value	= null;
    /**
     * Visibility and location are left out of setDefaults and of the serialized form, so they keep
     * these initial values unless set explicitly; fromString also sets visibility.
     */
    private boolean fVisible		= false;
    private int fLocation		= 0;

    // Getters
    public Boolean isSetB()
    { return fIsSet; }
    public boolean isSet()
    { return isSetB().booleanValue(); }
    public String getName()
    { return fName; }
    public String getPositionUnits()
    { return fPositionUnits; }
    public String getVelocityUnits()
    { return fVelocityUnits; }
    public String getForceUnits()
    { return fForceUnits; }
    public String getAngleUnits()
    { return fAngleUnits; }
    public String getAngleVelocityUnits()
    { return fAngleVelocityUnits; }
    public String getTorqueUnits()
    { return fTorqueUnits; }
    public String getSpring_kValue()
    { return fSpring_kValue; }
    public String getDamper_bValue()
    { return fDamper_bValue; }
    public String getOffset_x0Value()
    { return fOffset_x0Value; }
    public boolean isVisible()
    { return fVisible; }
    public int getLocation()
    { return fLocation; }

    // Setters
    public void setActive(Boolean value)
    { fIsSet = value; }
    public void setActive(boolean value)
    { setActive(new Boolean(value)); }
    public void setName(String value)
    { fName = value; }
    public void setPositionUnits(String value)
    { fPositionUnits = value; }
    public void setVelocityUnits(String value)
    { fVelocityUnits = value; }
    public void setForceUnits(String value)
    { fForceUnits = value; }
    public void setAngleUnits(String value)
    { fAngleUnits = value; }
    public void setAngleVelocityUnits(String value)
    { fAngleVelocityUnits = value; }
    public void setTorqueUnits(String value)
    { fTorqueUnits = value; }
    public void setSpring_kValue(String value)
    { fSpring_kValue = value; }
    public void setDamper_bValue(String value)
    { fDamper_bValue = value; }
    public void setOffset_x0Value(String value)
    { fOffset_x0Value = value; }
    public void setVisible(boolean visible)
    { fVisible = visible; }
    public void setLocation(int location)
    { fLocation = location; }

    /**
     * Constructor. Initializes with default values.
     */
    public JointSpringDamperState()
    {
        setDefaults();
    } // CTOR

    /**
     * Constructor. Initializes the specifics of this class from a
     * serializer data object.
     */
    public JointSpringDamperState(JointSpringDamperStateInterface jsdsi)
    {
        // setDefaults runs before the copy, and the copy then overwrites each of the eleven values
        // it set with whatever the serializer object returns.
        this(); // Get defaults in first
        setFromJointSpringDamperStateInterface(jsdsi);
    } // CTOR

    /**
     * Sets default values for all of this class's members
     */
    public void
    setDefaults()
    {
        setName(DEF_NOPRIM);
        setSpring_kValue(DEF_SPR);
        setDamper_bValue(DEF_DMP);
        setOffset_x0Value(DEF_OFF);
        setPositionUnits(DEF_PUN);
        setVelocityUnits(DEF_VUN);
        setForceUnits(DEF_FUN);
        setAngleUnits(DEF_AUN);
        setAngleVelocityUnits(DEF_WUN);
        setTorqueUnits(DEF_TUN);
        setActive(DEF_CHK);
    } // setDefaults

    /**
     * Generate an equivalent serializer data object
     */
    private JointSpringDamperStateInterface
    getToJointSpringDamperStateInterface()
    {
        // A new serializer object is requested from the PMSerializer singleton for every
        // conversion and then filled field by field.
        JointSpringDamperStateInterface jsdsi =
            (JointSpringDamperStateInterface)PMSerializer.get().createJointSpringDamperState();

        jsdsi.setPrimitiveName(getName());
        // The flag is written as the lowercase text true or false, which the reading side compares
        // against.
        jsdsi.setIsSet(isSet()?"true":"false");
        jsdsi.setSpring_k(getSpring_kValue());
        jsdsi.setDamper_b(getDamper_bValue());
        jsdsi.setOffset_x0(getOffset_x0Value());
        jsdsi.setPositionUnits(getPositionUnits());
        jsdsi.setVelocityUnits(getVelocityUnits());
        jsdsi.setForceUnits(getForceUnits());
        jsdsi.setAngleUnits(getAngleUnits());
        jsdsi.setAngleVelocityUnits(getAngleVelocityUnits());
        jsdsi.setTorqueUnits(getTorqueUnits());

        return (jsdsi);
    } // getToJointSpringDamperStateInterface

    /**
     * Initializes the specifics of this class from a serializer data object.
     */
    private void
    setFromJointSpringDamperStateInterface(JointSpringDamperStateInterface jsdsi)
    {
        setName(jsdsi.getPrimitiveName());
        // A null isSet string throws NullPointerException here. The next line sets the flag again
        // from the same string, and Boolean.valueOf also ignores case, so both give the same
        // result: TRUE becomes true, and anything else, including yes, becomes false.
        setActive(jsdsi.getIsSet().equalsIgnoreCase("true"));
        setActive(Boolean.valueOf(jsdsi.getIsSet()));
        setSpring_kValue(jsdsi.getSpring_k());
        setDamper_bValue(jsdsi.getDamper_b());
        setOffset_x0Value(jsdsi.getOffset_x0());
        setPositionUnits(jsdsi.getPositionUnits());
        setVelocityUnits(jsdsi.getVelocityUnits());
        setForceUnits(jsdsi.getForceUnits());
        setAngleUnits(jsdsi.getAngleUnits());
        setAngleVelocityUnits(jsdsi.getAngleVelocityUnits());
        setTorqueUnits(jsdsi.getTorqueUnits());
        // Every state built from serialized data is marked visible, while setDefaults alone leaves
        // it false.
        setVisible(true);
    } // setFromJointSpringDamperStateInterface

    public static final String
    toString(JointSpringDamperState state)
    {
        // Wrapping the single state in a one-element array sends it through the same serializer
        // call as a list, so the result is the serialized form of a list of one.
        JointSpringDamperState[] xstate = {state};
        return toString(xstate);
    } // toString

    public static final String
    toString(JointSpringDamperState[] jsds)
    {
        // Holds one serializer object per state, in the same order; an empty input array passes an
        // empty array to the serializer.
        UDDObject[] data = new UDDObject[jsds.length];
        for (int i = 0; i < jsds.length; i++) {
            data[i] = (UDDObject)jsds[i].getToJointSpringDamperStateInterface();
        }

        return PMSerializer.get().serializeJointSpringDamperState(data);
    } // toString

    public static final JointSpringDamperState[]
    fromString(String serObj)
    {
        // Each element returned by the deserializer is cast to JointSpringDamperStateInterface, so
        // an element of any other type makes the loop throw ClassCastException.
        UDDObject[] temp = PMSerializer.get().deserializeJointSpringDamperState(serObj);
        JointSpringDamperState[] states = new JointSpringDamperState[temp.length];
        for (int i = 0; i < temp.length; i++) {
            states[i] = new JointSpringDamperState((JointSpringDamperStateInterface)temp[i]);
        }
        return states;
    } // fromString
}
