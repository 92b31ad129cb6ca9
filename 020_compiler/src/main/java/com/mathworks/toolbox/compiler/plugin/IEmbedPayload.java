package com.mathworks.toolbox.compiler.plugin;

import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandStatus;

import java.io.File;

/**
 * Interface for clients who want to customize the payload.
 */
public interface IEmbedPayload {
    /**
     * Embeds the payload with a specified executable.  Returns false if some
     * error occurred.
     *
     * @param cmd the Command object.
     */
    boolean embedPayload(Command cmd, File payload, File ctfArchive, File sharedLib, File targetFile,
						 File intermediate, CommandStatus status);
}
