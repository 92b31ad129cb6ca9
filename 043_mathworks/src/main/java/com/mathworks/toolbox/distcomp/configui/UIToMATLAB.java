package com.mathworks.toolbox.distcomp.configui;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabException;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.distcomp.configurations.ConfigSection;
import com.mathworks.toolbox.distcomp.configurations.ConfigUndoStateListener;
import com.mathworks.toolbox.distcomp.configurations.Configuration;

import java.awt.EventQueue;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This class is a convenience class that manages making calls into M functions and
 * giving the UI updates based on the result.
 * <p>
 * All asynchronous operations must be started on the dispatch thread. WHen the operation
 * finishes, a call back to the dispatch thread will be made. This ensures consistency with
 * all UI operations
 * <p>
 * The synchronous operation to get the Configurations must be called on the dispatch thread.
 * The start will find the configurations and work out which one is the default. Getting this
 * at the beginning on the Dispatch thread means that the table can then be added to without
 * extra synchronization code.
 */
class UIToMATLAB {

    /** Wait no longer than this for an update */
    private static final long MAX_WAIT_FOR_UPDATE_MILLIS = 5000;
    /**
     * This is the poll period for waitForUpdate; with the 5000 ms cap the result is checked about
     * 50 times at most.
     */
    private static final long WAIT_INTERVAL_MILLIS = 100; // re-look every now then
    
    /** Always returns in the case of an error */
    private static final Object ERROR_OBJECT = new Object();

    /** An empty sentinel object that can be passed back as the result. Most operations
     * don't have meaningful results and so we need something that can be passed around
     */
    private static final Object EMPTY_OBJECT = new Object();

    /** The singleton instance of this object */
    private static UIToMATLAB sUIToMATLAB;

    /**
     * Shared empty argument list for the undo and redo calls, which take no inputs.
     */
    private static final Object[] EMPTY_ARRAY = new Object[0];
    
    /** Singleton's are only created through factory methods.
     */
    private UIToMATLAB() {
        super();
    }
    
    /**
     * Find the default configuration name and the names of all configurations and
     * pass them to the updater.
     * This operation is performed synchronously on the dispatch thread.
     * <p>
     * Making the call on the dispatch thread means that the table can be made to wait for the
     * result without having to spawn another thread.
     * @param updater the updater that will be given the result
     * @throws MatlabException if an error occurs getting any of the configurations from MATLAB
     */
    void syncReadDefaultAndAllConfigNames( final UIUpdater<DefaultAndAllConfigNames> updater )
        throws MatlabException {
        // demand it's on the dispatch thread
        assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
        // Stays null until the completion observer runs. waitForUpdate treats any non-null value
        // as done, so the error marker and a real result both end the wait.
        final AtomicReference<Object> referenceToResult = new AtomicReference<Object>();
        // Asks for 2 outputs, the default configuration name and the array of all names, which the
        // observer unpacks in that order.
        MatlabMCRFactory.getForCurrentMCR().feval( "pctDefaultParallelConfig", null, 2, new CompletionObserver() {
            public void completed( int status, Object result ) {
                // Any non-zero status counts as failure. ERROR_OBJECT is stored so the wait ends
                // at once instead of running on to the 5 s limit.
                if( status != 0) {
                    referenceToResult.set( ERROR_OBJECT );
                    return;
                } 
                assert result != null : "result cannot be null";
                assert result instanceof Object[] : "result must be an array";
                assert ((Object[])result).length == 2 : "result must be of size 2";
                Object[] results = (Object[])result;
                String defaultConfigName = (String)results[0];
                String[] allConfigNames = (String[])results[1];
                DefaultAndAllConfigNames configNames = 
                    new DefaultAndAllConfigNames(defaultConfigName, allConfigNames);
                referenceToResult.set( configNames );
            }
        } );
        
        // We now wait for the result
        // As this is a synchronous method we need to get the information back and it needs to be
        // atomic. We sleep by 100ms and re-test the result to see if it's ready. If it's taking
        // too long (5s) then we just give up and return. 
        waitForUpdate(referenceToResult);
        // Still null here means nothing arrived within about 5 s. A result set during the last
        // sleep of the wait is still picked up by this read.
        Object result = referenceToResult.get();
        if( result == null ) {
            // On timeout this returns quietly: the updater is never called and no exception is
            // thrown.
            return;
        }
        if( isErrorResult( result) ) {
            throw new MatlabException();
        } else {
            updater.updateUI( (DefaultAndAllConfigNames)result );
        }
    }
    
