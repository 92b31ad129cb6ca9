/*
 * Builds a self-extracting Linux installer. The payload and the optional install agent are zipped
 * into a temporary archive beside the bundle, and the bundle is replaced with a fresh copy of the
 * setup loader. The archive bytes are then appended to the loader, and `zip -A` is run on the
 * result so that the zip offsets account for the leading loader bytes. The method returns false
 * when the archive is not created or the append fails; the temporary archive is deleted on the
 * normal return path.
 */
package com.mathworks.toolbox.compiler.plugin;

import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandExecutionException;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.impl.engine.ProcessWrapperImpl;
import com.mathworks.project.impl.util.Matlab;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Creates self-extracting Linux executable.
 */

public class Package_glnxa64 implements IEmbedPayload
{
    /**
     * Resolved once, when the class loads, from the MATLAB root and the current architecture. This
     * loader becomes the first part of every bundle.
     */
    private static final File SETUP = new File(com.mathworks.project.impl.util.Matlab.matlabRoot().getAbsolutePath() +
        "/toolbox/compiler/" + com.mathworks.project.impl.util.Matlab.arch() + "/setup");

    public boolean embedPayload(Command command, File bundle, File payload, File installAgent, File icon, File splash, CommandStatus status)
    {
        // Placed in the bundle's directory under a fixed name, so a leftover from an earlier build
        // is found and removed below. deleteOnExit backs up the deleteQuietly at the end.
        File payloadArchive = new File(bundle.getParentFile(), "__MW_INTERNAL_PAYLOAD_bundle.zip");
        payloadArchive.deleteOnExit();
        // The capacity covers the payload plus the optional install agent.
        List<File> toZip = new ArrayList<File>(2);
        toZip.add(payload);

        // Delete the payload archive from previous build (if it still exists)
        if (payloadArchive.exists()) {
            try {
                // A failed delete is only reported as output; the build goes on and the zip step
                // writes to the same path.
                org.apache.commons.io.FileUtils.forceDelete(payloadArchive);
            }
            catch ( final IOException e ) {
                status .printOutputLine ( MessageFormat.format (
                    CompilerResourceUtils.getString("failed.to.delete.will.overwrite"),
                    payloadArchive .getAbsolutePath() ) );
            }
        }

        // Create a zip archive of the payload 
        if (installAgent != null) {
            toZip.add(installAgent);
        }

        ZipCommand zipper = null;
        // This instance is passed again to the ProcessWrapperImpl that runs `zip -A`, so it must
        // outlive this step.
        zipper = new ZipCommand(payloadArchive, toZip);
        zipper.execute(status);

        // Error out if we couldn't create the archive for some reason
        if (!payloadArchive.exists()) {
            // The existence of the archive is the only test of the zip step used here; without it,
            // a missing archive would be appended as if it were valid.
            status.printErrorLine(CompilerResourceUtils.getString("failed.to.create.payload.archive"));
            return false;
        }

        // Ensure that we are starting with a fresh, but loadable installer. Delete the
        // output file (if it exists for some reason) and copy the loader over.
        if (bundle.exists()) {
            try {
                org.apache.commons.io.FileUtils.forceDelete(bundle);
            }
            catch ( final IOException e ) {
                status .printOutputLine ( MessageFormat.format (
                        CompilerResourceUtils.getString("failed.to.delete.will.overwrite"),
                        bundle .getAbsolutePath() ) );
            }
        }
        // The bundle starts as an exact copy of the loader, so the archive appended below sits
        // after the loader bytes.
        FileUtils.copy(SETUP, bundle);        // copy setup to output

        // Explicitly set output writable
        if (!bundle.setWritable(true)) {
            // Not fatal: the append below is still attempted.
            status.printErrorLine(CompilerResourceUtils.getString("could.not.make.output.writable"));
        }

        // Concatenate the archive and the installer
        boolean concat_success = concatenateFiles(payloadArchive, bundle, status);
        // `zip -A` is only run when the append worked. It rewrites the offsets for the loader
        // bytes now in front of the archive; with an N-byte loader, each entry's recorded position
        // shifts by N.
        if (concat_success) {
            // Fix up the new zip archive to have the correct offsets
            List<String> zipError = new LinkedList<String>();
            zipError .add(ZipCommand.ZIP_COMMAND);
            zipError .add("-A");
            zipError .add(bundle .getAbsolutePath());
            // EatWarningStatus hides zip's normal output but lets error lines through. The
            // method's result depends only on the append, not on this process.
            new ProcessWrapperImpl(zipper,
                zipError.toArray(new String[zipError.size()]),
                new EatWarningStatus(status),
                "failed.to.remove.leading.bytes", null,
                bundle.getParentFile(), false
                ).execute();
        }

        // remove temporary zip file
        org.apache.commons.io.FileUtils.deleteQuietly(payloadArchive);    
        // True only when the append succeeded.
        return concat_success;
    }


    /**
     * Appends every byte of payload to the end of output, reporting an I/O failure through status.
     */
    private static boolean concatenateFiles(File payload, File output, CommandStatus status)
    {
        FileChannel out = null;
        FileChannel in = null;
        try {
            // Append mode keeps the loader bytes already in output.
            out = new FileOutputStream(output, true).getChannel();
            in = new RandomAccessFile(payload, "r").getChannel();

            long ioffset = output.length();
            long bytesToWrite = payload.length();
            long bytesWritten = 0;

            out.position(ioffset);
            // The offset is re-read from the channel, so the writes start exactly where the
            // channel now stands.
            ioffset = out.position();

            while (bytesWritten < bytesToWrite) {
                // transferFrom may move fewer bytes than asked, so the loop asks for the rest. For
                // example, with a 10 MB payload, a first call that moves 4 MB leads to a second
                // call for 6 MB at the offset plus 4 MB.
                long transferred = out.transferFrom(in, ioffset, bytesToWrite - bytesWritten);
                bytesWritten += transferred;
                ioffset += transferred;
            }            
        }
        catch (IOException e) {
            // Any I/O error ends the append with false; the finally block still closes both
            // channels.
            status.printErrorLine(CompilerResourceUtils.getString("failed.to.create.installer"));
            status.printErrorLine(e.getLocalizedMessage());
            return false;
        }
        finally {
            try {
                // Errors on close are ignored, so a partly appended output can remain on disk.
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException ignore) {
                /* ignore on close */
            }
        }
        return true;
    }

    /**
     * This class implements CommandStatus and simply eats any printOutputLine commands
     */
    public class EatWarningStatus implements CommandStatus
    {
        /**
         * Wraps the caller's status and forwards every call except printOutputLine.
         */
        CommandStatus fParentStatus;

        EatWarningStatus(CommandStatus status)
        {
            fParentStatus = status;
        }
        public void canceled()
        {
            fParentStatus.canceled();
        }

        public void finished()
        {
            fParentStatus.finished();
        }

        public void failed(CommandExecutionException cee)
        {
            fParentStatus.failed(cee);
        }

        public void printErrorLine(String sanitizedLine)
        {
            fParentStatus.printErrorLine(sanitizedLine);
        }

        /**
         * Drops output lines, so warnings printed by zip do not reach the caller.
         */
        public void printOutputLine (String sanitizedLine)
        {
        }
    }   
}
