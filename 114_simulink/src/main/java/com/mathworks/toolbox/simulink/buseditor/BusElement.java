package com.mathworks.toolbox.simulink.buseditor;

import javax.swing.ImageIcon;

/**
 * Bus element class.
 */
public class BusElement {
    /** This element's name. */
    private String fName = null;
    
    /** This element's dimension. */
    private String fDimension = null;
    
    /** This element's data type. */
    private String fDataType = null;
    
    /** This element's sample time. */
    private String fSampleTime = null;
    
    /** This element's complexity. */
    private String fComplexity = null;

    /** This element's sampling mode. */
    private String fSamplingMode = null;
    
    /** Bus object containing this element. */
    private BusObject fBus = null;
    
    /** Is this element a bus? */
    private boolean fIsBus = false;

    /** Data types. */
    private String[] fDTData = new String[] {"double", "single", "boolean", "int8", 
                                             "uint8", "int16", "uint16", "int32", "uint32" };
    
    // Element icons.
    private final ImageIcon fElemIcon = new ImageIcon(this.getClass().getResource("resources/bus_element.gif"));
    /**
     * Each element loads its own icon pair from the class resources.
     */
    private final ImageIcon fBusIcon = new ImageIcon(this.getClass().getResource("resources/bus_object.gif"));
       
    /** 
     * Bus element constructor. 
     * @param name The bus element's name.
     */
    public BusElement(String name) {
        // The defaults mark the element as non-bus without calling setBusFlag; this holds only
        // while "double" stays in fDTData.
        fName = name;
        fDimension = "1";
        fDataType = "double";
        fSampleTime = "-1"; 
        fComplexity = "real";
        fSamplingMode = "Sample based";
        fBus = null;
        fIsBus = false;
    }

    /**
     * Bus element constructor using all available parameters.
     * @param name The bus element's name.
     * @param dimension The bus element's dimensions.
     * @param dataType The bus element's data type. 
     * @param sampleTime The bus element's sample time.
     * @param complexity The bus element's complexity mode.
     * @param samplingMode The bus element's sampling mode.
     */
    public BusElement(String name, String dimension, String dataType, 
            String sampleTime, String complexity, String samplingMode) {   
        fName = name;
        fDimension = dimension;
        fDataType = dataType;
        fSampleTime = sampleTime; 
        fComplexity = complexity;
        fSamplingMode = samplingMode;
        // The bus flag is always derived from the data type, so it must be recomputed whenever the
        // type is set.
        setBusFlag();
    }

    /**
     * Return the element's icon.
     * @return Return the element's icon.
     */
    public ImageIcon getIcon() {
        if (fIsBus) return fBusIcon;
        else return fElemIcon;
    }

    /**
     * Return the element's name.
     * @return The element's name.
     */
    public String getName() {
        return fName;
    }   
    
    /**
     * Set the element's name.
     * @param name The new bus element's name. 
     */
    public void setName(String name) {
        fName = name;
    }
    
    /**
     * Return the element's dimension setting.
     */
    public String getDimension() {
        return fDimension;
    }
    
    /**
     * Set the element's dimension w/o updating Simulink.
     * @param dimension The element's dimension setting.
     */
    public void setDimension(String dimension) {
        fDimension = dimension;
    }
   
    /**
     * Return the element's data type.
     * @return The bus element's data type.
     */
    public String getDataType() {
        return fDataType;
    }   
    
    /**
     * Set the element's data type.
     * @param dataType The bus element's data type.
     */    
    public void setDataType(String dataType) {
        fDataType = dataType;
        // Keeps the bus flag, icon and display text in step with the new type.
        setBusFlag();
    }
    
    /**
     * Return the element's sample time.
     * @return The bus element's sample time.
     */
    public String getSampleTime() {
        return fSampleTime;
    }
    
    /**
     * Set the element's sample time.
     * @param sampleTime The bus element's sample time.
     */
    public void setSampleTime(String sampleTime) {
        fSampleTime = sampleTime;
    }
    
    /**
     * Return the element's complexity.
     */
    public String getComplexity() {
        return fComplexity;
    }
    
    /**
     * Set the element's complexity.
     * @param complexity The bus element's complexity.
     */
    public void setComplexity(String complexity) {
        fComplexity = complexity;
    }
    
    /**
     * Return the element's samping mode.
     * @return The bus element's sampling mode.
     */
    public String getSamplingMode() {
        return fSamplingMode;
    }
    
    /**
     * Set the element's sampling mode.
     * @param samplingMode The bus element's sampling mode
     */
    public void setSamplingMode(String samplingMode) {
        fSamplingMode = samplingMode;
    }
    
    /**
     * Set the bus object linked to this element.
     * @param bus The bus object to link to. 
     */
    public void setBus(BusObject bus) {
        // This sets only the back-link and does not touch the bus's element list. BusObject's add,
        // insert and remove methods call this to keep both sides matched.
        fBus = bus;
    }
    
    /**
     * Return the linked bus object.
     * @return The linked bus object.
     */
    public BusObject getBus() {
        return fBus;
    }
 
    /**
     * Return the bus element's name, followed by its data type if it is a bus.
     * @return The bus element's display name.
     */
    public String toString() {
        // Example: name "sig1" with type "MyBus" shows as "sig1  (MyBus)", with two spaces before
        // the parenthesis.
        if (fIsBus) return (new String(fName + "  (" + fDataType + ")" ));
        else        return fName;
    }

    /**
     * Determine if this element is a bus.
     */
    public void setBusFlag() {
	    // Any data type not found exactly in fDTData counts as a bus, including case variants such
	    // as "Double" and plain types missing from the list. A null data type throws
	    // NullPointerException here.
	    boolean noMatches= true;
        for (int i = 0; i < fDTData.length; i++) {
            if (fDataType.equals(fDTData[i])) {
                noMatches = false;
                break;
            }
        }
        fIsBus = noMatches;
    }

    /**
     * Return if this element is a bus.
     * @return True is this element is a bus.
     */
    public boolean getIsBus() {
        return fIsBus;
    }
}
