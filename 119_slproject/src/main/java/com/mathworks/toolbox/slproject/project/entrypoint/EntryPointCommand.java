package com.mathworks.toolbox.slproject.project.entrypoint;

/**
 * Pairs an entry point with the definition that executes it.
 */
public interface EntryPointCommand
{
	/**
	 * @return the {@link EntryPoint} to run
	 */
	EntryPoint getEntryPoint();
	
	/**
	 * @return the the {@link EntryPointCommandDefinition} to run
	 */
	EntryPointCommandDefinition getDefinition();
}
