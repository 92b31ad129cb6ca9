package com.mathworks.toolbox.slproject.project.filemanagement.utils;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagement.FileManagementWarningContainer;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * This file action calls a MATLAB command, passing in a collection of files
 */
public class CallIntoMatlabFileAction
{
    /**
     * The listeners are stored as given, not copied, so later changes to the caller's collection
     * are seen here.
     */
    private final Collection<WarningListener> fWarningListeners;
    private final MatlabCommandAndFriendlyNameContainer fFriendlyNameContainer;

    /**
     * @param aCommandName
     *     The name of the command to call
     * @param aNumberOfReturns
     *     The number of return values
     * @param aFriendlyNameKey
     *     The key to use to lookup the friendly name used in warnings
     * @param aWarningListeners
     *     List of listeners to optionally listen for warnings
     *
     * @see {@link MatlabCommandAndFriendlyNameContainer#getFriendlyName()}
     */
    public CallIntoMatlabFileAction(String aCommandName, int aNumberOfReturns, String aFriendlyNameKey, Collection<WarningListener> aWarningListeners)
    {
        this(
            new MatlabCommandAndFriendlyNameContainer(aCommandName, aNumberOfReturns, aFriendlyNameKey),
            aWarningListeners
        );
    }

    /**
     * Both arguments are stored as given without a null check.
     */
    public CallIntoMatlabFileAction(MatlabCommandAndFriendlyNameContainer aFriendlyNameContainer, Collection<WarningListener> aWarningListeners)
    {
        fFriendlyNameContainer = aFriendlyNameContainer;
        fWarningListeners = aWarningListeners;
    }

    /**
     * Run the action on the collection of files passed in
     *
     * @param aModelFiles The files to call the command on
     * @param aActionListeners The listeners listening for the start and stop of the action (optional)
     * @see #performActionAndWait(java.util.Collection, java.util.Collection)
     */
    public void performAction(final Collection<File> aModelFiles, final Collection<FileManagerActionListener> aActionListeners) throws ProjectException
    {
        performActionAndWait(aModelFiles, aActionListeners);
    }

    /**
     * Run the action on the collection of files passed in
     * <br />
     * Callers should wrap this up in an async thread if they wish to run this in the background or in parallel with MATLAB
     *
     * @param aModelFiles The files to call the command on
     * @param aActionListeners The listeners listening for the start and stop of the action (optional)
     */
    public void performActionAndWait(final Collection<File> aModelFiles, final Collection<FileManagerActionListener> aActionListeners) throws ProjectException
    {
        // Start is broadcast before the command runs and stop in the finally block, so listeners
        // always see stop, even when the command throws.
        broadcastStart(aActionListeners);

        try
        {
            processChanges(fFriendlyNameContainer, aModelFiles);
        }
        finally
        {
            broadcastStop(aActionListeners);
        }
    }

    private void broadcastStart(Collection<FileManagerActionListener> aActionListeners)
    {
        for (FileManagerActionListener actionListener : aActionListeners)
        {
            actionListener.start();
        }
    }

    private void broadcastStop(Collection<FileManagerActionListener> aActionListeners)
    {
        for (FileManagerActionListener actionListener : aActionListeners)
        {
            actionListener.stop();
        }
    }

    /**
     * Every element of the result array is treated as a File the command warned about. An element
     * that is not a File makes the cast throw ClassCastException.
     */
    private void processChanges(final MatlabCommandAndFriendlyNameContainer aCommandContainer, final Collection<File> aModelFiles) throws ProjectException
    {
        // Run the command in MATLAB once it is idle and wait for the returned values
        Object[] results = CurrentMatlab.invokeAndWaitWhenMatlabIdle(new Callable<Object[]>()
        {
            @Override
            public Object[] call() throws Exception
            {
                // All files go to MATLAB in one call as a single File array argument, so the
                // command runs once per action, not once per file.
                return (Object[])Matlab.mtFeval(
                    aCommandContainer.getCommand(),
                    new Object[] { aModelFiles.toArray(new File[aModelFiles.size()]) },
                    aCommandContainer.getNumberExpectedOutputs()
                );
            }
        });

        // No results is assumed to be an empty return and immediate end
        if (results == null || results.length == 0)
        {
            // A null or empty result broadcasts no warning at all.
            return;
        }

        // Convert the warnings to Files
        Collection<File> warnings = ListTransformer.transform(
            Arrays.asList(results),
            new SafeTransformer<Object, File>()
            {
                @Override
                public File transform(Object aObject)
                {
                    return (File)aObject;
                }
            }
        );

        // One warning container covers the whole batch. It is labelled with the friendly name
        // looked up at this moment.
        broadcastWarning(new FileManagementWarningContainer(aCommandContainer.getFriendlyName(), warnings));
    }

    private void broadcastWarning(FileManagementWarningContainer aWarningContainer)
    {
        for (WarningListener warningListener : fWarningListeners)
        {
            warningListener.broadcastWarning(aWarningContainer);
        }
    }

    /**
     * Container for storing the details of a MATLAB command to be called
     */
    public static class MatlabCommandAndFriendlyNameContainer
    {
        private final String fMatlabCommand;
        private final String fLookupString;
        private final int fOutputs;

        /**
         * Package-private, so only classes in this package can build a command container.
         */
        MatlabCommandAndFriendlyNameContainer(String aMatlabCommand, int aNumberOfOutputs, String aLookupString)
        {
            fMatlabCommand = aMatlabCommand;
            fLookupString = aLookupString;
            fOutputs = aNumberOfOutputs;
        }

        String getCommand()
        {
            return fMatlabCommand;
        }

        String getFriendlyName()
        {
            // The key is resolved through the resources on every call, not when the container is
            // built.
            return SlProjectResources.getString(fLookupString);
        }

        int getNumberExpectedOutputs()
        {
            return fOutputs;
        }
    }
}
