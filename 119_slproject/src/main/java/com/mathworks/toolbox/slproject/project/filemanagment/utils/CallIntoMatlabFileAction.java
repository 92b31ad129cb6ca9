/*
 * Runs one MATLAB function on a batch of files in the background and reports the files it returns
 * as a warning. performAction signals start to the action listeners on the calling thread, submits
 * the MATLAB call to the ProjectExecutor, then queues a second task that waits for it and signals
 * stop. Returned files reach the warning listeners under a localized friendly name.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.utils;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.filemanagment.FileManagementWarningContainer;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class CallIntoMatlabFileAction
{
    private final Collection<WarningListener> fWarningListeners;
    private final MatlabCommandAndFriendlyNameContainer fFriendlyNameContainer;

    public CallIntoMatlabFileAction(String aMatlabCommand, final int aNumberExpectedOutputs, String aLookupString, final Collection<WarningListener> aWarningListeners)
    {
        this(new MatlabCommandAndFriendlyNameContainer(aMatlabCommand, aNumberExpectedOutputs, aLookupString), aWarningListeners);
    }

    public CallIntoMatlabFileAction(MatlabCommandAndFriendlyNameContainer aContainer, final Collection<WarningListener> aWarningListeners)
    {
        fFriendlyNameContainer = aContainer;
        // Kept as the caller's collection itself, so listeners the caller adds or removes later
        // are seen by later broadcasts.
        fWarningListeners = aWarningListeners;
    }

    public void performAction(final Collection<File> aModelFiles, final Collection<FileManagerActionListener> aActionListeners) throws ProjectException
    {
        broadcastStart(aActionListeners);

        final Future<Collection<File>> future;
        future = processChanges(fFriendlyNameContainer, aModelFiles);

        ProjectExecutor.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    future.get();
                }
                catch(InterruptedException | ExecutionException e)
                {
                    ProjectExceptionHandler.logException(e);
                }
                finally
                {
                    // Stop is sent in finally, so it follows start even when the wait is
                    // interrupted or the MATLAB task ends abnormally.
                    broadcastStop(aActionListeners);
                }
            }
        });
    }

    private void broadcastStart(Collection<FileManagerActionListener> aActionListeners)
    {
        for (FileManagerActionListener listener : aActionListeners)
        {
            listener.start();
        }
    }

    private void broadcastStop(Collection<FileManagerActionListener> aActionListeners)
    {
        for (FileManagerActionListener listener : aActionListeners)
        {
            listener.stop();
        }
    }

    private Future<Collection<File>> processChanges(final MatlabCommandAndFriendlyNameContainer aContainer,
            final Collection<File> aModelFiles)
            throws ProjectException
    {
        return ProjectExecutor.getInstance().submit(new Callable<Collection<File>>()
        {
            @Override
            public Collection<File> call() throws Exception
            {
                try
                {
                    // The executor thread hands the feval to
                    // CurrentMatlab.invokeAndWaitWhenMatlabIdle and uses the array it returns.
                    Object[] results = CurrentMatlab.invokeAndWaitWhenMatlabIdle(new Callable<Object[]>()
                            {
                        @Override
                        public Object[] call() throws Exception
                        {
                            // All files go in as a single argument, one File[]; e.g. two files a
                            // and b give mtFeval(command, {[a, b]}, n) with n the expected output
                            // count, and the result is cast to Object[].
                            return (Object[]) Matlab.mtFeval(aContainer.getCommand(), new Object[] { aModelFiles.toArray(new File[aModelFiles.size()]) }, aContainer.getNumberExpectedOutputs());
                        }
                    });

                    // A null or empty result means nothing to report: no warning is broadcast and
                    // an empty set is returned.
                    if (results != null && results.length != 0)
                    {
                        Collection<File> set = ListTransformer.transform(Arrays.asList(results), new SafeTransformer<Object, File>()
                        {
                            @Override
                            public File transform(Object aObject)
                            {
                                // Each element must be a File; any other type throws
                                // ClassCastException, which the catch below logs, so no warning is
                                // sent and the empty set is returned.
                                return (File)aObject;
                            }
                        });

                        // Runs on the executor thread; e.g. a result {a} yields one warning
                        // holding the friendly name and [a].
                        broadcastWarning(new FileManagementWarningContainer(aContainer.getFriendlyName(), set));
                        return set;
                    }
                }
                catch(Exception e)
                {
                    // Any failure of the MATLAB call or the conversion is logged and turned into
                    // an empty result, so the future normally completes without an exception.
                    ProjectExceptionHandler.logException(e);
                }
                return Collections.emptySet();
            }
        });
    }

    private void broadcastWarning(FileManagementWarningContainer aWarningContainer)
    {
        for (WarningListener listener : fWarningListeners)
        {
            listener.broadcastWarning(aWarningContainer);
        }
    }

    /**
     * Bundles the MATLAB function name, its expected output count and a resource key; the friendly
     * name is looked up from the key on each getFriendlyName call.
     */
    public static class MatlabCommandAndFriendlyNameContainer
    {
        private final String fMatlabCommand;
        private final String fLookupString;
        private final int fOutputs;

        MatlabCommandAndFriendlyNameContainer(String aMatlabCommand, int aOutputs, String aLookupString)
        {
            fMatlabCommand = aMatlabCommand;
            fLookupString = aLookupString;
            fOutputs = aOutputs;
        }

        String getCommand()
        {
            return fMatlabCommand;
        }

        String getFriendlyName()
        {
            return SlProjectResources.getString(fLookupString);
        }

        int getNumberExpectedOutputs()
        {
            return fOutputs;
        }
    }
}
