/*
 * Runs a MATLAB code string through the MVM executor and reports its output and errors to a
 * CommandStatus. The XML-based constructor flattens whitespace so that multi-line code becomes one
 * line. execute blocks until the evaluation ends and then marks the status finished or failed; on
 * a MATLAB error it first prints the message and one clickable line per stack frame.
 */
package com.mathworks.toolbox.coder.plugin.workflow;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabEvalRequest;
import com.mathworks.mvm.exec.MvmException;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandExecutionException;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.api.ReadableConfiguration;
import com.mathworks.project.api.XmlReader;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

public final class VerifyCodeMatlabCommand implements Command {

    private String fCode;

    /**
     * For example, "a=1;\r\nb=2;" becomes "a=1;  b=2;" after the first two replacements, and then
     * "a=1; b=2;" once whitespace runs collapse. Leading and trailing whitespace becomes one space
     * and is not trimmed.
     */
    public VerifyCodeMatlabCommand(File basePath, ReadableConfiguration configuration, XmlReader reader) {
        // Replace all new lines with space in the code
        fCode = reader.readText()
            .replaceAll("\\n", " ")
            .replaceAll("\\r", " ")
            .replaceAll("\\s+", " ");
    }

    public VerifyCodeMatlabCommand(String code) {
        fCode = code;
    }

    /**
     * Adapts a Writer to a CommandStatus. Each write chunk is sent as a separate line, to the
     * error stream or the output stream depending on fToError.
     */
    private static class CommandStatusWriter extends Writer {
        private CommandStatus fCommandStatus;
        private boolean fToError;

        CommandStatusWriter(CommandStatus out, boolean toError) {
            fCommandStatus = out;
            fToError = toError;
        }

        public void write(char[] cbuf, int off, int len) throws IOException {
            if (fToError) {
                fCommandStatus.printErrorLine(String.copyValueOf(cbuf, off, len));
            } else {
                fCommandStatus.printOutputLine(String.copyValueOf(cbuf, off, len));
            }
        }

        public void flush() throws IOException {
            // Do nothing
        }

        public void close() throws IOException {
            fCommandStatus = null;
            // Drops its references after execution has finished with the writer.
            lock = null;
        }
    }

    @Override
    public void execute(CommandStatus result) {

        // Only normal output goes to the status; no error writer is given.
        CommandStatusWriter out = new CommandStatusWriter(result, false);
        MatlabEvalRequest matlabEvalRequest =
                new MatlabEvalRequest(fCode, out, null);

        FutureResult future = MvmContext.get().getExecutor().submit(matlabEvalRequest);
        try {
            // Blocks the calling thread until the evaluation completes.
            future.get();
            result.finished();
        } catch (MvmExecutionException mvme) {
            MvmException se = mvme.getMvmCause();
            StackTraceElement[] stElements = se.getStackTrace();
            result.printErrorLine(se.getLocalizedMessage());
            for (StackTraceElement e : stElements) {
                // Each frame is printed as a MATLAB hyperlink that runs opentoline on the frame's
                // file and line. The class name and ">" appear only when the class name is
                // non-empty.
                result.printErrorLine("\nError in <a href=\"matlab: opentoline('" +
                                          e.getFileName() + "'," +
                                          e.getLineNumber() + ",0)\">" +
                                          (e.getClassName().isEmpty() ? "" : e.getClassName() + ">") +
                                          e.getMethodName() + " at " + e.getLineNumber() + "</a>");
            }
            result.failed(new CommandExecutionException(this, mvme));
        } catch (InterruptedException e) {
            result.failed(new CommandExecutionException(this, e));
        }
        // Reached on every path, including both failure branches.
        try {
            out.close();
        } catch (IOException e1) {
            // Do nothing
        }
    }

    public void cancel() {
        // Do nothing
    }

    @Override
    public String toString() {
        return "";
   }
}
