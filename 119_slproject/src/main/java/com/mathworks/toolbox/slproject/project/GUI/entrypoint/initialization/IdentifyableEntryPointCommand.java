package com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.nodes.EntryPointCommandNode;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommandDefinition;

/**
 * Adapts an {@link EntryPointCommand} to implement {@link Unique} in terms of the UUID of the
 * {@link com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint EntryPoint} on which the
 * command is defined. {@link #toString()} is overridden to return a distinctive description of
 * the command.
 */
public class IdentifyableEntryPointCommand implements EntryPointCommand, Unique {
    /**
     * The wrapped command. Every call reads through to it, so changes to the underlying entry
     * point show up here.
     */
    private final EntryPointCommand fEntryPointCommand;

    public IdentifyableEntryPointCommand(EntryPointCommand entryPointCommand) {
        fEntryPointCommand = entryPointCommand;
    }

    public EntryPoint getEntryPoint() {
        return fEntryPointCommand.getEntryPoint();
    }

    /**
     * The identifier belongs to the entry point, not the command. Two commands on the same entry
     * point therefore share one UUID.
     */
    public String getUUID() {
        return fEntryPointCommand.getEntryPoint().getUUID();
    }

    public EntryPointCommandDefinition getDefinition() {
        return fEntryPointCommand.getDefinition();
    }

    @Override
    public String toString() {
        // Display text is the connectivity description, the entry point's file name and the action
        // name, joined by two spaces.
        return EntryPointCommandNode.describeConnectivity(fEntryPointCommand.getEntryPoint())
                + "  " + fEntryPointCommand.getEntryPoint().getFile().getName() + "  " + fEntryPointCommand.getDefinition().actionName();
    }
}
