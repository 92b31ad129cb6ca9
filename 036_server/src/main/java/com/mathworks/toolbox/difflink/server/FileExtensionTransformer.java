/*
 * Supplies the file to compare under a wanted extension. When that extension already matches, the
 * original file is used as is; otherwise the file is copied into a new temporary directory under a
 * name ending in the wanted extension. Deleting that directory is registered as a disposable, so
 * the caller must call dispose once the comparison no longer needs the copy.
 */
package com.mathworks.toolbox.difflink.server;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.log.Logger;
import com.mathworks.util.Disposable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class FileExtensionTransformer implements Disposable {

    private final Collection<Disposable> fDisposables = new CopyOnWriteArrayList<Disposable>();
    private final Logger fLogger;
    private final File fFileToCompare;

    public FileExtensionTransformer(File fileToCompare,
                                    Logger logger,
                                    String forceExtension) throws ComparisonException {
        fLogger = logger;
        fFileToCompare = createFileToCompare(fileToCompare, forceExtension);
    }

    public File getFileToCompare() {
        return fFileToCompare;
    }

    private File createFileToCompare(File originalFile, final String forceExtension) throws ComparisonException {
        // With a null forceExtension the wanted extension equals the original one, so no copy is
        // made.
        final String extension = forceExtension == null ? FilenameUtils.getExtension(originalFile.getName())
                                                        : forceExtension;
        final String originalExtension = FilenameUtils.getExtension(originalFile.getName());
        if (extension.equals(originalExtension)) {
            return originalFile;
        } else {
            try {
                final File tempDir = Files.createTempDirectory("mwDiff").toFile();
                // Only the text ".ext" is removed before ".ext" is appended, so for example
                // model.mdl forced to slx becomes model.mdl.slx.
                final File fileToCompare = new File(tempDir, originalFile.getName().replace("." + extension, "") + "." + extension);
                // Registered before the copy, so a failed copy still has its directory deleted by
                // the dispose call in the catch block.
                fDisposables.add(new Disposable() {
                    @Override
                    public void dispose() {
                        try {
                            FileUtils.deleteDirectory(tempDir);
                        } catch (IOException e) {
                            fLogger.log(Level.WARNING, e);
                        }
                    }
                });
                FileUtils.copyFile(originalFile, fileToCompare);

                return fileToCompare;
            } catch (IOException e) {
                dispose();
                throw new ComparisonException(e);
            }
        }
    }

    @Override
    public void dispose() {
        for (Disposable disposable : fDisposables) {
            disposable.dispose();
        }
    }
}
