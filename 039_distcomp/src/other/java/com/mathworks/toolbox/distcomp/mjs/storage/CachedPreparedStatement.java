package com.mathworks.toolbox.distcomp.mjs.storage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Wrapper class to help simplify managing a PreparedStatement that is frequently
 * used. Access is synchronized so that the cached statement is handed out to only
 * one caller at a time. When calling CachedPreparedStatement.getStatement(), the statement
 * is ready to be used. @see {@link #releaseStatement(java.sql.PreparedStatement)}
 */
public abstract class CachedPreparedStatement {

    /** Contents of the SQL prepared statement to be used */
    private String fSqlString;

    /**
     * This is the single reusable statement. At most one caller holds it at a time, tracked by
     * fStatementAvailable.
     */
    private PreparedStatement fStatement;

    /** Used to ensure that even in the case a statement is not returned to this object,
     * another reference is not going to get returned to be used. */
    private boolean fStatementAvailable = true;

    /**
     * A null sqlString makes every statement request return null.
     */
    protected CachedPreparedStatement(String sqlString) {
        fSqlString = sqlString;
    }

    /**
     * Creates the cached statement from the sqlString at the first invocation and
     * returns it while it is available.
     * Returns a new statement from the given connection if the cached statement
     * is currently in use.
     * @param connection used to create a statement.
     * @throws SQLException
     */
    protected synchronized PreparedStatement getStatement(Connection connection) throws SQLException {
        // Created lazily on first use. It stays null if the connection or SQL string is null.
        if (fStatement == null)
            fStatement = createStatement(connection);

        // When the cached statement is busy or could not be created, a fresh statement is
        // returned. That may be null, and the caller must release it so it gets closed.
        if (!fStatementAvailable || fStatement == null) {
            return createStatement(connection);
        } else {
            // Marks the cached statement as taken until releaseStatement returns it.
            fStatementAvailable = false;
            return fStatement;
        }
    }

    /**
     * Clears the parameters from the cached statement so that it is ready for reuse;
     * any other statement is closed.
     * @param statement
     */
    protected synchronized void releaseStatement(PreparedStatement statement) throws SQLException {
        if (statement == null)
            return;
        // Compared by identity. Only the cached instance is kept for reuse, and any statement
        // created while it was busy is closed.
        if (fStatement == statement) {
            // Clear for reuse
            fStatement.clearParameters();
            // Set only after clearParameters succeeds. If clearing throws, the cached statement
            // stays unavailable.
            fStatementAvailable = true;
        } else {
            statement.close();
        }
    }

    /**
     * Creates a statement from the given sqlString, if the connection is not null
     * and the object contains an actual string
     * @param connection
     * @throws SQLException
     */
    private PreparedStatement createStatement(Connection connection) throws SQLException {
        PreparedStatement statement = null;
        if (connection != null && fSqlString != null)
            statement = connection.prepareStatement(fSqlString);
        return statement;
    }
}
