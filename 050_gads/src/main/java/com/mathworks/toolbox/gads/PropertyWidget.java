package com.mathworks.toolbox.gads;

import com.mathworks.mwswing.MJPanel;

import java.util.Hashtable;

/**
 * a GUI widgets that talks with the options dialog gui to get
 * properties and set them
 */
public class PropertyWidget extends MJPanel {

    /** the properties hashtable */
    protected Hashtable properties;
    /** the property name */
    protected String propertyName;
    /** whether pattern search is used or not */
    protected boolean patternSearch;

    GADS gads;

    public PropertyWidget(GADS gads, Hashtable properties, String propertyName) {
	this.properties = properties;
	this.propertyName = propertyName;
	this.gads = gads;
    }

    /** gets a property as a String
	@param def the default value if the property has no value
    */
    public String getProperty(String def) {
	
	Object p = properties.get(propertyName);

	if (p != null) {
	    // Non-String values are shown as text, e.g. a Double 3.0 as "3.0".
	    return (p instanceof String) ? (String)p : String.valueOf(p);

	} else {
	    return def;
	}

    }

    /**
	set the property with "name" this.propertyName to the value
	"value"
    */
    public void setProperty(String value) {
	// Nothing is written to properties here; the change goes through gads.updateModels.
	gads.updateModels(propertyName, value);

    }
}
