/*
 * Root node listing the shutdown commands. Each time the base class regenerates its values, it
 * copies the specification's shutdown commands into a new ArrayList. Changes to that list do not
 * alter the specification's own collection.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.nodes;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.IdentifyableEntryPointCommand;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.specification.EntryPointCommandSpecification;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShutdownCommandRootNode extends TypedEntryPointCommandRootNode {

    public ShutdownCommandRootNode(EntryPointCommandSpecification specification, File projectRoot) {
        super(specification, projectRoot);
    }

    /**
     * Builds a new list on each call, so each refresh sees the commands as they are at that
     * moment.
     */
    protected List<IdentifyableEntryPointCommand> generateValueList() throws ProjectException {
        return new ArrayList<IdentifyableEntryPointCommand>(fEntryPointCommandSpecificication.getShutdownCommands());
    }

}
