package com.mathworks.toolbox.database.gui;

import com.mathworks.toolbox.database.DatabaseConnection;
import com.mathworks.toolbox.database.databasePrefs;

import java.util.Properties;

/**
 * CodeGenerator class generates code based on the DatabaseBrowser's
 * connection and edits.
 *
 */
public class CodeGenerator {

    // DatabaseConnection object. This is used to get the connection settings.
    private DatabaseConnection dbConn;

    // Text describing the select query
    private String selectQuery;

    // Data return format
    private String dataReturnFormat;

    // Name of the variable to fill in generated code
    private String variableName;

    // Stores generated code
    private StringBuilder generatedCode;

    /**
     * Constructor
     * @param dbConn - connection object
     * @param selectQuery - Text in the SELECT QUERY section
     * @param strDataReturnFormat - Data return format
     * @param strVariableName - Output variable name
     *
     */
    CodeGenerator(DatabaseConnection dbConn, String selectQuery, String strDataReturnFormat, String strVariableName) {
        this.dbConn = dbConn;
        this.selectQuery = selectQuery;
        this.dataReturnFormat = strDataReturnFormat;
        this.variableName = strVariableName;
        // The builder is never cleared, so calling a generate method again returns the earlier
        // output followed by the new text.
        generatedCode = new StringBuilder();
    }

    /**
     * generateComments will be used to update the comments stored in
     * generatedCode.
     *
     */
    public void generateComments(String comments) {
        // Each comment becomes one line starting with % and ending in a newline; any newline
        // inside the comment text starts a line without the %.
        generatedCode.append("%" + comments + '\n');
    }

    /**
     * generateDatabaseStmt will be used to generate the database function that connects
     * to the database
     */
    public void generateDatabaseStmt() {

        // The ODBC comment is used only when there are no connection properties and no JDBC driver
        // name; a null driver and an empty driver are treated the same.
        if (dbConn.getConnProps().isEmpty() && (dbConn.getJdbcDriver() == null || dbConn.getJdbcDriver().isEmpty())) {
            generateComments(DatabaseToolUtils.getResourceString("ODBCDriver_comment"));
        } else {
            generateComments(DatabaseToolUtils.getResourceString("JDBCDriver_comment"));
        }

        generatedCode.append("conn = database('");

        // Non-empty connection properties take precedence, and the database name, driver and URL
        // fields are then ignored.
        if (!dbConn.getConnProps().isEmpty()) {

            Properties props = dbConn.getConnProps();

            // Data Source Name i.e. database name
            generatedCode.append(props.get("Database"));
            generatedCode.append("', '");

            // User Name
            generatedCode.append(dbConn.getUserName());
            generatedCode.append("', '");

            // Database Password is left blank
            generatedCode.append("', ");

            // Vendor is always written in this branch. The optional settings after it are appended
            // as extra name/value pairs in a fixed order.
            generatedCode.append("'Vendor', '" + props.get("Vendor") + "'");

            // Only append if property is not null
            if (props.get("Server") != null && props.get("Server").toString().length() > 0) {
                generatedCode.append(", 'Server', '" + props.get("Server") + "'");
            }

            // PortNumber is written without quotes so the generated code passes a number, for
            // example ", 'PortNumber', 5432".
            if (props.get("PortNumber") != null && props.get("PortNumber").toString().length() > 0) {
                generatedCode.append(", 'PortNumber', " + props.get("PortNumber"));
            }

            // AuthType and DriverType are appended whenever present, even when empty, unlike
            // Server and PortNumber.
            if (props.get("AuthType") != null) {
                generatedCode.append(", 'AuthType', '" + props.get("AuthType") + "'");
            }

            if (props.get("DriverType") != null) {
                generatedCode.append(", 'DriverType', '" + props.get("DriverType") + "'");
            }
        } else {

            generatedCode.append(dbConn.getDatabaseName() + "', '");
            // The password argument is always an empty string literal.
            generatedCode.append(dbConn.getUserName() + "', ''");
            // The driver and URL are emitted as a pair, and only when a driver name is set.
            if (dbConn.getJdbcDriver() != null && dbConn.getJdbcDriver().length() > 0) {
                generatedCode.append(", '" + dbConn.getJdbcDriver() + "', '");
                generatedCode.append(dbConn.getDatabaseUrl() + "'");
            }
        }

        // No newline is added here; callers supply their own line breaks.
        generatedCode.append(");");
    }

    /**
     * generateScript will generate the script portion of the code that will be generated.
     * @returns a string with the generated code
     */
    public String generateScript() {

        // Add command to set database preferences

        generateComments(DatabaseToolUtils.getResourceString("setdbprefs_comment"));

        // Get all properties
        databasePrefs dbPref = new databasePrefs();

        // Data Return Format, NullNumberRead and NullStringRead
        generatedCode.append("setdbprefs('DataReturnFormat', '" + dataReturnFormat + "');\n");
        generatedCode.append("setdbprefs('NullNumberRead', '" + dbPref.getNullNumberRead() + "');\n");
        generatedCode.append("setdbprefs('NullStringRead', '" + dbPref.getNullStringRead() + "');\n");
        generatedCode.append("\n\n");

        // Generate Connection Code
        generateComments(DatabaseToolUtils.getResourceString("connection_comment"));

        generateDatabaseStmt();
        generatedCode.append("\n\n");


        generateComments(DatabaseToolUtils.getResourceString("read_comment"));

        generatedCode.append("curs = exec(conn, ['");

        //  Double ' in the sql string as to escape is within the string
        selectQuery = selectQuery.replaceAll("'", "''");
        //  Turn CR into '...' LF '
        selectQuery = selectQuery.replaceAll("\n", "'...\n' ");

        generatedCode.append(selectQuery);
        generatedCode.append("']);\n\n");

        // Fetch query results into cursor
        generatedCode.append("curs = fetch(curs);\n");

        // Close cursor
        generatedCode.append("close(curs);\n\n");


        generateComments(DatabaseToolUtils.getResourceString("assignOutput_comment"));
        generatedCode.append(variableName + " = curs.Data;\n\n");

        // Close database connection
        generateComments(DatabaseToolUtils.getResourceString("close_comment"));
        generatedCode.append("close(conn);\n\n");

        // Clear variables: curs and conn
        generateComments(DatabaseToolUtils.getResourceString("clear_comment"));
        // The last line has no trailing newline.
        generatedCode.append("clear curs conn");

        return generatedCode.toString();
    }

    /**
     * generateFunction will generate the function portion of the code that will be generated.
     * @returns a string with the generated code
     */
    public String generateFunction() {

        // Only the connection statement is produced here, with no preferences, query or cleanup.
        generateDatabaseStmt();

        return generatedCode.toString();
    }
}
