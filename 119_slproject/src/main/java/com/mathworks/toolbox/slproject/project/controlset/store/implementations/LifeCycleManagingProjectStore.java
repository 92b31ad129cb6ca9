/*
 * Drives project start and stop around each refresh and announces store changes to listeners
 * through the event store it wraps. A refresh fires refreshStarting, delegates, reports removed
 * then added projects, runs preStop and stop on the removed ones and preStart on the added ones,
 * fires refreshStarted, runs start on the added ones, and ends with refreshCompleted. Adding a
 * top-level project, or removing one that exists, wraps the inner call in its own events and
 * triggers a refresh so the hierarchy is updated and started or stopped.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.implementations;

import com.mathworks.toolbox.cmlinkutils.types.Change;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.ProjectStore;
import com.mathworks.toolbox.slproject.project.controlset.store.UnsuccessfullyLoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.traversal.APIContextManagingProcessor;
import com.mathworks.toolbox.slproject.project.controlset.store.traversal.DepthFirstProcessor;
import com.mathworks.toolbox.slproject.project.controlset.store.traversal.Processor;

import java.io.File;
import java.util.Collection;

import org.apache.commons.collections15.Closure;

public class LifeCycleManagingProjectStore extends ProjectStoreDecorator
{
    /**
     * The same object as the delegate, kept with its concrete type so runOnEachListener can be
     * called.
     */
    private final EventBroadCastingProjectStore fEventBroadCastingProjectStore;

    public LifeCycleManagingProjectStore(EventBroadCastingProjectStore eventBroadCastingProjectStore)
    {
        super(eventBroadCastingProjectStore);
        fEventBroadCastingProjectStore = eventBroadCastingProjectStore;
    }

    public Change<LoadedProject> refresh() throws ProjectException
    {
        fEventBroadCastingProjectStore.runOnEachListener(new Closure<ProjectStore.Listener>()
        {
            public void execute(ProjectStore.Listener listener)
            {
                listener.refreshStarting();
            }
        });

        // Inner stores compute which projects left and entered the hierarchy; only these two
        // collections receive lifecycle calls.
        Change<LoadedProject> refresh = super.refresh();

        final Collection<LoadedProject> removed = refresh.getRemoved();
        if(!removed.isEmpty())
        {
            fEventBroadCastingProjectStore.runOnEachListener(new Closure<ProjectStore.Listener>()
            {
                public void execute(ProjectStore.Listener listener)
                {
                    listener.removed(removed);
                }
            });
        }

        final Collection<LoadedProject> added = refresh.getAdded();
        if(!added.isEmpty())
        {
            fEventBroadCastingProjectStore.runOnEachListener(new Closure<ProjectStore.Listener>()
            {
                public void execute(ProjectStore.Listener listener)
                {
                    listener.added(added);
                }
            });
        }

        // Each phase finishes for every project before the next begins, so every removed project
        // is pre-stopped before any is stopped. Failed projects have no control set and are
        // skipped.
        run(new DepthFirstProcessor()
        {
            @Override
            public void process(LoadedProject project) throws ProjectException
            {
                ProjectControlSet projectControlSet = project.getProjectControlSet();
                if(projectControlSet!=null)
                {
                    projectControlSet.preStop();
                }
            }
        }, removed);

        run(new DepthFirstProcessor()
        {
            @Override
            public void process(LoadedProject project) throws ProjectException
            {
                ProjectControlSet projectControlSet = project.getProjectControlSet();
                if(projectControlSet!=null)
                {
                    projectControlSet.stop();
                }
            }
        }, removed);

        run(new DepthFirstProcessor()
        {
            @Override
            public void process(LoadedProject project) throws ProjectException
            {
                ProjectControlSet projectControlSet = project.getProjectControlSet();
                if(projectControlSet!=null)
                {
                    projectControlSet.preStart();
                }
            }
        }, added);


        // Listeners hear refreshStarted after added projects are pre-started but before any is
        // started.
        fEventBroadCastingProjectStore.runOnEachListener(new Closure<ProjectStore.Listener>()
        {
            public void execute(ProjectStore.Listener listener)
            {
                listener.refreshStarted();
            }
        });

        run(new DepthFirstProcessor()
        {
            @Override
            public void process(LoadedProject project) throws ProjectException
            {
                ProjectControlSet projectControlSet = project.getProjectControlSet();
                if(projectControlSet!=null)
                {
                    projectControlSet.start();
                }
            }
        }, added);

        // A ProjectException from any lifecycle call leaves run early and propagates, so later
        // phases and refreshCompleted are skipped.
        fEventBroadCastingProjectStore.runOnEachListener(new Closure<ProjectStore.Listener>()
        {
            public void execute(ProjectStore.Listener listener)
            {
                listener.refreshCompleted();
            }
        });

        return refresh;
    }

    /**
     * Each project is processed through an APIContextManagingProcessor wrapper, in the order the
     * collection iterates.
     */
    private static void run(Processor processor, Collection<LoadedProject> controlSets) throws ProjectException
    {
        Processor contextProcessor = new APIContextManagingProcessor(processor);

        for (LoadedProject controlSet : controlSets)
        {
            contextProcessor.process(controlSet);
        }
    }

    @Override
    public LoadedProject addTopLevelProject(final File toAdd) throws ProjectException
    {
        // Listeners hear of the attempt before any loading happens.
        fEventBroadCastingProjectStore.runOnEachListener(new Closure<ProjectStore.Listener>()
        {
            public void execute(ProjectStore.Listener listener)
            {
                listener.addingTopLevelProject(toAdd);
            }
        });

        try
        {
            final LoadedProject added = super.addTopLevelProject(toAdd);

            // Fired before the refresh in finally, so any lifecycle calls that refresh makes for
            // the new project come after listeners hear of it.
            fEventBroadCastingProjectStore.runOnEachListener(new Closure<ProjectStore.Listener>()
            {
                public void execute(ProjectStore.Listener listener)
                {
                    listener.topLevelProjectAdded(added);
                }
            });
            return added;
        }
        catch (final ProjectException exception)
        {
            // Listeners get a fresh UnsuccessfullyLoadedProject for the file; the original
            // exception is then rethrown to the caller.
            fEventBroadCastingProjectStore.runOnEachListener(new Closure<ProjectStore.Listener>()
            {
                public void execute(ProjectStore.Listener listener)
                {
                    listener.failedToLoadTopLevelProject(new UnsuccessfullyLoadedProject(toAdd, exception));
                }
            });
            throw exception;
        }
        finally
        {
            // Runs on success and failure alike; if refresh itself throws, that exception replaces
            // the one from the add.
            refresh();
        }
    }

    @Override
    public LoadedProject removeTopLevelProject(final File topLevelProject) throws ProjectException
    {
        // removingTopLevelProject is fired even when the file turns out not to be a top-level
        // project.
        fEventBroadCastingProjectStore.runOnEachListener(new Closure<ProjectStore.Listener>()
        {
            public void execute(ProjectStore.Listener listener)
            {
                listener.removingTopLevelProject(topLevelProject);
            }
        });
        final LoadedProject loadedProject = super.removeTopLevelProject(topLevelProject);
        if (loadedProject == null)
        {
            // Nothing was removed, so no refresh runs and topLevelProjectRemoved is not fired.
            return null;
        }

        // Refresh first stops projects no longer reachable, so listeners are told of the removal
        // only afterwards.
        refresh();

        fEventBroadCastingProjectStore.runOnEachListener(new Closure<ProjectStore.Listener>()
        {
            public void execute(ProjectStore.Listener listener)
            {
                // The control set is null when the removed project had failed to load.
                listener.topLevelProjectRemoved(loadedProject.getProjectControlSet());
            }
        });
        return loadedProject;
    }
}
