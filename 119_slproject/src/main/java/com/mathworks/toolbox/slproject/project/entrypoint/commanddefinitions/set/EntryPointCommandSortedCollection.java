/*
 * Binds FragmentOrderedIterable to entry point commands. Each command's ID is its entry point's
 * UUID, and its previous ID comes from an InitializationFileQuery on that entry point.
 * InitializationFileManager supplies the head ID, and commands pointing at it go to the head list.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.set;

import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.specializations.InitializationFileManager;
import com.mathworks.toolbox.slproject.project.entrypoint.specializations.InitializationFileQuery;

public class EntryPointCommandSortedCollection<T extends EntryPointCommand> extends FragmentOrderedIterable<T, EntryPointCommand> {

    @Override
    protected String getPreviousID(EntryPointCommand t) {
        return new InitializationFileQuery(t.getEntryPoint()).getPrevious();
    }

    @Override
    protected String getID(EntryPointCommand t) {
        return t.getEntryPoint().getUUID();
    }

    @Override
    protected String getHeadID() {
        return InitializationFileManager.getHeadID();
    }
}