    /**
     * A call back from the table that the user wishes to make a particular 
     * configuration the default. This is asynchronous and will get that
     * configuration from MATLAB, update the table and ensure that the
     * name of the default is set
     * @param updater the updater that's given the result
     * @param configurationName the full configuration name that's to be made default
     */
    void asyncSetDefaultConfig( UIUpdater<Object> updater, String configurationName ) {
        // The name is passed as the single argument to pctDefaultParallelConfig, and the returned
        // rows mark that name as the default.
        asyncDefaultParallelConfig( updater, configurationName );
    }
    
    /**
     * A call back from the table that the user wishes to remove a configuration.
     * Al that happens here is a call into M to unregister and delete the configuration.
     * @param updater the updater that's given the result
     * @param configurationName the full configuration name that's to be removed
     */
    void asyncRemoveConfig( final UIUpdater<Object> updater, final String configurationName ) {
        // demand it's on the dispatch thread
        assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
        // The delete runs on the MATLAB thread. The updater is then called on the dispatch thread
        // with EMPTY_OBJECT, or not at all if the call failed.
        MatlabWorker worker = new MatlabWorker() {
            public Object runOnMatlabThread() {
                try {
                    // Remove and delete the configuration from MATLAB.
                    feval( "distcomp.configuration.deleteConfig", new Object[]{configurationName}, 0 );
                    return EMPTY_OBJECT;
                } catch( Exception e ) {
                    return ERROR_OBJECT;
                } 
            }
            public void runOnAWTEventDispatchThread(Object result) {
                // With assertions on, a failed call stops here; with them off, it just skips the
                // update.
                assert !isErrorResult( result ) : "Call into M errored out";
                if( isErrorResult( result ) ) {
                    return; // FIXME: we need to do something smarter
                }
                updater.updateUI( result );
            }
        };
        worker.start();
    }
    
    /**
     * Get the information about all configurations from MATLAB and update the
     * table. This must be called on the dispatch thread; the work is done on the
     * MATLAB thread.
     * 
     * @param updater the updater that's given the result
     */
    void asyncReadAllConfig( final UIUpdater<Object> updater ) {
        // Null means no argument, so the default flag comes from the first output of
        // pctDefaultParallelConfig.
        asyncDefaultParallelConfig( updater, null );
    }
    
    /**
     * Make a call into M to get the default parallel configuration and all
     * available configurations. The place also calls back to the updater to do
     * something with the result.
     * @param updater the updater that's given the the result.
     */
    private void asyncDefaultParallelConfig( 
        final UIUpdater<Object> updater, final String configurationNameOrNull ) {
        // demand it's on the dispatch thread
        assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
        MatlabWorker worker = new MatlabWorker() {
            public Object runOnMatlabThread() {
                try {
                    // Collects one BasicConfigurationInfo per name, in the order MATLAB listed
                    // them.
                    Vector results = new Vector();
                    Object result = feval(
                        "pctDefaultParallelConfig", 
                         configurationNameOrNull != null ? new Object[]{configurationNameOrNull} : null, 
                         2 );
                    assert result != null : "result cannot be null";
                    assert result instanceof Object[] : "result must be an array";
                    assert ((Object[])result).length == 2 : "result must be of size 2";
                    Object results2[] = (Object[])result;
                    String defaultName = 
                        configurationNameOrNull != null ? configurationNameOrNull : (String)results2[0];
                    String[] allConfigs = (String[])results2[1];
                    for( String configName : allConfigs ) {
                        Object configuration = feval( 
                            "distcomp.configuration.getJavaReference", new Object[]{ configName }, 1 );
                        assert configuration != null : "configuration cannot be null";
                        assert configuration instanceof Configuration : "incorrect type: " + configuration.getClass(); 
                        Configuration configuration2 = (Configuration)configuration;
                        // Work out what sort of configuration this is and what it's name is
                        String displayName = configuration2.getDescription();
                        // The type is read from the configuration's "Type" value and must be a
                        // non-empty string.
                        String type = (String)((ConfigSection)configuration2.getfindResource()).getJavaValue( "Type" );
                        assert type != null && type.length() != 0 : "Type is invalid";
                        // Exact, case-sensitive match, so at most one row is flagged unless the
                        // name list repeats a name.
                        boolean isDefault = configName.equals( defaultName );
                        // A null description becomes "" so rows never hold a null display name.
                        displayName = displayName == null ? "" : displayName;
                        results.add(new BasicConfigurationInfo( isDefault, configName, type, displayName ) );

                        ((UDDObject)configuration2).releaseReference(); // don't want to keep the obj alive for ever
                    }
                    // A typed array lets the updater cast it. An empty name list gives a
                    // zero-length array, not null.
                    return results.toArray( new BasicConfigurationInfo[ results.size() ] );
                } catch( Exception e ) {
                    // Errors here come back as the Exception itself, not ERROR_OBJECT.
                    // isErrorResult is therefore false for them, and the updater gets the
                    // exception to deal with.
                    return e; // just pass back the exception
                } 
            }
            public void runOnAWTEventDispatchThread(Object result) {
                assert !isErrorResult( result ) : "Call into M errored out";
                // The updater receives either a BasicConfigurationInfo[] or an Exception, so it
                // has to check the type before casting.
                updater.updateUI( result );
            }
        };
        worker.start();
    }
    
