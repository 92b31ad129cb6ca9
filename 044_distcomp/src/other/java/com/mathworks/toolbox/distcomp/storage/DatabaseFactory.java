package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.DatabaseInitException;

/**
 * Factory class to return Databases corresponding to the specified database name and
 * database file name.
 */
public class DatabaseFactory {
    
    /**
     * Get the database specified by databaseName.
     * 
     * @param databaseName
     *            the name of the database.
     * @param databaseFileName
     *            the fully qualified path of the database.
     * @param cacheSize
     *            the size of the cache.
     * @return the Database corresponding to the specified database name.
     * @throws DatabaseInitException
     *             if there is a problem initializing the database
     */
    public static DatabaseStorage getDatabase(final String databaseName,
        final String databaseFileName, final int cacheSize) throws DatabaseInitException {
        // The name is matched case-insensitively, so "h2" also matches. A null name does not match
        // and takes the default branch.
        if ("H2".equalsIgnoreCase(databaseName)) {
            return getH2Database(databaseFileName, cacheSize);
        } else {
            // The database name could not be found. Use the default.
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unknown database name " + databaseName
                + " found in config.");
            // The default is also H2, so every name yields an H2DatabaseStorage. The log only
            // records the unexpected config value.
            return getDefaultDatabase(databaseFileName, cacheSize);
        }
    }
    
    /**
     * Get the default database.
     * 
     * @return the default Database.
     * @throws DatabaseInitException
     *             if there is a problem with the database initialisation.
     */
    public static DatabaseStorage getDefaultDatabase(final String databaseFileName,
        final int cacheSize) throws DatabaseInitException {
        return getH2Database(databaseFileName, cacheSize);
    }
    
    /**
     * Get the H2 Database.
     * 
     * @return the H2 database.
     * @throws DatabaseInitException
     *             if there is a problem initializing the database
     */
    private static H2DatabaseStorage getH2Database(final String databaseName,
        final int cacheSize) throws DatabaseInitException {
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Using H2 database.");
        // The databaseName parameter receives the database file path, because both callers pass
        // databaseFileName.
        return new H2DatabaseStorage(databaseName, cacheSize);
    }
}
