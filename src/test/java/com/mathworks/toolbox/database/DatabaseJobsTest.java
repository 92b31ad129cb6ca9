package com.mathworks.toolbox.database;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The database toolbox's jobs against a real database: by default the PostgreSQL that .ci/run
 * starts on loopback; DB_URL, DB_USER and DB_PASSWORD point them at another one.
 */
class DatabaseJobsTest {

    static final String DRIVER = "org.postgresql.Driver";
    static final String URL = System.getenv().getOrDefault("DB_URL", "jdbc:postgresql://127.0.0.1:5432/dbtest");
    static final String USER = System.getenv().getOrDefault("DB_USER", "dbtest");
    static final String PASSWORD = System.getenv().getOrDefault("DB_PASSWORD", "dbtest");

    static DatabaseConnection connect() {
        DatabaseConnection conn = new DatabaseConnection("", USER, PASSWORD, DRIVER, URL, null);
        assertNotNull(conn.getDatabaseConnection(), conn.getConnectionErrorMessage());
        return conn;
    }

    /** Makes table name(id, name) holding (1.5, 'bolt') and (NULL, 'nut'), the values bound as parameters. */
    static void makeTable(DatabaseConnection conn, String name) {
        DatabaseStatement st = conn.createStatement();
        st.executeNonSelectStatement("DROP TABLE IF EXISTS " + name);
        assertEquals(0, st.executeNonSelectStatement("CREATE TABLE " + name + " (id DOUBLE PRECISION, name VARCHAR(20))"),
                st.getErrorExecutingStatement());
        DatabasePreparedStatement ins = new DatabasePreparedStatement(conn, "INSERT INTO " + name + " VALUES (?, ?)");
        ins.bindParamValues(1, Types.DOUBLE, 1.5);
        ins.bindParamValues(2, Types.VARCHAR, "bolt");
        assertEquals(1, ins.executeUpdate(), ins.getErrorMessage());
        ins.bindParamValues(1, Types.DOUBLE, Double.NaN);
        ins.bindParamValues(2, Types.VARCHAR, "nut");
        assertEquals(1, ins.executeUpdate(), ins.getErrorMessage());
        ins.close();
    }

    @Test
    void connectGivesConnectionOrTheCodesMessage() {
        databaseConnect dc = new databaseConnect("", USER, PASSWORD, DRIVER, URL);
        Vector ok = dc.makeDatabaseConnection();
        assertTrue(dc.validConnectionMade(ok));
        assertTrue(new databaseConn().connIsConnection(dc.getValidConnection(ok)));

        databaseConnect wrongPassword = new databaseConnect("", USER, PASSWORD + "x", DRIVER, URL);
        Vector failed = wrongPassword.makeDatabaseConnection();
        assertFalse(wrongPassword.validConnectionMade(failed));
        assertEquals("Connection failed!", wrongPassword.getConnectionMessage(failed));

        databaseConnect wrongUrl = new databaseConnect("", USER, PASSWORD, DRIVER, "jdbc:nosuch://127.0.0.1/x");
        failed = wrongUrl.makeDatabaseConnection();
        assertNull(wrongUrl.getValidConnection(failed));
        assertEquals("Connection failed!", wrongUrl.getConnectionMessage(failed));
    }

    @Test
    void connConnectOpensAConnectionWithoutTheBridgeDriver() throws Exception {
        Connection conn = new databaseConn().connConnect(URL, USER, PASSWORD);
        assertNotNull(conn);
        conn.close();
    }

    @Test
    void fetchGivesAnArrayColumnAsText() throws Exception {
        DatabaseConnection conn = connect();
        Connection jdbc = conn.getDatabaseConnection();
        PreparedStatement ps = jdbc.prepareStatement("SELECT ? AS sizes");
        ps.setArray(1, jdbc.createArrayOf("int4", new Object[]{1, 2}));
        ResultSet rs = ps.executeQuery();
        fetchTheData fetch = new fetchTheData(jdbc, rs, "SELECT ? AS sizes");
        assertEquals(new Vector<Object>(List.of("{1,2}")), fetch.dataFetch(rs.getMetaData(), "null", "NaN"));
        ps.close();
        conn.closeConnection();
    }

    @Test
    void runSqlCreatesInsertsAndSelects() {
        DatabaseConnection conn = connect();
        makeTable(conn, "job_run_sql");
        DatabaseStatement st = conn.createStatement();
        DatabaseResultset rs = st.executeSelectStatement("SELECT name FROM job_run_sql ORDER BY name");
        assertEquals(2, rs.readData(0));
        assertArrayEquals(new String[]{"bolt", "nut"}, rs.getStringDataList(1));
        st.executeNonSelectStatement("DROP TABLE job_run_sql");
        conn.closeConnection();
    }

    @Test
    void fetchGivesTypedColumnsAndNullRows() {
        DatabaseConnection conn = connect();
        makeTable(conn, "job_fetch");
        DatabaseStatement st = conn.createStatement();
        DatabaseResultset rs = st.executeSelectStatement("SELECT id, name FROM job_fetch ORDER BY name");
        assertEquals(2, rs.readData(0));
        assertArrayEquals(new double[]{1.5, Double.NaN}, rs.getDoubleDataList(1));
        assertArrayEquals(new double[]{2}, rs.getNullRows(0));
        assertArrayEquals(new String[]{"bolt", "nut"}, rs.getStringDataList(2));
        assertArrayEquals(new double[0], rs.getNullRows(1));
        st.executeNonSelectStatement("DROP TABLE job_fetch");
        conn.closeConnection();
    }

    @Test
    void metadataNamesProductCatalogTableAndColumns() throws Exception {
        DatabaseConnection conn = connect();
        makeTable(conn, "job_metadata");
        DatabaseMetaData md = new databaseConn().connMetaData(conn.getDatabaseConnection());
        databaseDMD dmd = new databaseDMD();
        assertEquals("PostgreSQL", dmd.dmdDatabaseProductName(md));
        String catalog = conn.getCatalog();
        assertTrue(dmd.dmdCatalogs(md).contains("'" + catalog + "',"));
        assertTrue(dmd.dmdTables(md, catalog).contains("'job_metadata',"));
        String inSchema = dmd.dmdTables(md, catalog, "public");
        assertTrue(inSchema.contains("'job_metadata',") && !inSchema.contains("'pg_catalog',"), inSchema);
        String columns = dmd.dmdColumns(md, catalog, "public");
        assertTrue(columns.contains("'job_metadata','id','8','float8',"), columns);
        assertTrue(columns.contains("'job_metadata','name','12','varchar',"), columns);
        conn.createStatement().executeNonSelectStatement("DROP TABLE job_metadata");
        conn.closeConnection();
    }

    @Test
    void preferencesSetInThePanelAreReadBack() {
        PrefsDBPanel prefs = new PrefsDBPanel();
        prefs.setNullNumberRead("0");
        prefs.setNullStringWrite("none");
        prefs.setDataReturnFormat("numeric");
        PrefsDBPanel.createPrefsPanel();
        assertTrue(PrefsDBPanel.validatePrefsPanel());
        assertEquals("0", PrefsDBPanel.NullNumberRead());
        assertEquals("null", PrefsDBPanel.NullStringRead());
        assertEquals("none", PrefsDBPanel.NullStringWrite());
        assertEquals("numeric", PrefsDBPanel.DataReturnFormat());
    }
}