    /**
     * A call back from the table. The user wishes to clone a configuration
     * @param updater the updater to get the updated characteristics for the cloned configuration
     */
    void asyncCloneConfig( UIUpdater<String> updater, final String configName ) {
        // demand it's on the dispatch thread
        assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
        // clone returns the new configuration's name. The updater gets that String, or is not
        // called if any step failed.
        MatlabWorker worker = new MatlabWorker() {
            public Object runOnMatlabThread() {
                try {
                    Object configuration = feval( 
                        "distcomp.configuration.getJavaReference", new Object[]{ configName }, 1 );
                    assert configuration != null : "configuration cannot be null";
                    assert configuration instanceof Configuration : "incorrect type: " + configuration.getClass(); 
                    Configuration configuration2 = (Configuration)configuration;
                    // clone it
                    String newConfigName = configuration2.clone();
                    ((UDDObject)configuration2).releaseReference(); // don't want to keep the obj alive for ever
                    // The reference is released before returning, so only the name outlives this
                    // call.
                    return newConfigName;
                } catch( Exception e ) {
                    return ERROR_OBJECT;
                } 
            }
            public void runOnAWTEventDispatchThread(Object result) {
                assert !isErrorResult( result ) : "Call into M errored out";
                if( isErrorResult( result ) ) {
                    return;
                }
                String resultString = (String)result;
                updater.updateUI( resultString );
            }
        };
        worker.start();
    }
    
    /**
     * A call back from the table. The user wishes to create a new configuration. 
     * @param updater the updater to get the updated characteristics for the created configuration
     */
    void asyncCreateConfig( UIUpdater<Object> updater, final String type ) {
        // demand it's on the dispatch thread
        assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
        // The result is the new name as a String, or the Exception on failure; both go to the
        // updater unfiltered.
        MatlabWorker worker = new MatlabWorker() {
            public Object runOnMatlabThread() {
                try {
                    Object createdConfigurationName = feval( 
                        "distcomp.configuration.createNew", new Object[]{type}, 1 );
                    assert createdConfigurationName != null : "configuration cannot be null";
                    assert createdConfigurationName instanceof String : "incorrect type: " + createdConfigurationName.getClass(); 
                    return createdConfigurationName;
                } catch( Exception e ) {
                    return e; // just pass back the exception
                } 
            }
            public void runOnAWTEventDispatchThread(Object result) {
                updater.updateUI( result );
            }
        };
        worker.start();
    }
    
