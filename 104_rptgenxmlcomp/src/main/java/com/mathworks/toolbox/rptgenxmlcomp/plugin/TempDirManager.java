package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.parameter.ComparisonParameterParentTempDir;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonTempDirManager;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;
import com.mathworks.toolbox.rptgenxmlcomp.parameters.ComparisonParameterTempDir;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Temp directories are kept in XMLComparisonTempDirManager keyed by UUID, so managers built with
 * the same UUID share one directory.
 */
public class TempDirManager {

    private final UUID fComparisonUUID;
    private final ComparisonParameterSet fComparisonParameterSet;

    /**
     * Creates an instance of a TempDirManager. The temporary directory can be deleted by
     * calling {@link #cleanUpTempDir()}.
     *
     * @param comparisonUUID the UUID of the comparison to manage the temp directories for
     * @param comparisonParameterSet the parameter set that can be used to determine
     *                                the parent temp directory or the directory to
     *                                use as a temp directory
     */
    public TempDirManager(UUID comparisonUUID, ComparisonParameterSet comparisonParameterSet) {
        fComparisonUUID = comparisonUUID;
        fComparisonParameterSet = comparisonParameterSet;
        // Runs at construction so that a directory given in the parameters is registered before
        // getTempDir could create one.
        assignExistingTempDir();
    }

    /**
     * Returns the temporary directory owned by the comparison, creating it if needed.
     *
     * @return the temporary directory owned by the comparison
     * @throws XMLComparisonException if unable to create the temporary directory
     */
    public File getTempDir() throws XMLComparisonException {
        // Created on first call and registered, so later calls with the same UUID return that same
        // directory.
        if (XMLComparisonTempDirManager.hasTempDirForComparison(fComparisonUUID)) {
            return XMLComparisonTempDirManager.getTempDirForComparison(fComparisonUUID);
        } else {
            File tempDir = createTempDir();
            XMLComparisonTempDirManager.setTempDirForComparison(fComparisonUUID, tempDir);
            return tempDir;
        }
    }

    /**
     * Deletes the temporary directory owned by the comparison.
     *
     * @throws IOException thrown when the temporary directory cannot be deleted
     */
    public void cleanUpTempDir() throws IOException {
        File tempDirForComparison = XMLComparisonTempDirManager.getTempDirForComparison(fComparisonUUID);
        // A missing or never-registered directory is not an error. Only a failed delete of an
        // existing one throws.
        if (tempDirForComparison != null && tempDirForComparison.exists() &&
                !XMLComparisonTempDirManager.deleteTempDirForComparison(fComparisonUUID)) {
            throw new IOException("Unable to delete temporary directory " + tempDirForComparison + ".");
        }
    }

    // Registers the temp dir given in the parameter set, if any, for this comparison.
    private void assignExistingTempDir() {
        if (fComparisonParameterSet == null) {
            return;
        }

        // Once registered, getTempDir finds this directory rather than creating a new one.
        if (fComparisonParameterSet.hasParameter(ComparisonParameterTempDir.getInstance())) {
            XMLComparisonTempDirManager.setTempDirForComparison(fComparisonUUID,
                    (File) fComparisonParameterSet.getValue(ComparisonParameterTempDir.getInstance()));
        }
    }

    /**
     * Creates a temporary directory or, if the value of the {@link ComparisonParameterParentTempDir}
     * is used, the method creates a temporary sub-directory within the specified parent.
     *
     * @return the newly created temporary directory or sub-directory
     * @throws XMLComparisonException thrown when the temporary directory cannot be created
     */
    public File createTempDir() throws XMLComparisonException {
        // Unlike getTempDir, this always creates a new directory and does not register it for the
        // comparison.
        try {
            File lTempParentDir = null;
            // Without a parameter set or parent parameter, the default temp location is used.
            // IOException is wrapped in XMLComparisonException.
            if (fComparisonParameterSet != null
                    && fComparisonParameterSet.hasParameter(ComparisonParameterParentTempDir.getInstance())) {
                lTempParentDir = (File) fComparisonParameterSet.getValue(ComparisonParameterParentTempDir.getInstance());
                return XMLComparisonTempDirManager.createTempDir(lTempParentDir);
            } else {
                return XMLComparisonTempDirManager.createTempDir();
            }
        } catch (IOException e) {
            throw new XMLComparisonException(e);
        }
    }
}
