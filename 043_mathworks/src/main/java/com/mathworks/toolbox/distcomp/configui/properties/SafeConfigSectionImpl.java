/*
 * Takes a snapshot of one MATLAB config section on the MATLAB main thread and keeps it as a map
 * from property name to PropertyState, so the UI can read and change values from other threads.
 * After construction, every method that reads or writes the map holds the instance lock, and each
 * name list comes back as a fresh array. syncCommitIntoMatlab runs the reverse path: on the MATLAB
 * thread it writes each writable property's state into a ConfigSection.
 */
package com.mathworks.toolbox.distcomp.configui.properties;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.distcomp.configurations.ConfigSection;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.HashMap;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * An implementation of the SafeConfigSection interface.
 */
public class SafeConfigSectionImpl implements SafeConfigSection
{
    /**
     * Keyed by property name. A PropertyState holding a null value stands for a disabled property,
     * both when read from MATLAB and when written back.
     */
    private final HashMap<String, PropertyState> fState;
    private final ConfigSectionName fSectionName;

    public SafeConfigSectionImpl( final ConfigSection section, final ConfigSectionName pSectionName )
    {
        assert NativeMatlab.nativeIsMatlabThread() : "Object can only be constructed on the MATLAB main thread.";
        assert ( section != null ) : "ConfigSection must be non-null.";
        
        fSectionName = pSectionName;

        final String [] names = section.getNames();
        // names and types are parallel arrays matched by index, so types must hold at least as
        // many entries as names.
        final String [] types = section.getTypes();

        fState = new HashMap<String, PropertyState>();

        if ( names == null )
        {
            // A section without names is left with no properties.
            return;
        }

        for( int i = 0; i < names.length; i++ )
        {                    
            final Object value;

            // A disabled property keeps a null value instead of whatever MATLAB holds, so a commit
            // with no change leaves it disabled.
            if ( section.getIsEnabled(names[i]) )
            {
                value = section.getJavaValue(names[i]);
                //Value should be non-null when a property is enabled.
                assert ( value != null ) : "An enabled property should have a non-null value";
            }
            else
            {
                value = null;
            }

            final PropertyState state = new PropertyState( types[i], value, section.getIsWritable(names[i]) );
            fState.put( names[i], state );
        }
    }

    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.SafeConfigSection#getNumProperties()
     */
    public synchronized int getNumProperties()
    {
        return fState.size();
    }

    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.SafeConfigSection#getNames()
     */
    public synchronized String[] getNames()
    {
        final Set<String> set = fState.keySet();

        // HashMap key order is unspecified, so this array comes back in no particular order,
        // unlike the sorted callback lists.
        return set.toArray( new String [set.size()] );
    }

    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.SafeConfigSection#getSectionName()
     */
    public ConfigSectionName getSectionName()
    {
        return fSectionName;
    }
    
    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.SafeConfigSection#setPropertyState(java.lang.String, java.lang.Object)
     */
    public synchronized void setPropertyState( final String key, final Object value )
    {
        final PropertyState state = fState.get( key );
        // The key must be one captured at construction; with assertions disabled, a missing key
        // fails with a NullPointerException at setValue.
        assert state != null : "Can't set the property state of a non-existing property.";
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Setting property " + key +
                " to value " + value + " in SafeConfigSectionImpl." );
        state.setValue( value );
    }

    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.SafeConfigSection#getPropertyState(java.lang.String)
     */
    public synchronized PropertyState getPropertyState( final String pKey )
    {
        return fState.get( pKey );
    }
    
    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.SafeConfigSection#getNonCallbackNames()
     */
    public synchronized String[] getNonCallbackNames()
    {
        // The TreeSet sorts the names, so the result is in natural String order.
        final SortedSet<String> set = new TreeSet<String>();

        for ( String name : fState.keySet() )
        {
            if ( !fState.get( name ).isCallback() )
            {
                set.add( name );
            }
        }

        return set.toArray( new String [set.size()] );
    }

    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.SafeConfigSection#getCallbackNames()
     */
    public synchronized String[] getCallbackNames()
    {
        final SortedSet<String> set = new TreeSet<String>();

        for ( String name : fState.keySet() )
        {
            if ( fState.get( name ).isCallback() )
            {
                set.add( name );
            }
        }

        return set.toArray( new String [set.size()] );
    }

    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.SafeConfigSection#hasCallbacks()
     */
    public synchronized boolean hasCallbacks()
    {
        // Stops at the first callback property; an empty section returns false.
        for ( PropertyState state : fState.values() )
        {
            if ( state.isCallback() )
            {
                return true;
            }
        }

        return false;
    }

    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.SafeConfigSection#syncCommitIntoMatlab(com.mathworks.toolbox.distcomp.configurations.ConfigSection)
     */
    public synchronized void syncCommitIntoMatlab( final ConfigSection pSection ) throws PropertyCommitFailedException
    {
        // This method should be invoked within a MatlabWorker
        assert NativeMatlab.nativeIsMatlabThread() : "Commit can only take place on the MATLAB main thread.";
        PackageInfo.LOGGER.log( DistcompLevel.THREE, "Committing section " + pSection.getSectionName()
                + " into MATLAB." );

        // Map order is unspecified, so which properties are already written when one fails is not
        // fixed. Read-only properties are skipped and keep both their MATLAB value and their
        // enabled flag.
        for ( String key : fState.keySet() )
        {
            final PropertyState state = fState.get( key );
            // If the element is writable then update the element value.
            if ( state.getIsWritable() )
            {
                try
                {
                    Object value = state.getValue();
                    
                    // Mark this property as enabled or disabled based on whether the user has set a value.
                    PackageInfo.LOGGER.log( DistcompLevel.THREE, "Saving property " + key
                            + " with IsEnabled " + ( value != null ) );
                    // The enabled flag is written first, and for a null value it is the only
                    // write. A state holding 5 gives setIsEnabled(true) and then setJavaValue(5);
                    // a null gives setIsEnabled(false) and leaves the MATLAB value untouched.
                    pSection.setIsEnabled( key, ( value != null ) );
                    
                    if ( value != null )
                    {
                        PackageInfo.LOGGER.log( DistcompLevel.THREE, "Saving property " + key
                                + " with value " + value );
                        pSection.setJavaValue( key, value );
                    }
                }
                catch ( Exception e )
                {
                    PackageInfo.LOGGER.log( DistcompLevel.ZERO, "Failed to save state of property " + key + " in section " + pSection.getSectionName(), e );
                    // The first failure ends the loop, and properties already written stay
                    // written. The exception carries this object's section name and the key that
                    // failed.
                    throw new PropertyCommitFailedException( fSectionName, key, e.getMessage() );
                }
            }
        }
    }
}
