/*
 * Makes a file usable under a name MATLAB accepts. It asks MATLAB, through the MVM, for a valid
 * name for the file's base name. When that name or the wanted extension differs from the file's
 * own, it copies the file into a new temporary directory under the valid name. getFileToCompare
 * returns either the original file or that copy, and dispose deletes any temporary directory
 * created.
 */
package com.mathworks.toolbox.difflink.server;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.log.Logger;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MvmException;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.util.Disposable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class ValidFileNameTransformer implements Disposable {
    private final Logger fLogger;

    private final File fFileToCompare;
    private final Collection<Disposable> fDisposables = new CopyOnWriteArrayList<Disposable>();

    public ValidFileNameTransformer(final File file, final Logger logger, final String extension) throws ComparisonException {
        // The logger must be set first, because building the file to compare uses it for MVM
        // errors and cleanup warnings.
        fLogger = logger;
        fFileToCompare = getFileToCompare(file, extension);
    }

    public File getFileToCompare() {
        return fFileToCompare;
    }

    private File getFileToCompare(File file, final String extension) throws ComparisonException {
        // A null extension keeps the file's own. For example, "a.txt" with extension "m" gets
        // fileExtension "m", which differs from "txt" and forces a copy named with the valid name
        // plus ".m".
        final String fileExtension = extension == null ? FilenameUtils.getExtension(file.getName()) : extension;
        final String expectedName = getValidName(file, fileExtension);
        if (!expectedName.equals(getBaseName(file)) || !fileExtension.equals(FilenameUtils.getExtension(file.getName()))) {
            try {
                final File tempDirectory = Files.createTempDirectory("mwDiff").toFile();
                final File copiedFile = new File(tempDirectory, expectedName + "." + fileExtension);
                // The cleanup is registered before copying, so a failed copy still has its
                // directory removed by the dispose call in the catch block.
                fDisposables.add(new Disposable() {
                    @Override
                    public void dispose() {
                        try {
                            FileUtils.deleteDirectory(tempDirectory);
                        } catch (IOException e) {
                            fLogger.log(Level.WARNING, e);
                        }
                    }
                });
                FileUtils.copyFile(file, copiedFile);
                file = copiedFile;
            } catch (IOException e) {
                dispose();
                throw new ComparisonException(e);
            }
        }
        return file;
    }

    private String getValidName(File file, final String fileExtension) throws ComparisonException {
        // replace removes every occurrence of the dotted extension, not only a trailing one.
        final String nameWithoutExtension = file.getName().replace("." + fileExtension, "");
        final FutureFevalResult<String> future = MvmContext.get().feval("matlab.lang.makeValidName", new Object[]{nameWithoutExtension});
        return getMVMResult(future, fLogger);
    }

    private static String getBaseName(File file) {
        return FilenameUtils.getBaseName(file.getName());
    }

    @Override
    public void dispose() {
        for (Disposable disposable : fDisposables) {
            disposable.dispose();
        }
    }

    /**
     * Blocks until MATLAB returns. Interruption or execution failure is wrapped in a
     * ComparisonException, and the MVM cause is preferred when one is present.
     */
    private static <T> T getMVMResult(final FutureFevalResult<T> result, final Logger logger) throws ComparisonException {
        try {
            return result.get();
        } catch (InterruptedException e) {
            logger.log(Level.WARNING, e);
            throw new ComparisonException(e);
        } catch (MvmExecutionException e) {
            logger.log(Level.WARNING, e);
            final MvmException mvmCause = e.getMvmCause();
            if (mvmCause != null) {
                throw new ComparisonException(mvmCause);
            } else {
                throw new ComparisonException(e);
            }
        }
    }
}
