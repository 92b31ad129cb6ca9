package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.DatabaseInitException;

/**
 * Factory for creating database storage.
 */
public class DatabaseFactory {

    /**
     * Creates the database storage of the given type, falling back to the
     * default database for unknown types.
     *
     * @param dbType the name of the database type, e.g. "H2".
     * @param tempDir string pointing to the temp directory path where the file database should be stored.
     * @param dbName string representing the unique name of the database.
     * @param inactiveTimeoutSec the inactivity timeout in seconds.
     * @throws DatabaseInitException if the database couldn't be initialized.
     */
    public static DatabaseStorage getDatabase(String dbType,
                                               String tempDir,
                                               String dbName,
                                               int inactiveTimeoutSec)
        throws DatabaseInitException {

        // Matching ignores case, so "h2" also selects H2. A null type does not match and falls
        // through to the default.
        if ("H2".equalsIgnoreCase(dbType)) {
            return getH2Database(tempDir, dbName, inactiveTimeoutSec);
        }

        // Unknown or null types are only logged, not rejected.
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unknown database name " + dbType + " found in config.");
        // The default is also H2, so every path returns an H2DatabaseStorage.
        return getDefaultDatabase(tempDir, dbName, inactiveTimeoutSec);
    }

    /**
     * Creates the default (H2) database storage.
     *
     * @param tempDir string pointing to the temp directory path where the file database should be stored.
     * @param dbName string representing the unique name of the database.
     * @param inactiveTimeoutSec the inactivity timeout in seconds.
     * @throws DatabaseInitException if the database couldn't be initialized.
     */
    public static DatabaseStorage getDefaultDatabase(String tempDir,
                                                      String dbName,
                                                      int inactiveTimeoutSec)
        throws DatabaseInitException {

        // Just delegates; the logged message therefore names H2 on this path too.
        return getH2Database(tempDir, dbName, inactiveTimeoutSec);
    }

    private static H2DatabaseStorage getH2Database(String tempDir,
                                                   String dbName,
                                                   int inactiveTimeoutSec)
        throws DatabaseInitException {

        // Logged on every creation, including the fallback path.
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Using H2 database.");
        return new H2DatabaseStorage(tempDir, dbName, inactiveTimeoutSec);
    }
}
