package com.mathworks.toolbox.distcomp.configui.properties;

import com.mathworks.toolbox.distcomp.configurations.ConfigSection;

/**
 * Defines an interface to a config section whose data can be safely retrieved
 * and set outside of the MATLAB main thread (specifically, on the Event
 * Dispatch Thread). This interface splits out the callback and non-callback
 * properties and defines a commitIntoMatlab method for pushing the data back
 * into the ConfigSection object.
 */
public interface SafeConfigSection
{
    /**
     * Return the number of properties in this section
     */
    int getNumProperties();

    /**
     * Gets all of the property names in this config section.
     */
    String[] getNames();

    /**
     * Gets the section type of this section
     */
    ConfigSectionName getSectionName();

    /**
     * Gets the non-callback property names in this section. This method is
     * thread safe and can be safely invoked on any thread.
     */
    String[] getNonCallbackNames();

    /**
     * Gets the callback property names in this section. This method is thread
     * safe and can be safely invoked on any thread.
     */
    String[] getCallbackNames();

    /**
     * Returns whether there are any callback properties in this config section.
     */
    boolean hasCallbacks();

    /**
     * Set the state of the property. This method is thread safe and can be
     * invoked on any thread.
     */
    void setPropertyState( final String key, final Object value ) throws PropertyCommitFailedException;

    /**
     * @param key
     * @return the PropertyState object for this property or null if there is no such property.
     */
    PropertyState getPropertyState( final String key );

    /**
     * Commit the state of all the properties in this section back into MATLAB.
     * This method MUST be called on the MATLAB main thread.
     */
    void syncCommitIntoMatlab( final ConfigSection pSection ) throws PropertyCommitFailedException;
}
