/*
 * Creates the MATLAB viewer through a Container function, then forwards launch, update and filter
 * requests to that handle. Creation and every request wait until MATLAB is idle and run
 * synchronously, so the calling thread blocks until MATLAB has finished. Disposal clears an alive
 * flag before releasing the handle, so requests that reach MATLAB afterwards are dropped.
 */
package com.mathworks.toolbox.slprojectdependency;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;
import com.mathworks.util.Disposable;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

// Java handle to a MATLAB-side dependency viewer object; forwards calls to it
// on the MATLAB thread while the viewer has not been disposed.
public class WebViewer implements Disposable
{
    /**
     * Read once in the constructor and passed to createViewer, so a change affects only viewers
     * created afterwards.
     */
    private static volatile boolean sDebug = false;

    static public void setDebug(boolean debug)
    {
        sDebug = debug;
    }

//--------------------------------------------------------------------------------------

    private final MLArrayRef fViewer;
    private final AtomicBoolean fIsAlive;

    public WebViewer(final MLArrayRef container,
                     final ProjectManager projectManager) throws ProjectException
    {
        final String projectFolder = projectManager.getProjectRoot().getPath();
        final String projectName = projectManager.getName();

        // Create the viewer object in MATLAB
        fViewer = CurrentMatlab.invokeAndWaitWhenMatlabIdle(() -> {
            // One output is requested, the viewer handle; the cast throws ClassCastException if
            // MATLAB returns another type.
            return (MLArrayRef) Matlab.mtFevalConsoleOutput("Simulink.ModelManagement.Project.Dependency.Container.createViewer",
                                                            new Object[]{container, projectFolder, projectName, sDebug},
                                                            1);
        });

        // Starts true; dispose is the only place that clears it.
        fIsAlive = new AtomicBoolean(true);
    }

//--------------------------------------------------------------------------------------
// Implementation of Disposable
//--------------------------------------------------------------------------------------

    @Override
    public void dispose()
    {
        // The flag is cleared before the reference is released, so a forwarded call already
        // waiting for MATLAB checks the flag and skips instead of using the released handle.
        fIsAlive.set(false);
        fViewer.dispose();
    }

//--------------------------------------------------------------------------------------

    public void open() throws ProjectException
    {
        // The viewer is passed as the only argument to the MATLAB "launch" function; nargout is 0
        // because no result is read.
        callOnMATLABIfStillAlive("launch", new Object[]{fViewer});
    }

    public void update() throws ProjectException
    {
        callOnMATLABIfStillAlive("update", new Object[]{fViewer});
    }

    public void filter(final Collection<File> selection, final String treeName) throws ProjectException
    {
        // Paths are sent as an Object array of strings, in the collection's iteration order; an
        // empty selection sends an empty array.
        final Object[] paths = selection.stream()
                                        .map(File::getPath)
                                        .toArray();
        callOnMATLABIfStillAlive("Simulink.ModelManagement.Project.Dependency.Container.filterViewer",
                                 new Object[]{fViewer, paths, treeName});
    }

    public MLArrayRef getViewer()
    {
        return fViewer;
    }

//--------------------------------------------------------------------------------------

    private void callOnMATLABIfStillAlive(final String cmd, final Object[] args) throws ProjectException
    {
        CurrentMatlab.invokeAndWaitWhenMatlabIdle(() -> {
            // The alive check runs inside the task on the MATLAB thread, not before queuing, so it
            // also catches a dispose that happens while the call is waiting.
            if (fIsAlive.get())
                Matlab.mtFeval(cmd, args, 0);
        });
    }
}
