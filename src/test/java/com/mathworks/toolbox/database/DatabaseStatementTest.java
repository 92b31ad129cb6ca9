package com.mathworks.toolbox.database;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Types;

import org.junit.jupiter.api.Test;

/** Inserting several rows without a batch, against the same database as DatabaseJobsTest. */
class DatabaseStatementTest {

    @Test
    void insertWithoutBatchStoresEveryRow() {
        DatabaseConnection conn = DatabaseJobsTest.connect();
        DatabaseStatement st = conn.createStatement();
        st.executeNonSelectStatement("DROP TABLE IF EXISTS job_insert_rows");
        assertEquals(0, st.executeNonSelectStatement("CREATE TABLE job_insert_rows (id DOUBLE PRECISION, name VARCHAR(20))"),
                st.getErrorExecutingStatement());
        try {
            DatabaseStatement ins = new DatabaseStatement(conn.getDatabaseConnection(),
                    conn.prepareStatement("INSERT INTO job_insert_rows VALUES (?, ?)"));
            Object[][] rows = {{1.0, "bolt"}, {2.0, "nut"}, {3.0, "washer"}};
            assertArrayEquals(new int[] {1, 1, 1},
                    ins.insert(2, 3, new int[] {Types.DOUBLE, Types.VARCHAR}, rows, false),
                    ins.getErrorExecutingStatement());
            ins.closeStatement();
            DatabaseResultset rs = st.executeSelectStatement("SELECT name FROM job_insert_rows ORDER BY id");
            assertEquals(3, rs.readData(0));
            assertArrayEquals(new String[] {"bolt", "nut", "washer"}, rs.getStringDataList(1));
        } finally {
            st.executeNonSelectStatement("DROP TABLE job_insert_rows");
            conn.closeConnection();
        }
    }
}
