package com.mathworks.toolbox.distcomp.configurations;

import com.mathworks.jmi.bean.TreeObject;

/**
 * Common API for data objects created from a configuration file.
 *
 * A <code>ConfigSection</code> represents one group of related key value pairs
 * defined in a variable definition section in a configuration file.  Each key value
 * pair has a name, a type and a value and these can be interrogated or modified
 * using the methods defined here.
 *
 */
public interface ConfigSection extends TreeObject {

    /**
     * Getter for the section name.
     * @return
     */
    public String getSectionName();

    /**
     * Get the list of variable names for this group.
     * @return
     */
    public String[] getNames();

    /**
     * Get the list of types of the variables in this group.
     * @return
     */
    public String[] getTypes();

    /**
     * Return true for options which can be set by the user.
     * @param name
     * @return
     */
    public boolean getIsEnabled(String name);

    /**
     * Return true for options which take values
     * @param name
     * @return
     */
    public boolean getIsWritable(String name);

    /**
     * Setter for the enabled state for the specified variable.
     * @param name
     * @param isEnabled
     */
    public void setIsEnabled(String name, boolean isEnabled);

    /**
     * Get the value associated with the given variable name.
     * Object should be a string, a number or a boolean.
     * Returns null if type is invalid.
     * @param name
     * @return
     */
    public Object getJavaValue(String name);

    /**
     * Set the value associated with the given variable name.
     * The value can be of any type but should to be a string, a number or a boolean.
     * @param name
     * @param value
     */
    public void setJavaValue(String name, Object value);

}
