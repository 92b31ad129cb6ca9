package com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.manager;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.UniqueContainer;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;

/**
 * Unique container for a Project entry points manager object.
 */
public class UniqueEntryPointManagerContainer extends UniqueContainer<EntryPointManager> {
    /**
     * Constructor.
     *
     * @param object the entry points manager to contain
     */
    public UniqueEntryPointManagerContainer(EntryPointManager object) {
        // Adds nothing to UniqueContainer; it only fixes the contained type to EntryPointManager.
        super(object);
    }
}
