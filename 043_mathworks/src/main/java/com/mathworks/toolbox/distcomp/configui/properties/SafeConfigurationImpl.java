/*
 * Copies a MATLAB Configuration's name, description and five sections into holders on the MATLAB
 * main thread. The UI can then edit them from any thread under the instance lock, and a
 * MatlabWorker writes them back. The commit sets the description, then each section, then saves,
 * and renames last, reporting the first failure to a MatlabCommitObserver. releaseReference hands
 * the UDD object back to MATLAB for release and clears the config and section fields, after which
 * most methods assert on use. A new name is checked here against the set of names captured at
 * construction.
 */
package com.mathworks.toolbox.distcomp.configui.properties;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.distcomp.configurations.ConfigSection;
import com.mathworks.toolbox.distcomp.configurations.Configuration;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.HashSet;

/**
 * Wraps a UDD Configuration object and provides SafeConfigSections for
 * retrieval.
 */
public class SafeConfigurationImpl implements SafeConfiguration
{
    /**
     * Names of all configurations passed in at construction; this set is not refreshed afterwards.
     */
    private HashSet<String> fAllNames;
    /**
     * The name at construction. setName accepts it even though it is in fAllNames, and the commit
     * renames only when fName differs from it.
     */
    private String fOrgName;
    private String fName;
    private String fDescription;
    /**
     * fConfig and fUDDObj are the same object seen through two types; a null fConfig marks the
     * instance as released.
     */
    private Configuration fConfig;
    private UDDObject fUDDObj;

    private SafeConfigSection fFindResource;
    private SafeConfigSection fScheduler;
    private SafeConfigSection fJob;
    private SafeConfigSection fParallelJob;
    private SafeConfigSection fTask;

