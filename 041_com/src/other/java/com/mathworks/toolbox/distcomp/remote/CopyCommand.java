/*
 * Common copy-command type that adds a query for whether any paths are excluded.
 */
package com.mathworks.toolbox.distcomp.remote;

public interface CopyCommand extends Command {
    boolean anyFilesExcluded();
}
