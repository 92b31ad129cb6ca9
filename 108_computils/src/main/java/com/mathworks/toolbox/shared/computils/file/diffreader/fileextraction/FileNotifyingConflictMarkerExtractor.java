package com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction;

import com.mathworks.toolbox.shared.computils.file.diffreader.BaseDiffAwareInputStream;
import com.mathworks.toolbox.shared.computils.file.diffreader.MineDiffAwareInputStream;
import com.mathworks.toolbox.shared.computils.file.diffreader.TheirsDiffAwareInputStream;
import com.mathworks.toolbox.shared.computils.file.resources.CancelledException;
import com.mathworks.toolbox.shared.computils.tasks.CancellationStatus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Writes the mine, theirs and base versions of a conflicted file to the files that the parameters
 * name, for the callers that watch them. The conflicted file
 * is read whole first, so that a version may be written over it. Stops with a
 * {@link CancelledException} when the cancellation status reports cancelled.
 */
public class FileNotifyingConflictMarkerExtractor implements ConflictMarkerExtractor {
    private final ConflictExtractionParameters fParameters;
    private final CancellationStatus fCancellationStatus;

    public FileNotifyingConflictMarkerExtractor(ConflictExtractionParameters parameters,
                                                CancellationStatus cancellationStatus) {
        fParameters = parameters;
        fCancellationStatus = cancellationStatus;
    }

    @Override
    public void extract() throws IOException {
        byte[] conflicted = Files.readAllBytes(fParameters.getConflictedFile().toPath());
        File mine = fParameters.getMineFile();
        if (mine != null) {
            write(new MineDiffAwareInputStream(new ByteArrayInputStream(conflicted)), mine);
        }
        File theirs = fParameters.getTheirsFile();
        if (theirs != null) {
            write(new TheirsDiffAwareInputStream(new ByteArrayInputStream(conflicted)), theirs);
        }
        File base = fParameters.getBaseFile();
        if (base != null) {
            write(new BaseDiffAwareInputStream(new ByteArrayInputStream(conflicted)), base);
        }
    }

    private void write(InputStream in, File target) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            int value;
            while ((value = input.read()) != -1) {
                if (fCancellationStatus.isCancelled()) {
                    throw new CancelledException();
                }
                out.write(value);
            }
        }
    }
}
