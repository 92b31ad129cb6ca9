/*
 * Swing action that adds a new project reference. actionPerformed asks the user for a reference
 * specification on the calling thread, then creates and adds the reference on the project
 * executor. When the specification asks for a checkpoint, storeSnapshot records a snapshot of the
 * referenced project; this works only if the shared project store holds that project as
 * successfully loaded. Errors raised in the worker are passed to the view context.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project.menu;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.GUI.references.project.add.AddReferenceForm;
import com.mathworks.toolbox.slproject.project.GUI.references.project.add.NewReferenceSpecification;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.ProjectStoreManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManagerBase;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collections;

public class AddNewReferenceAction extends MJAbstractAction{

    private final ViewContext fViewContext;
    private final ProjectManager fProjectManager;

    public AddNewReferenceAction(final ProjectManager project,
                                 final ViewContext handler)
    {
        super(SlProjectResources.getString("Tool.projectReferences.Label"));
        fProjectManager = project;
        fViewContext = handler;
    }
    /**
     * Takes the project manager and error handler from an open project UI.
     */
    public AddNewReferenceAction(final ProjectUI ui) {
        this(ui.getProjectControlSet().getProjectManager(), ui.getHandler());
    }

    /**
     * The ActionEvent is never read, so callers such as AddNewReferenceMenu can pass null.
     */
    @Override
    public void actionPerformed(final ActionEvent e)
    {
        // Get the user reference. Do this in the event dispatch thread.
        final NewReferenceSpecification newReferenceSpec = AddReferenceForm.getUserReference(fViewContext, fProjectManager.getProjectRoot());

        // Do the rest in a worker thread.
        if (newReferenceSpec == null) return;

        ProjectExecutor.getInstance().execute(new Runnable(){

            public void run()
            {
                final ProjectReferenceManager refs = fProjectManager.getProjectReferenceManager();
                try
                {
                    final ProjectReference newReference = newReferenceSpec.createReference();
                    // The reference is added before any snapshot is taken, so a failed snapshot
                    // leaves the reference in place and only reports the error.
                    refs.addReferences(Collections.singleton(newReference));

                    if (newReferenceSpec.getCreateCheckPoint())
                    {
                        storeSnapshot(newReference, fProjectManager);
                    }

                }
                catch (ProjectException e)
                {
                    // Both creation and snapshot failures end here; nothing is rethrown from the
                    // worker thread.
                    fViewContext.handle(e);
                }
            }
        });

    }

    private void storeSnapshot(final ProjectReference newReference, final ProjectManager project) throws ProjectException
    {
        final ProjectReferenceManager refsMgr = project.getProjectReferenceManager();
        final ProjectStoreManager storeMgr = SingletonProjectStore.getInstance();

        // Resolves the reference against the root to get the folder used to look up the referenced
        // project in the shared store.
        final File reallyNewRefLoc = FolderReferenceManagerBase.resolveToRoot(newReference);
        final LoadedProject sp = storeMgr.getEntry(reallyNewRefLoc);

        if (sp != null && sp.successfullyLoaded())
        {
            final ProjectControlSet refPM = sp.getProjectControlSet();
            final ProjectManager refProject = refPM.getProjectManager();
            // Generates the snapshot from the referenced project's own manager and stores it under
            // the new reference.
            refsMgr.storeSnapshot(newReference, refsMgr.getSnapshotGenerator(refProject).generate());
        }
        else
        {
             // A missing or failed store entry means no snapshot can be generated, so the worker's
             // catch reports this error.
             throw new CoreProjectException("reference.exception.snapshot.create");
        }
    }
}
