package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A CachedPreparedStatement provides threadsafe access to the PreparedStatement;
 * if the default statement is available it is returned, otherwise a new
 * statement is generated. When a statement is released the default statement is
 * made available for future use; other statements are closed (destroyed).
 */
public abstract class CachedPreparedStatement {
    /**
     * The SQL text is fixed per instance; every statement prepared here uses it.
     */
    private final String fSqlString;
    /**
     * Created lazily by the first getStatement call; only this instance is ever reused, and it
     * stays null while createStatement returns null.
     */
    private PreparedStatement fStatement;
    // Whether the cached statement may be handed out by getStatement.
    private boolean fStatementAvailable = true;

    /**
     * Constructor.
     * @param sqlString the string to construct the initial statement.
     */
    protected CachedPreparedStatement(String sqlString) {
        fSqlString = sqlString;
    }

    /**
     * Get the cache prepared statement.
     * @param connection to the database.
     * @return a prepared statement, or <code>null</code> if the connection or sql string
     * has yet to be assigned.
     */
    protected synchronized PreparedStatement getStatement(Connection connection) throws SQLException {
        JobManagerMetrics.recordDatabaseAccess(getClass());
        if (fStatement == null) {
            fStatement = createStatement(connection);
        }
        // Concurrent callers get a fresh statement, which releaseStatement later closes.
        if (!fStatementAvailable || fStatement == null) {
            return createStatement(connection);
        }

        // Cleared again only when this exact instance is passed to releaseStatement.
        fStatementAvailable = false;
        return fStatement;
    }

    /**
     * Release a prepared statement. The given statement is compared with the
     * class statement returned by getStatement. If the statements are
     * the same the statement is cleared and made available.
     * @param statement to release.
     * @throws SQLException
     */
    protected synchronized void releaseStatement(PreparedStatement statement)
            throws SQLException {
        if (statement == null) {
            return;
        }
        // Identity comparison: only the cached instance is kept open; its parameters are cleared
        // so the next caller starts with no bound values.
        if (fStatement == statement) {
            fStatement.clearParameters();
            fStatementAvailable = true;
        } else {
            statement.close();
        }
    }

    /**
     * Prepares a new statement, or returns <code>null</code> if the connection or
     * sql string is missing.
     */
    private PreparedStatement createStatement(Connection connection) throws SQLException {
        PreparedStatement statement = null;
        if (connection != null && fSqlString != null) {
            statement = connection.prepareStatement(fSqlString);
        }
        return statement;
    }
}