    /**
     * A call back from the table. The user wishes to export an already-registered
     * configuration to a file
     * @param updater the updater given any error messages
     * @param configurationName the name of the configuration to be exported. This configuration
     * must already be registered with MATLAB
     * @param fileName the name of the file to which to export the configuration. This must not
     * be null or empty
     */
    void asyncExportConfigToFile( UIUpdater<Object> updater, final String configurationName, final String fileName ) {
        // demand it's on the dispatch thread
        assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
        // The updater gets EMPTY_OBJECT on success or the Exception on failure, and nothing else.
        MatlabWorker worker = new MatlabWorker() {
            public Object runOnMatlabThread() {
                try {
                    Object configuration = feval( 
                        "distcomp.configuration.getJavaReference", new Object[]{ configurationName }, 1 );
                    assert configuration != null : "configuration cannot be null";
                    assert configuration instanceof Configuration : "incorrect type: " + configuration.getClass(); 
                    Configuration configuration2 = (Configuration)configuration;
                    // export it
                    try {
                        configuration2.exportToFile( fileName );
                    } finally {
                        ((UDDObject)configuration2).releaseReference(); // don't want to keep the obj alive for ever
                    }
                    return EMPTY_OBJECT;
                } catch( Exception e ) {
                    return e; // just pass back the exception
                } 
            }
            public void runOnAWTEventDispatchThread(Object result) {
                updater.updateUI( result );
            }
        };
        worker.start();        
    }
    
    /**
     * A call back from the table. The user wishes to import a configuration from a file
     * @param updater the updater that's given the result
     * @param fileName the name of the file to be imported. This must not be null or empty
     */
    void asyncImportConfigFromFile( UIUpdater<Object> updater, final String fileName ) {
        // demand it's on the dispatch thread
        assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
        // Import registers the file's configuration first, then reads it back by name to build a
        // table row.
        MatlabWorker worker = new MatlabWorker() {
            public Object runOnMatlabThread() {
                try {
                    Object importedConfigurationName = feval( 
                        "distcomp.configuration.importFromFile", new Object[]{fileName}, 1 );
                    assert importedConfigurationName != null : "configuration cannot be null";
                    assert importedConfigurationName instanceof String : "incorrect type: " + importedConfigurationName.getClass(); 
                    String typedConfigName = (String)importedConfigurationName;
                    // Get the details of the configuration
                    Object importedConfigurationObject = feval( 
                        "distcomp.configuration.getJavaReference", new Object[]{ typedConfigName }, 1 );
                    assert importedConfigurationObject != null : "configuration cannot be null";
                    assert importedConfigurationObject instanceof Configuration : "incorrect type: " + importedConfigurationObject.getClass(); 
                    Configuration configuration = (Configuration)importedConfigurationObject;
                    // Work out what sort of configuration this is and what it's name is
                    String displayName = configuration.getDescription();
                    String type = (String)((ConfigSection)configuration.getfindResource()).getJavaValue( "Type" );
                    assert type != null && type.length() != 0 : "Type is invalid";
                    // A configuration that has just been imported is never marked as the default.
                    boolean isDefault = false;
                    displayName = displayName == null ? "" : displayName;
                    BasicConfigurationInfo configInfo = 
                        new BasicConfigurationInfo( isDefault, typedConfigName, type, displayName );
                    ((UDDObject)configuration).releaseReference(); // don't want to keep the obj alive for ever
                    return configInfo;
                } catch( Exception e ) {
                    return e;
                }
            }
            public void runOnAWTEventDispatchThread(Object result) {
                updater.updateUI( result );
            }
        };
        worker.start();
    }
    
    /**
     * A call back from the table. The user wishes to undo the last action
     * @param updater the updater that's given the result
     */
    void asyncUndo( final UIUpdater<Object> updater ) {
        assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
        // undoAll takes no inputs and returns nothing, so success is reported as EMPTY_OBJECT.
        MatlabWorker worker = new MatlabWorker() {
            public Object runOnMatlabThread() {
                try {
                    feval( "distcomp.configserializer.undoAll", EMPTY_ARRAY, 0 );
                    return EMPTY_OBJECT;
                } catch( Exception e ) {
                    return ERROR_OBJECT;
                } 
            }
            public void runOnAWTEventDispatchThread(Object result) {
                assert !isErrorResult( result ) : "Call into M errored out";
                if( isErrorResult( result ) ) {
                    return;
                }
                updater.updateUI( result );
            }
        };
        worker.start();
    }
    
