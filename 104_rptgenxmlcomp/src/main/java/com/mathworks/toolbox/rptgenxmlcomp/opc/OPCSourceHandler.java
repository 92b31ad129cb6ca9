package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.commons.lang.Validate;

/**
 * Serves as a storage for the various parts of a {@code ComparisonSource}.
 */
public class OPCSourceHandler {
    private final ComparisonSource fLeftSource;
    private final ComparisonSource fRightSource;
    private final File fLeftFile;
    private final File fRightFile;

    /**
     * Both sources must be non-null. Validate.notNull throws IllegalArgumentException otherwise.
     */
    public static OPCSourceHandler validateAndCreate(final ComparisonSource leftSource, final ComparisonSource rightSource) {
        Validate.notNull(leftSource);
        Validate.notNull(rightSource);

        return new OPCSourceHandler(leftSource, rightSource);

    }

    private OPCSourceHandler(final ComparisonSource leftSource, final ComparisonSource rightSource) {
        fLeftSource = leftSource;
        fRightSource = rightSource;

        // Files are resolved eagerly here. A missing file is rethrown as IllegalArgumentException,
        // so a caller of validateAndCreate sees one exception type for bad input.
        try {
            fLeftFile = FileUtils.convertComparisonSourceToFile(fLeftSource);
            fRightFile = FileUtils.convertComparisonSourceToFile(fRightSource);
        } catch (final FileNotFoundException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /**
     * @return the {@code ComparisonSource} from which the {@code File} came.
     */
    public ComparisonSource getLeftSource() {
        return fLeftSource;
    }

    /**
     * @return the {@code ComparisonSource} from which the {@code File} came.
     */
    public ComparisonSource getRightSource() {
        return fRightSource;
    }

    /**
     * @return the left file.
     */
    public File getLeftFile() {
        return fLeftFile;
    }

    /**
     * @return the right file.
     */
    public File getRightFile() {
        return fRightFile;
    }

    /**
     * @return a string representation for this OPC handler.
     */
    @Override
    public String toString() {
        // Uses absolute paths, for example "/a/x.docx vs. /b/x.docx".
        return fLeftFile.getAbsolutePath() + " vs. " + fRightFile.getAbsolutePath();
    }
}
