package com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction;

import com.mathworks.toolbox.shared.computils.file.diffreader.BaseDiffAwareInputStream;
import com.mathworks.toolbox.shared.computils.file.diffreader.MineDiffAwareInputStream;
import com.mathworks.toolbox.shared.computils.file.diffreader.TheirsDiffAwareInputStream;
import com.mathworks.toolbox.shared.computils.file.resources.CancelledException;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;
import com.mathworks.toolbox.shared.computils.tasks.CancellationStatus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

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
        File[] targets = {fParameters.getMineFile(), fParameters.getTheirsFile(), fParameters.getBaseFile()};
        File[] written = new File[targets.length];
        // Each version is written to a temporary file beside its target, and the targets are
        // replaced only once all are written: a failed or cancelled extraction leaves the
        // conflicted file as it was.
        try {
            for (int i = 0; i < targets.length; i++) {
                if (targets[i] != null) {
                    try {
                        written[i] = File.createTempFile("extract", ".tmp", targets[i].getAbsoluteFile().getParentFile());
                    } catch (IOException e) {
                        throw new FileException("exception.conflictExtractor.extractionFailure", e,
                                targets[i].getPath() + " (" + e.getMessage() + ")");
                    }
                    if (targets[i].exists()) {
                        // The version keeps the mode of the file it replaces.
                        Files.copy(targets[i].toPath(), written[i].toPath(), StandardCopyOption.REPLACE_EXISTING,
                                StandardCopyOption.COPY_ATTRIBUTES);
                    }
                    InputStream in = new ByteArrayInputStream(conflicted);
                    write(i == 0 ? new MineDiffAwareInputStream(in)
                            : i == 1 ? new TheirsDiffAwareInputStream(in) : new BaseDiffAwareInputStream(in), written[i]);
                }
            }
            for (int i = 0; i < targets.length; i++) {
                if (written[i] != null) {
                    Files.move(written[i].toPath(), targets[i].toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } finally {
            for (File file : written) {
                if (file != null) {
                    file.delete();
                }
            }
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