    public SafeConfigurationImpl( final UDDObject uddObj, final String[] pAllNames )
    {
        assert NativeMatlab.nativeIsMatlabThread() : "Object can only be constructed on the MATLAB main thread.";
        
        // The UDD object must be a Configuration, or this cast throws a ClassCastException.
        fConfig = (Configuration)uddObj;
        fUDDObj = uddObj;

        fOrgName = fConfig.getName();
        fName = fOrgName;
        // pAllNames must be non-null; its entries are copied, so later changes to the array are
        // not seen.
        fAllNames = new HashSet<String>( pAllNames.length );
        for ( String name : pAllNames )
        {
            fAllNames.add( name );
        }
        
        fDescription = fConfig.getDescription();
        if ( fDescription == null )
        {
            // A missing description becomes the empty string, so getDescription returns null only
            // if setDescription was given null.
            fDescription = ""; 
        }
        
        // Each section object snapshots its MATLAB section here, on the MATLAB thread, since
        // SafeConfigSectionImpl asserts that it is built there.
        fFindResource = new SafeConfigSectionImpl( (ConfigSection)fConfig.getfindResource(), ConfigSectionName.FINDRESOURCE );
        fScheduler = new SafeConfigSectionImpl( (ConfigSection)fConfig.getscheduler(), ConfigSectionName.SCHEDULER );
        fJob = new SafeConfigSectionImpl( (ConfigSection)fConfig.getjob(), ConfigSectionName.JOB );
        fParallelJob = new SafeConfigSectionImpl( (ConfigSection)fConfig.getparalleljob(), ConfigSectionName.PARALLELJOB );
        fTask = new SafeConfigSectionImpl( (ConfigSection)fConfig.gettask(), ConfigSectionName.TASK );
    }

    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.SafeConfiguration#getName()
     */
    public synchronized String getName()
    {
        assertValidObject();
        return fName;
    }

    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.SafeConfiguration#setName(java.lang.String)
     */
    public synchronized void setName( final String pName ) throws PropertyCommitFailedException
    {
        assertValidObject();
        // The comparison is case sensitive. With original name "local" and known names {"local",
        // "jm"}, setName("jm") throws, while setName("local") and setName("new") succeed. Nothing
        // reaches MATLAB until asyncCommitIntoMatlab runs.
        if ( !fOrgName.equals( pName ) && fAllNames.contains( pName ) )
        {
            throw new PropertyCommitFailedException( ConfigSectionName.GENERAL,
                                                     "Name",
                                                     "The configuration name '" + pName + "' is already in use." );
        }
        fName = pName;
    }

    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.SafeConfiguration#getAllNames()
     */
    public synchronized HashSet<String> getAllNames()
    {
        assertValidObject();
        // Returns a copy, so callers cannot change the set that setName checks against.
        return new HashSet<String>( fAllNames );
    }

    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.SafeConfiguration#getDescription()
     */
    public synchronized String getDescription()
    {
        assertValidObject();
        return fDescription;
    }

    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.SafeConfiguration#setDescription(java.lang.String)
     */
    public synchronized void setDescription( final String pDescription ) throws PropertyCommitFailedException
    {
        assertValidObject();
        // Stored here only; the MATLAB description changes when the commit runs.
        fDescription = pDescription;
    }

    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.SafeConfiguration#getFindresource()
     */
    public synchronized SafeConfigSection getFindresource()
    {
        assertValidObject();
        return fFindResource;
    }

    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.SafeConfiguration#getScheduler()
     */
    public synchronized SafeConfigSection getScheduler()
    {
        assertValidObject();
        return fScheduler;
    }

    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.SafeConfiguration#getJob()
     */
    public synchronized SafeConfigSection getJob()
    {
        assertValidObject();
        return fJob;
    }

    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.SafeConfiguration#getParalleljob()
     */
    public synchronized SafeConfigSection getParalleljob()
    {
        assertValidObject();
        return fParallelJob;
    }

    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.SafeConfiguration#getTask()
     */
    public synchronized SafeConfigSection getTask()
    {
        assertValidObject();
        return fTask;
    }
    
    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.SafeConfiguration#releaseReference()
     */
    public synchronized void releaseReference()
    {
        assertValidObject();
        
        // The worker keeps its own reference because the fields below are cleared right after
        // start, whether or not the worker has run yet.
        final class ReleaseUDDObj extends MatlabWorker
        {
            final UDDObject fUDDObjCopy;

            public ReleaseUDDObj()
            {
                this.fUDDObjCopy = fUDDObj;
            }

            /*
             * @see com.mathworks.jmi.MatlabWorker#runOnMatlabThread()
             */
            public Object runOnMatlabThread() throws Exception
            {
                fUDDObjCopy.releaseReference();
                return null;
            }

            /*
             * @see com.mathworks.jmi.MatlabWorker#runOnAWTEventDispatchThread(java.lang.Object)
             */
            public void runOnAWTEventDispatchThread( final Object result )
            {
            }
        }
        
        new ReleaseUDDObj().start();

        // fName, fDescription, fOrgName and fAllNames are kept, but with fConfig null,
        // assertValidObject fails on every later call that checks it.
        fUDDObj = null;
        fConfig = null;

        fFindResource = null;
        fScheduler = null;
        fJob = null;
        fParallelJob = null;
        fTask = null;
    }
    
    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.SafeConfiguration#hasJobOrTaskCallbacks()
     */
    public synchronized boolean hasJobOrTaskCallbacks()
    {
        // Looks only at the job, parallel job and task sections, and stops at the first one that
        // reports callbacks.
        return fJob.hasCallbacks() || fParallelJob.hasCallbacks() || fTask.hasCallbacks();
    }

    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.SafeConfiguration#asyncCommitIntoMatlab(com.mathworks.toolbox.distcomp.configui.properties.MatlabCommitObserver)
     */
    public synchronized void asyncCommitIntoMatlab( final MatlabCommitObserver callback )
    {
        assertValidObject();
        
        // Let the worker handle the commit on the MATLAB thread without
        // blocking the caller and report any problems via the callback.
        final class CommitWorker extends MatlabWorker
        {
            /**
             * The state is copied when the worker is built, because releaseReference may clear
             * the fields before the worker runs.
             */
            final Configuration fConfigCopy = fConfig;
            /**
             * The section copies are references to the same SafeConfigSection objects, so property
             * changes made on them before their syncCommitIntoMatlab runs are still committed. The
             * name and description, however, are fixed at this point.
             */
            final String fDescriptionCopy = fDescription;
            final String fNameCopy = fName;
            final SafeConfigSection fFindResourceCopy = fFindResource;
            final SafeConfigSection fSchedulerCopy = fScheduler;
            final SafeConfigSection fJobCopy = fJob;
            final SafeConfigSection fParallelJobCopy = fParallelJob;
            final SafeConfigSection fTaskCopy = fTask;

            public Object runOnMatlabThread() throws Exception
            {
                PackageInfo.LOGGER.log( DistcompLevel.THREE, "Committing the configuration "
                        + fOrgName + " to MATLAB." );
                // Attempt to commit the Configuration description. If a
                // problem happens, properly notify the callback.
                try
                {
                    PackageInfo.LOGGER.log( DistcompLevel.THREE, "Committing configuration description to MATLAB." );
                    // The description goes first; if it fails, no section is written and nothing
                    // is saved.
                    fConfigCopy.setDescription( fDescriptionCopy );
                }
                catch ( Exception e )
                {
                    final String msg = e.getMessage();
                    callback.commitFailed( ConfigSectionName.GENERAL, "Description", msg );
                    return null;
                }
                
                try
                {
                    PackageInfo.LOGGER.log( DistcompLevel.THREE, "Committing configuration data to MATLAB." );                    
                    // Sections are written in this order, scheduler first. A failure stops at that
                    // section, leaving earlier sections written into the MATLAB object but
                    // unsaved. Only PropertyCommitFailedException is turned into a callback here.
                    fSchedulerCopy.syncCommitIntoMatlab( (ConfigSection)fConfigCopy.getscheduler() );
                    fFindResourceCopy.syncCommitIntoMatlab( (ConfigSection)fConfigCopy.getfindResource() );
                    fJobCopy.syncCommitIntoMatlab( (ConfigSection)fConfigCopy.getjob() );
                    fParallelJobCopy.syncCommitIntoMatlab( (ConfigSection)fConfigCopy.getparalleljob() );
                    fTaskCopy.syncCommitIntoMatlab( (ConfigSection)fConfigCopy.gettask() );
                }
                catch ( PropertyCommitFailedException e )
                {
                    // The section and property that failed come from the exception and are passed
                    // on as they stand.
                    callback.commitFailed( e.getSection(), e.getProperty(), e.getMessage() );
                    return null;
                }
                
                try
                {
                    // Now save the actual configuration
                    PackageInfo.LOGGER.log( DistcompLevel.THREE, "Saving configuration." );
                    // save runs only after the description and all five sections were written
                    // without error.
                    fConfigCopy.save();
                }
                catch ( Exception e )
                {
                    // Failed to save the commit!
                    final String msg = e.getMessage();
                    // A save failure is reported through saveFailed rather than commitFailed, with
                    // no section or property.
                    callback.saveFailed( msg );
                    return null;
                }
                
                // Now we need to apply the name change if necessary. If the
                // rename fails, all other properties will already have been
                // set and saved.
                if ( !fOrgName.equals( fNameCopy ) )
                {
                    PackageInfo.LOGGER.log( DistcompLevel.THREE, "Renaming the configuration "
                            + fOrgName + " to " + fNameCopy + "." );
                    try
                    {
                        fConfigCopy.setName( fNameCopy );
                    }
                    catch ( Exception e )
                    {
                        final String msg = e.getMessage();
                        callback.commitFailed( ConfigSectionName.GENERAL, "Name", msg );
                        return null;
                    }
                }
                
                // Everything has succeeded!
                callback.commitSucceeded();
                
                // Every path returns null, so the empty runOnAWTEventDispatchThread receives
                // nothing; results reach the caller only through the callback, which runs on the
                // MATLAB thread.
                return null;
            }

            public void runOnAWTEventDispatchThread( final Object arg )
            {
            }
        }

        new CommitWorker().start();
    }

    private void assertValidObject()
    {
        // Used by most public methods to reject use after releaseReference; the check runs only
        // when assertions are enabled.
        assert fConfig != null : "Object is invalid after the releaseReference method has been invoked.";
    }
}
