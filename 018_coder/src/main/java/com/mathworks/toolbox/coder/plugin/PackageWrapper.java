/*
 * Packages the project as a command by asking MATLAB to run emlcprivate with 'emlPackageProject',
 * the configuration and the target file, and then waiting for that call to end. The request goes
 * to the MVM executor with writers that send MATLAB's output and errors into the command status.
 * On success it may print a finished line naming the file, then marks the status finished. An MVM
 * execution error goes to MatlabCommand.handleFailure, and an interruption is reported as a failed
 * CommandExecutionException.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandExecutionException;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.api.WritableConfiguration;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.impl.engine.MatlabCommand;
import com.mathworks.project.impl.model.Configuration;

import java.io.File;
import java.io.Writer;
import java.text.MessageFormat;

public class PackageWrapper implements Command {
    private final Configuration fConfiguration;
    private final File fFile;
    private final boolean fDisplayProgress;

    public PackageWrapper(File file, WritableConfiguration config, XmlReader data) {
        // The file argument is not used: the target path comes from the "file" text in data, and
        // progress display is always on; the cast needs config to be a Configuration.
        this((Configuration)config, new File(data.readText("file")), true);
    }

    public PackageWrapper(Configuration configuration, File file, boolean displayProgress) {
        fConfiguration = configuration;
        fFile = file;
        fDisplayProgress = displayProgress;
    }

    public void execute(CommandStatus commandStatus) {
        Writer stdout = MatlabCommand.createOutputWriter(commandStatus);
        Writer stderr = MatlabCommand.createErrorWriter(commandStatus);
        // No return values are requested, so only the side effects and console output of the
        // MATLAB call matter.
        MatlabFevalRequest request = new MatlabFevalRequest("emlcprivate", 0, stdout, stderr,
                new Object[]{"emlPackageProject", fConfiguration, fFile});
        FutureResult result = MvmContext.get().getExecutor().submit(request);

        try {
            // Blocks the calling thread until MATLAB finishes; the returned value is discarded.
            result.get();

            if (fDisplayProgress) {
                commandStatus.printOutputLine(MessageFormat.format(CoderResources.getString("package.finished"), fFile.getName()));
            }

            commandStatus.finished();

        } catch (MvmExecutionException e1) {
            MatlabCommand.handleFailure(PackageWrapper.this, commandStatus, e1);

        } catch (InterruptedException e2) {
            commandStatus.failed(new CommandExecutionException(PackageWrapper.this, e2));
        }

    }

    /**
     * Does nothing, so a request that has been submitted runs to its end.
     */
    public void cancel() {
    }

    public String toString() {
        // The starting label is what callers show as this command's text.
        return CoderResources.getString("package.starting");
    }
}
