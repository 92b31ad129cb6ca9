package com.mathworks.toolbox.distcomp.mjs.storage;

import java.sql.Connection;

/**
 * Each connection from openConnectionToDatabase should be handed back through closeConnection.
 */
public interface DatabaseConnectionPool {
    /**
     * Create a connection to a database.
     *
     * @return a Connection object representing the database connection.
     */
    public Connection openConnectionToDatabase() throws StorageInitException;

    /**
     * Close a connection to a database.
     *
     * @throws StorageException if the connection cannot be closed.
     */
    public void closeConnection(Connection c) throws StorageException;
}
