/*
 * Holds one profile's name, id, export and copy flags, property list and validation suite. The
 * scheduler and project component names are not stored separately; they are read from properties
 * in the list. Ordering and toString both use the name, and destroy empties the list.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.model.Property;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public final class Profile implements Destroyable, Comparable<Profile>
{
    public static final String DESCRIPTION_PROPERTY = "Description";
    public static final String SCHEDULER_COMPONENT_PROPERTY = "SchedulerComponent";
    public static final String PROJECT_COMPONENT_PROPERTY = "ProjectComponent";
    
    private String fName;
    private final String fId;
    private final boolean fIsExportable;
    private final boolean fIsCopyable;
    private final List<Property> fProperties;
    private ValidationSuite fValidationSuite; 
        
    public Profile( String name, boolean isExportable, boolean isCopyable, 
                    List<Property> properties, String id )
    {
        fName = name;
        fId = id;
        fIsExportable = isExportable;
        fIsCopyable = isCopyable;
        fProperties = properties;
        // Each new profile starts with a suite covering every ValidationStage value.
        fValidationSuite = new ValidationSuite( EnumSet.allOf( ValidationStage.class ) );
    }
    
    public String getSchedulerComponent()
    {   
        // The cast assumes the value is a String; findProperty gives null when the property is
        // absent.
        return (String)findProperty( SCHEDULER_COMPONENT_PROPERTY ).getValue();
    }
    
    public String getProjectComponent()
    {
        Object projectComponent = findProperty( PROJECT_COMPONENT_PROPERTY ).getValue();
        // A DefaultValue marks an unset project component, which callers such as isProfileCorrupt
        // treat as "".
        if( projectComponent instanceof DefaultValue ) {
            // Return an empty name when the Project Component is unset.
            return "";
        }
        
        return (String)projectComponent;
    }

    public String getName()
    {
        return fName;
    }

    /**
     * Set the name of the profile. 
     *
     * @param name  the new name of the profile.
     */
    public void setName( String name )
    {
        fName = name;
    }
    
    public String getId()
    {
        return fId;
    }
    
    public boolean getIsExportable()
    {
        return fIsExportable;
    }
    
    public boolean getIsCopyable()
    {
        return fIsCopyable;
    }
    
    public List<Property> getProperties()
    {
        // The constructor keeps the caller's list without copying it, so this view reflects
        // destroy clearing it.
        return Collections.unmodifiableList( fProperties );
    }
    
    /**
     * Finds the property within a profile.
     * 
     * @param name - the name of the property to find
     * @return the property specified, or <code>null</code> if not found
     */
    public Property findProperty( String name )
    {
        // Linear scan that returns the first property whose name matches exactly.
        for( Property property : getProperties() ) {
            if( property.getPropertyInfo().getName().equals( name ) ) {
                return property;
            }
        }
        return null;
    }
    
    public ValidationSuite getValidationSuite()
    {
        return fValidationSuite;
    }
    
    public void setValidationSuite( ValidationSuite validationSuite )
    {
        fValidationSuite = validationSuite;
    }

    @Override
    public void destroy()
    {
        for( Property property : fProperties ) {
            property.destroy();
        }
        // After clearing, findProperty returns null for every name.
        fProperties.clear();
    }
    
    @Override
    public int compareTo( final Profile other )
    {
        // The comparison ignores case, so "Local" and "local" compare as equal and sort together.
        return this.getName().compareToIgnoreCase( other.getName() );
    }
    
    /**
     * @return the name of the profile.
     */
    @Override
    public String toString()
    {
        return this.getName();
    }
}
