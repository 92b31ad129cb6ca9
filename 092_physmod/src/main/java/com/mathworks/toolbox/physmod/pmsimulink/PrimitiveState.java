/*
 * Holds one primitive's initial-condition state as plain strings: its name, whether it is set,
 * position and velocity values, and their units. It converts arrays of these states to and from
 * one serialized string through PMSerializer. toString copies each state into a fresh
 * PrimitiveStateInterface bean and hands the beans to the serializer. fromString rebuilds a state
 * from each bean the serializer returns. The visible flag and location are not part of that round
 * trip.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.physmod.PMData;

class PrimitiveState {

    /**
     * Default for the set flag, so every state built by setDefaults starts out unset.
     */
    public static final Boolean DEF_CHK = Boolean.FALSE;
    private static final String DEF_PRM = PMData.getLabel("SA.Joint.Choice.Unknown");
    private static final String DEF_POS = "0";
    private static final String DEF_VEL = "0";
    private static final String DEF_PUN = "m";
    private static final String DEF_VUN = "m/s";
    private static final String DEF_AUN = "deg";
    private static final String DEF_WUN = "deg/s";
    /**
     * Name that setDefaults gives a fresh state, so a state never filled from a source reads
     * "(none)".
     */
    private static final String DEF_NOPRIM = "(none)";

    /**
     * Stored boxed and unboxed by isSet, so it must be non-null whenever isSet is called,
     * including during getToPrimitiveStateInterface.
     */
    private Boolean fIsSet = Boolean.FALSE;
    private String  fName = null;
    private String  fAngleUnits = null;
    private String  fAngleVeloUnits = null;
    private String  fPosUnits = null;
    private String  fVeloUnits = null;
    private String  icPositionValue = null;
    private String  icVelocityValue = null;
    /**
     * Neither field is touched by setDefaults or serialized. Only setFromPrimitiveStateInterface
     * turns visibility on, so states from fromString are visible while new PrimitiveState() ones
     * stay hidden, and location stays 0 unless setLocation is called.
     */
    private boolean fVisible = false;
    private int     fLocation = 0;

    public Boolean isSetB() {return fIsSet;}
    public boolean isSet() {return isSetB().booleanValue();}
    public String getName() {return fName;}
    public String getAngleUnits() {return fAngleUnits;}
    public String getAngleVeloUnits() {return fAngleVeloUnits;}
    public String getPosUnits() {return fPosUnits;}
    public String getVeloUnits() {return fVeloUnits;}
    public String getPositionValue() {return icPositionValue;}
    public String getVelocityValue() {return icVelocityValue;}
    public boolean isVisible() {return fVisible;}
    public int getLocation() {return fLocation;}

    public void setActive(Boolean aActive) {fIsSet = aActive;}
    /**
     * Boxes the primitive and delegates, so both overloads write the same Boolean field.
     */
    public void setActive(boolean aActive) {setActive(new Boolean(aActive));}
    public void setName(String aName) {fName = aName;}
    public void setAngleUnits(String aString){fAngleUnits = aString;}
    public void setAngleVeloUnits(String aString){fAngleVeloUnits = aString;}
    public void setPosUnits(String aString){fPosUnits = aString;}
    public void setVeloUnits(String aString){fVeloUnits = aString;}
    public void setPositionValue(String aValue) {icPositionValue = aValue;}
    public void setVelocityValue(String aValue) {icVelocityValue = aValue;}
    public void setVisible(boolean vis) {fVisible = vis;}
    public void setLocation(int loc) {fLocation = loc;}

    public PrimitiveState() {setDefaults();}
    /**
     * this() applies all defaults first, then every serialized field is overwritten from the
     * source and the state is marked visible.
     */
    public PrimitiveState(PrimitiveStateInterface aSource) {
        this();
        setFromPrimitiveStateInterface(aSource);
    }

    public void setDefaults() {
        setName(DEF_NOPRIM);
        setPositionValue(DEF_POS);
        setVelocityValue(DEF_VEL);
        setAngleUnits(DEF_AUN);
        setAngleVeloUnits(DEF_WUN);
        setPosUnits(DEF_PUN);
        setVeloUnits(DEF_VUN);
        setActive(DEF_CHK);
    }

    /**
     * Builds a new bean from the serializer and copies the eight serialized fields into it. The
     * set flag becomes the text "true" or "false".
     */
    private PrimitiveStateInterface getToPrimitiveStateInterface() {
        PrimitiveStateInterface result = (PrimitiveStateInterface) PMSerializer.get().createPrimitiveState();
        result.setPrimitiveName(this.getName());
        result.setIsSet(this.isSet() ? "true" : "false");
        result.setCoordPosition(this.getPositionValue());
        result.setCoordPositionUnits(this.getPosUnits());
        result.setAngleUnits(this.getAngleUnits());
        result.setVelocity(this.getVelocityValue());
        result.setVelocityUnits(this.getVeloUnits());
        result.setArcVelocityUnits(this.getAngleVeloUnits());

        return result;
    }

    /**
     * The set flag is true only when the text equals "true" ignoring case, e.g. "TRUE" gives true
     * and "yes" gives false. A null flag text throws NullPointerException.
     */
    private void setFromPrimitiveStateInterface(PrimitiveStateInterface aSource) {
        this.setName(aSource.getPrimitiveName());
        this.setActive(aSource.getIsSet().equalsIgnoreCase("true"));
        this.setPositionValue(aSource.getCoordPosition());
        this.setPosUnits(aSource.getCoordPositionUnits());
        this.setAngleUnits(aSource.getAngleUnits());
        this.setVelocityValue(aSource.getVelocity());
        this.setVeloUnits(aSource.getVelocityUnits());
        this.setAngleVeloUnits(aSource.getArcVelocityUnits());
        this.setVisible(true);
    }

    /**
     * Wraps the single state in a one-element array so it serializes in the same format as a list.
     */
    public final static String toString(final PrimitiveState aSource) {
	PrimitiveState[] array = new PrimitiveState[1];
	array[0] = aSource;
	return toString(array);
    }

    /**
     * Each bean is cast to UDDObject, so the serializer's createPrimitiveState must yield
     * UDDObjects or this throws ClassCastException. An empty input array passes an empty bean
     * array to the serializer.
     */
    public final static String toString(final PrimitiveState[] aSource) {
	UDDObject[] udd = new UDDObject[aSource.length];
	for (int ix = 0; ix < aSource.length; ix++) {
	    udd[ix] = (UDDObject) aSource[ix].getToPrimitiveStateInterface();
	}

	return PMSerializer.get().serializePrimitiveState(udd);
    }

    /**
     * Result has one state per deserialized bean, in the same order, and each bean must implement
     * PrimitiveStateInterface for the cast to succeed.
     */
    public final static PrimitiveState[] fromString(String aSource) {
	UDDObject[] udd = PMSerializer.get().deserializePrimitiveState(aSource);
	PrimitiveState[] result = new PrimitiveState[udd.length];
	for (int ix = 0; ix < udd.length; ix++) {
	    result[ix] = new PrimitiveState((PrimitiveStateInterface) udd[ix]);
	}

	return result;
    }

}