    /**
     * A call back from the table. The user wishes to redo the last action
     * @param updater the updater that's given the result
     */
    void asyncRedo( final UIUpdater<Object> updater ) {
        assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
        // Same pattern as asyncUndo: success gives EMPTY_OBJECT, and failure skips the update.
        MatlabWorker worker = new MatlabWorker() {
            public Object runOnMatlabThread() {
                try {
                    feval( "distcomp.configserializer.redoAll", EMPTY_ARRAY, 0 );
                    return EMPTY_OBJECT;
                } catch( Exception e ) {
                    return ERROR_OBJECT;
                } 
            }
            public void runOnAWTEventDispatchThread(Object result) {
                assert !isErrorResult( result ) : "Call into M errored out";
                if( isErrorResult( result ) ) {
                    return;
                }
                updater.updateUI( result );
            }
        };
        worker.start();
    }
    
    /**
     * Add an undo state listener that will be given the details of any undo changes. The updater
     * will be given a result
     * @param updater the updater that's given the result
     * @param listener the listener that's added
     */
    void asyncAddUndoListener( final UIUpdater<Object> updater, final ConfigUndoStateListener listener ) {
        assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
        // The updater only gets EMPTY_OBJECT, after the listener has been handed to M without
        // error.
        MatlabWorker worker = new MatlabWorker() {
            public Object runOnMatlabThread() {
                try {
                    feval( "distcomp.configserializer.addUndoStateListener", new Object[]{listener}, 0 );
                    return EMPTY_OBJECT;
                } catch( Exception e ) {
                    return ERROR_OBJECT;
                } 
            }
            public void runOnAWTEventDispatchThread(Object result) {
                assert !isErrorResult( result ) : "Call into M errored out";
                if( isErrorResult( result ) ) {
                    return;
                }
                updater.updateUI( result );
            }
        };
        worker.start();        
    }
    
    /**
     * Remove an undo state listener. The updater will be given a result
     * @param updater the updater that's given the result
     * @param listener the listener that's removed
     */
    void asyncRemoveUndoListener( final UIUpdater<Object> updater, final ConfigUndoStateListener listener ) {
        assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
        MatlabWorker worker = new MatlabWorker() {
            public Object runOnMatlabThread() {
                try {
                    feval( "distcomp.configserializer.removeUndoStateListener", new Object[]{listener}, 0 );
                    return EMPTY_OBJECT;
                } catch( Exception e ) {
                    return ERROR_OBJECT;
                } 
            }
            public void runOnAWTEventDispatchThread(Object result) {
                assert !isErrorResult( result ) : "Call into M errored out";
                if( isErrorResult( result ) ) {
                    return;
                }
                updater.updateUI( result );
            }
        };
        worker.start();         
    }
    
    /**
     * Created on the first call and reused by every later call.
     */
    static UIToMATLAB instance() {
        if( sUIToMATLAB == null ) {
            sUIToMATLAB = new UIToMATLAB();
        }
        return sUIToMATLAB;
    }
    
    
    /** Wait until the value in the {@code AtomicReference} is non-null */
    private void waitForUpdate( AtomicReference<?> referenceToResult ) {
        long startTime = System.currentTimeMillis();
        long endTime = startTime + MAX_WAIT_FOR_UPDATE_MILLIS;
        long currentTime = startTime;
        // The result is checked before each sleep, so one already set returns with no delay. Once
        // the 5 s deadline passes the loop exits without a final check.
        while( currentTime < endTime ) {
            if( referenceToResult.get() != null ) {
                break;
            }
            try {
                // An interrupt is ignored; polling goes on until the result appears or the
                // deadline passes.
                Thread.sleep( WAIT_INTERVAL_MILLIS );
            } catch( InterruptedException e ) {
                // don't care!
            }
            currentTime = System.currentTimeMillis();
        }
    }
    
    /**
     * Work out if the result object was in error
     * @param result the returned result object
     * @return {@code true} if the object is in error
     */
    private boolean isErrorResult(Object result) {
        // Identity test, so only ERROR_OBJECT counts. An Exception passed back as a result is not
        // treated as an error here.
        return result == ERROR_OBJECT;
    }

}
