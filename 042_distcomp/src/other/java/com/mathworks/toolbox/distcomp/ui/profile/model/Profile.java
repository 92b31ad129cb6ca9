/*
 * Represents one named profile as a mutable name plus a list of Property objects, with lookups by
 * property name for its scheduler and project components. The list is stored as given and exposed
 * only through an unmodifiable view. destroy destroys each property and clears that same list.
 * Ordering and string conversion both use the name, with ordering ignoring case.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.model.Property;

import java.util.Collections;
import java.util.List;

public final class Profile implements Destroyable, Comparable< Profile >
{
    /**
     * Name of the property to get a description of the profile.
     */
    public static final String DESCRIPTION_PROPERTY = "Description";
    
    public static final String SCHEDULER_COMPONENT_PROPERTY
        = "SchedulerComponent";
    
    public static final String PROJECT_COMPONENT_PROPERTY
        = "ProjectComponent";

    /**
     * The name of the profile
     */
    private String fName;
    /**
     * The very list the constructor received, not a copy; it must be modifiable because destroy
     * clears it.
     */
    private final List< Property > fProperties;

    public Profile( final String name, final List< Property > properties )
    {
        fName = name;
        fProperties = properties;
    }
    
    public String getSchedulerComponent()
    {
        final Property schedComp = findProperty( SCHEDULER_COMPONENT_PROPERTY );
        
        // Requires the SchedulerComponent property to exist and hold a String.
        return ( String )schedComp.getValue();
    }
    
    public String getProjectComponent()
    {
        final Property projComp = findProperty( PROJECT_COMPONENT_PROPERTY );
        
        Object value = projComp.getValue();
        // A DefaultValue instead of a string means no project component has been set, and it is
        // reported as the empty string.
        if ( value instanceof DefaultValue )
        {
            // No project component set yet
            return "";
        }
        
        return ( String )value;
    }
    
    /**
     * @return the name
     */
    public String getName()
    {
        return fName;
    }

    public void setName( final String name )
    {
        fName = name;
    }

    /**
     * @return a read only view of the properties
     */
    public List< Property > getProperties()
    {
        return Collections.unmodifiableList( fProperties );
    }

    public Property findProperty( final String propName )
    {
        // A linear scan that returns the first property with that name, or null if none matches.
        for ( Property prop : getProperties() )
        {
            if ( prop.getPropertyInfo().getName().equals( propName ) )
            {
                return prop;
            }
        }
        
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.ui.model.Destroyable#destroy()
     */
    public void destroy()
    {
        for ( Property property : fProperties )
        {
            property.destroy();
        }
        fProperties.clear();
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo( final Profile profile )
    {
        // Case-insensitive, so alpha sorts before Beta (negative result) and Test compares equal
        // to test (zero).
        return this.getName().compareToIgnoreCase( profile.getName() );
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return getName();
    }
}
