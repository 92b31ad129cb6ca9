package com.mathworks.toolbox.distcomp.mjs.storage;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;

/** The statement cache the job manager's database tables share. */
class CachedPreparedStatementTest {

    @Test
    void theNullStatementHandedOutWithoutAConnectionCanBeReleased() throws Exception {
        final CachedPreparedStatement cached = new CachedPreparedStatement("SELECT 1") { };
        final PreparedStatement statement = cached.getStatement(null);
        assertNull(statement);

        cached.releaseStatement(statement);
    }
}
