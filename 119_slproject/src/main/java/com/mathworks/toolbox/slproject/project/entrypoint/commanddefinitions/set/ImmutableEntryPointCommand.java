package com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.set;

import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommandDefinition;

/**
 * Make an immutable entry point command definition, for use in entry point
 * command lists, including the immutable startup and shutdown command lists.
 */

public class ImmutableEntryPointCommand implements EntryPointCommand {
	private final EntryPoint fEntryPoint;
	private final EntryPointCommandDefinition fDefinition;

	/**
	 * Built-in commands have no entry point, so getEntryPoint returns null for them.
	 */
	ImmutableEntryPointCommand(final EntryPointCommandDefinition definition)
    {
	    this(null, definition);
	}

	/**
	 * Both fields are final and no setters exist, so the pairing is fixed at construction.
	 */
	public ImmutableEntryPointCommand(final EntryPoint entryPoint,
                                final EntryPointCommandDefinition definition)
	{
		fEntryPoint = entryPoint;
		fDefinition = definition;
	}

	public EntryPoint getEntryPoint()
    {
		return fEntryPoint;
	}

	public EntryPointCommandDefinition getDefinition()
    {
		return fDefinition;
	}
}
