package com.mathworks.toolbox.distcomp.configurations;

import com.mathworks.jmi.bean.TreeObject;
import com.mathworks.jmi.bean.UDDObject;

/**********************************************************************************
 * Common API for data objects created from a configuration file.
 *
 */
public interface Configuration extends TreeObject {

    /**
     * Getter for name of configuration object.
     *
     * @return The name of the configuration.
     */
    public String getName();

    /**
     * Setter for the name of the configuration object
     *
     * @param name The new name of the configuration.
     */
    public void setName(String name);

    /**
     * Getter for descriptive text of the configuration object.
     * 
     * @return descriptive text for configuration.
     */
    public String getDescription();

    /**
     * Setter for descriptive text of configuration.
     * 
     * @param description The descriptive text for configuration.
     */
    public void setDescription(String description);

    /**
     * Getter for Java object representing findResource section of the configuration object.
     *
     * @return The UDDObject representing this findResource section
     */
    public UDDObject getfindResource();

    /**
     * Getter for Java object representing scheduler section of the configuration object.
     *
     * @return The UDDObject representing this scheduler section
     */
    public UDDObject getscheduler();

    /**
     * Getter for Java object representing job section of the configuration object.
     *
     * @return The UDDObject representing this job section
     */
    public UDDObject getjob();

    /**
     * Getter for Java object representing paralleljob section of the
     * configuration object.
     *
     * @return The UDDObject representing this paralleljob section
     */
    public UDDObject getparalleljob();

    /**
     * Getter for Java object representing task section of the configuration object.
     *
     * @return The UDDObject representing this task section
     */
    public UDDObject gettask();

    /**
     * Clone this configuration.
     *
     * @return The result of the clone as a String.
     */
    public String clone();

    /**
     * Save this configuration to its file.
     */
    public void save();

    /**
     * Reload the source file for this configuration, replacing the contents
     * of each section and subsequent elements with ones from the file.
     */
    public void load();

    /**
     * Save this configuration to a file.
     *
     * @param filename
     */
    public void exportToFile(String filename);
}
