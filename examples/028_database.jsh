// The host's database functions (database, exec, fetch, close) against a JDBC database, played
// with the toolbox's own classes. Needs the JDBC driver on the class path; the database comes
// from DB_URL, DB_USER, DB_PASSWORD (defaults: the PostgreSQL that .ci/run starts).
import com.mathworks.toolbox.database.*;

String url = System.getenv().getOrDefault("DB_URL", "jdbc:postgresql://127.0.0.1:5432/dbtest");
String user = System.getenv().getOrDefault("DB_USER", "dbtest");
String pwd = System.getenv().getOrDefault("DB_PASSWORD", "dbtest");

// database(name, user, password, driver, url)
databaseConnect dc = new databaseConnect("", user, pwd, "org.postgresql.Driver", url);
java.util.Vector v = dc.makeDatabaseConnection();
System.out.println("connected: " + dc.validConnectionMade(v));
DatabaseConnection conn = new DatabaseConnection("", user, pwd, "org.postgresql.Driver", url, null);

// exec(conn, sql): a table with two rows, the values bound as parameters
DatabaseStatement st = conn.createStatement();
st.executeNonSelectStatement("DROP TABLE IF EXISTS example_parts");
st.executeNonSelectStatement("CREATE TABLE example_parts (id DOUBLE PRECISION, name VARCHAR(20))");
DatabasePreparedStatement ins = new DatabasePreparedStatement(conn, "INSERT INTO example_parts VALUES (?, ?)");
ins.bindParamValues(1, java.sql.Types.DOUBLE, 1.5); ins.bindParamValues(2, java.sql.Types.VARCHAR, "bolt"); ins.executeUpdate();
ins.bindParamValues(1, java.sql.Types.DOUBLE, Double.NaN); ins.bindParamValues(2, java.sql.Types.VARCHAR, "nut"); ins.executeUpdate();

// fetch(curs): typed columns and the rows holding NULL
DatabaseResultset rs = st.executeSelectStatement("SELECT id, name FROM example_parts ORDER BY name");
System.out.println("rows: " + rs.readData(0));
System.out.println("id: " + java.util.Arrays.toString(rs.getDoubleDataList(1)) + ", NULL in rows " + java.util.Arrays.toString(rs.getNullRows(0)));
System.out.println("name: " + java.util.Arrays.toString(rs.getStringDataList(2)));

// close
st.executeNonSelectStatement("DROP TABLE example_parts");
st.closeStatement();
conn.closeConnection();
/exit
