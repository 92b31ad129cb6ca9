/*
 * Wraps calls on a JDBC DatabaseMetaData object so that each driver query hands back a plain
 * value, with any Exception turned into a fallback: false for boolean queries, -1 for int queries,
 * null for single-string queries and an empty string for listings. Listing methods fetch a
 * ResultSet and pass it to dmdParseResultSet. That method turns the leading columns of every row
 * into quoted, comma-terminated text, one line per row, and the caller then closes the set.
 * dmdSchemas instead builds a single-line list itself. Each method writes its answer into shared
 * instance fields before returning it, so those fields hold only what the latest call left there.
 */
package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

/**
 * Holds no connection of its own; every method takes the DatabaseMetaData to query as its first
 * argument, so one instance can serve several connections in turn.
 */
public class databaseDMD implements AutoConvertStringToMatlabChar {

    /**
     * Last answer of a boolean query; set to false when the driver call throws.
     */
    boolean  boolResult;
    /**
     * Last answer of an int query, or -1 after a call that threw.
     */
    int      intResult;
    /**
     * Last answer of a single-string query, or null after a call that threw.
     */
    String   stringResult;
    /**
     * Last ResultSet fetched by a listing method; after a normal return it refers to a set that
     * has already been closed.
     */
    ResultSet resultSet;
    /**
     * Row flag used only by dmdSchemas while it walks its result set; dmdParseResultSet keeps a
     * local of the same name instead.
     */
    boolean  hasRow;

    /**
     * Returns false both when the driver answers false and when the call throws, including when db
     * is null; every boolean query below follows the same rule.
     */
    public boolean dmdAllProceduresAreCallable(DatabaseMetaData db){
        try{
            boolResult = db.allProceduresAreCallable();
        }catch (Exception e){
            boolResult = false;
        }
        return boolResult;
    }

    public boolean dmdAllTablesAreSelectable(DatabaseMetaData db){
        try{
            boolResult = db.allTablesAreSelectable();
        }catch (Exception e){
            boolResult = false;
        }
        return boolResult;
    }

    public boolean dmdDataDefinitionCausesTransactionCommit(DatabaseMetaData db){
        try{
            boolResult = db.dataDefinitionCausesTransactionCommit();
        }catch (Exception e){
            boolResult = false;
        }
        return boolResult;
    }

    public boolean dmdDataDefinitionIgnoredInTransactions(DatabaseMetaData db){
        try{
            boolResult = db.dataDefinitionIgnoredInTransactions();
        }catch (Exception e){
            boolResult = false;
        }
        return boolResult;
    }

    public boolean dmdDoesMaxRowSizeIncludeBlobs(DatabaseMetaData db){
        try{
            boolResult = db.doesMaxRowSizeIncludeBlobs();
        }catch (Exception e){
            boolResult = false;
        }
        return boolResult;
    }

    /**
     * Passes true for the nullable argument, so columns that may hold NULL are included, and
     * passes the scope value through unchanged. A limit of 9 makes the text hold columns 1 to 8 of
     * each row.
     */
    public String dmdBestRowIdentifier(DatabaseMetaData db,
                                       String catalog, String schema, String table,
                                       int scope) {
        // Starts empty so that any failure, a null db included, returns an empty string rather
        // than null.
        String result = "";
        try{
            resultSet = db.getBestRowIdentifier(catalog, schema, table,
                                                scope, true);
            result = dmdParseResultSet(resultSet, 9);
            // Closing must come after parsing because dmdParseResultSet reads rows from the open
            // set; when an exception jumps to the catch, this close is not reached.
            resultSet.close();
        }catch (Exception e){;

        }
        return result;
    }

    /**
     * getCatalogs yields one column per row, so a limit of 2 gives one quoted name per line: rows
     * A and B become 'A',\n'B',\n.
     */
    public String dmdCatalogs(DatabaseMetaData db) {
        String result = "";
        try{
            resultSet = db.getCatalogs();
            result = dmdParseResultSet(resultSet, 2);
            resultSet.close();
        }catch (Exception e){;

        }
        return result;
    }

    /**
     * Returns null when the call throws; every method here that reads a single string uses the
     * same null fallback.
     */
    public String dmdCatalogSeparator(DatabaseMetaData db){
        try{
            stringResult = db.getCatalogSeparator();
        }catch (Exception e){
            stringResult = null;
        }
        return stringResult;
    }

    public String dmdCatalogTerm(DatabaseMetaData db) {
        try{
            stringResult = db.getCatalogTerm();
        }catch (Exception e){
            stringResult = null;
        }
        return stringResult;
    }

    /**
     * Passes null for the table and column patterns; the limit of 15 keeps columns 1 to 14 of each
     * row.
     */
    public String dmdColumns(DatabaseMetaData db,
                             String catalog, String schema){
        String result = "";
        try{
            resultSet = db.getColumns(catalog, schema, null, null);
            result = dmdParseResultSet(resultSet, 15);
            resultSet.close();
        }catch (Exception e){;

        }
        return result;
    }

    /**
     * Takes an exact table name but a column pattern; the limit of 9 keeps columns 1 to 8 of each
     * row.
     */
    public String dmdColumnPrivileges(DatabaseMetaData db,
                                      String catalog, String schema,
                                      String table, String columnPattern) {
        String result = "";
        try{
            resultSet = db.getColumnPrivileges(catalog, schema, table,
                                               columnPattern);
            result = dmdParseResultSet(resultSet, 9);
            resultSet.close();
        }catch (Exception e){;

        }
        return result;
    }


    /**
     * The parent and foreign sides go to the driver in the same order as the parameters; a limit
     * of 14 keeps columns 1 to 13 of each row.
     */
    public String dmdCrossReference(DatabaseMetaData db,
                                    String parentCatalog, String parentSchema,
                                    String parentTable, String foreignCatalog,
                                    String foreignSchema, String foreignTable){
        String result = "";
        try{
            resultSet = db.getCrossReference(parentCatalog, parentSchema,
                                             parentTable, foreignCatalog,
                                             foreignSchema, foreignTable);
            result = dmdParseResultSet(resultSet, 14);
            resultSet.close();
        }catch (Exception e){;

        }
        return result;
    }


    public String dmdDatabaseProductName(DatabaseMetaData db) {
        try{
            stringResult = db.getDatabaseProductName();
        }catch (Exception e){
            stringResult = null;
        }
        return stringResult;
    }

    public String dmdDatabaseProductVersion(DatabaseMetaData db) {
        try{
            stringResult = db.getDatabaseProductVersion();
        }catch (Exception e){
            stringResult = null;
        }
        return stringResult;
    }

    /**
     * Returns -1 when the call throws, which is not one of the Connection isolation constants;
     * every int query in this class uses the same -1 fallback.
     */
    public int dmdDefaultTransactionIsolation(DatabaseMetaData db) {
        try{
            intResult = db.getDefaultTransactionIsolation();
        }catch (Exception e){
            intResult = -1;
        }
        return intResult;
    }

    public int dmdDriverMajorVersion(DatabaseMetaData db){
        try{
            intResult = db.getDriverMajorVersion();
        }catch (Exception e){
            intResult = -1;
        }
        return intResult;
    }

    public int dmdDriverMinorVersion(DatabaseMetaData db){
        try{
            intResult = db.getDriverMinorVersion();
        }catch (Exception e){
            intResult = -1;
        }
        return intResult;
    }

    public String dmdDriverName(DatabaseMetaData db){
        try{
            stringResult = db.getDriverName();
        }catch (Exception e){
            stringResult = null;
        }
        return stringResult;
    }

    public String dmdDriverVersion(DatabaseMetaData db){
        try{
            stringResult = db.getDriverVersion();
        }catch (Exception e){
            stringResult = null;
        }
        return stringResult;
    }

    /**
     * A limit of 14 keeps columns 1 to 13 of each exported-key row; dmdImportedKeys and
     * dmdCrossReference use the same limit.
     */
    public String dmdExportedKeys(DatabaseMetaData db,
                                  String catalog, String schema, String table) {
        String result = "";
        try{
            resultSet = db.getExportedKeys(catalog, schema, table);
            result = dmdParseResultSet(resultSet, 14);
            resultSet.close();
        }catch (Exception e){;

        }
        return result;
    }

    public String dmdExtraNameCharacters(DatabaseMetaData db){
        try{
            stringResult = db.getExtraNameCharacters();
        }catch(Exception e){
            stringResult = null;
        }
        return stringResult;
    }

    public String dmdIdentifierQuoteString(DatabaseMetaData db){
        try{
            stringResult = db.getIdentifierQuoteString();
        }catch (Exception e){
            stringResult = null;
        }
        return stringResult;
    }

    public String dmdImportedKeys(DatabaseMetaData db,
                                  String catalog, String schema,
                                  String table){
        String result = "";
        try{
            resultSet = db.getImportedKeys(catalog, schema, table);
            result = dmdParseResultSet(resultSet, 14);
            resultSet.close();
        }catch (Exception e){;

        }
        return result;
    }

    /**
     * The unique and approximate flags go to the driver unchanged; a limit of 14 keeps columns 1
     * to 13 of each index row.
     */
    public String dmdIndexInfo(DatabaseMetaData db, String catalog,
                               String schema, String table, boolean unique,
                               boolean approximate){
        String result = "";
        try{
            resultSet = db.getIndexInfo(catalog, schema, table, unique,
                                        approximate);
            result = dmdParseResultSet(resultSet, 14);
            resultSet.close();
        }catch (Exception e){;

        }
        return result;
    }

    public int dmdMaxBinaryLiteralLength(DatabaseMetaData db){
        try{
            intResult = db.getMaxBinaryLiteralLength();
        }catch (Exception e){
            intResult = -1;
        }
        return intResult;
    }

    public int dmdMaxCatalogNameLength(DatabaseMetaData db){
        try{
            intResult = db.getMaxCatalogNameLength();
        }catch (Exception e){
            intResult = -1;
        }
        return intResult;
    }

    public int dmdMaxCharLiteralLength(DatabaseMetaData db){
        try{
            intResult = db.getMaxCharLiteralLength();
        }catch (Exception e){
            intResult = -1;
        }
        return intResult;
    }

    public int dmdMaxColumnNameLength(DatabaseMetaData db){
        try{
            intResult = db.getMaxColumnNameLength();
        }catch (Exception e){
            intResult = -1;
        }
        return intResult;
    }

    public int dmdMaxColumnsInGroupBy(DatabaseMetaData db){
        try{
            intResult = db.getMaxColumnsInGroupBy();
        }catch (Exception e){
            intResult = -1;
        }
        return intResult;
    }

    public int dmdMaxColumnsInIndex(DatabaseMetaData db){
        try{
            intResult = db.getMaxColumnsInIndex();
        }catch (Exception e){
            intResult = -1;
        }
        return intResult;
    }

    public int dmdMaxColumnsInOrderBy(DatabaseMetaData db){
        try{
            intResult = db.getMaxColumnsInOrderBy();
        }catch (Exception e){
            intResult = -1;
        }
        return intResult;
    }

    public int dmdMaxColumnsInSelect(DatabaseMetaData db){
        try{
            intResult = db.getMaxColumnsInSelect();
        }catch (Exception e){
            intResult = -1;
        }
        return intResult;
    }

    public int dmdMaxColumnsInTable(DatabaseMetaData db){
        try{
            intResult = db.getMaxColumnsInTable();
        }catch (Exception e){
            intResult = -1;
        }
        return intResult;
    }

    /**
     * A driver answer of 0, which JDBC uses for no known limit, is passed through as is, apart
     * from the -1 used for a call that threw.
     */
    public int dmdMaxConnections(DatabaseMetaData db){
        try{
            intResult = db.getMaxConnections();
        }catch(Exception e){
            intResult = -1;
        }
        return intResult;
    }

    public int dmdMaxCursorNameLength(DatabaseMetaData db){
        try{
            intResult = db.getMaxCursorNameLength();
        }catch(Exception e){
            intResult = -1;
        }
        return intResult;
    }

    public int dmdMaxIndexLength(DatabaseMetaData db){
        try{
            intResult = db.getMaxIndexLength();
        }catch (Exception e){
            intResult = -1;
        }
        return intResult;
    }

    public int dmdMaxProcedureNameLength(DatabaseMetaData db){
        try{
            intResult = db.getMaxProcedureNameLength();
        }catch(Exception e){
            intResult = -1;
        }
        return intResult;
    }

    public int dmdMaxRowSize(DatabaseMetaData db){
        try{
            intResult = db.getMaxRowSize();
        }catch (Exception e){
            intResult = -1;
        }
        return intResult;
    }

    public int dmdMaxSchemaNameLength(DatabaseMetaData db){
        try{
            intResult = db.getMaxSchemaNameLength();
        }catch (Exception e){
            intResult = -1;
        }
        return intResult;
    }

    public int dmdMaxStatementLength(DatabaseMetaData db){
        try{
            intResult = db.getMaxStatementLength();
        }catch (Exception e){
            intResult = -1;
        }
        return intResult;
    }

    public int dmdMaxStatements(DatabaseMetaData db){
        try{
            intResult = db.getMaxStatements();
        }catch (Exception e){
            intResult = -1;
        }
        return intResult;
    }

    public int dmdMaxTableNameLength(DatabaseMetaData db){
        try{
            intResult = db.getMaxTableNameLength();
        }catch (Exception e){
            intResult = -1;
        }
        return intResult;
    }

    public int dmdMaxTablesInSelect(DatabaseMetaData db){
        try{
            intResult = db.getMaxTablesInSelect();
        }catch (Exception e){
            intResult = -1;
        }
        return intResult;
    }

    public int dmdMaxUserNameLength(DatabaseMetaData db){
        try{
            intResult = db.getMaxUserNameLength();
        }catch (Exception e){
            intResult = -1;
        }
        return intResult;
    }

    public String dmdNumericFunctions(DatabaseMetaData db){
        try{
            stringResult = db.getNumericFunctions();
        }catch (Exception e){
            stringResult = null;
        }
        return stringResult;
    }

    /**
     * A limit of 7 keeps columns 1 to 6 of each primary-key row.
     */
    public String dmdPrimaryKeys(DatabaseMetaData db, String catalog, String schema,
                                 String table){
        String result = "";
        try{
            resultSet = db.getPrimaryKeys(catalog, schema, table);
            result = dmdParseResultSet(resultSet, 7);
            resultSet.close();
        }catch (Exception e){;

        }
        return result;

    }

    /**
     * procedurePattern goes into the second argument, which is the schema pattern of
     * getProcedures, and the procedure-name pattern is null; a limit of 9 keeps columns 1 to 8.
     */
    public String dmdProcedures(DatabaseMetaData db, String catalog,
                                String procedurePattern){
        // Left unassigned here because both the normal path and the catch assign it, so a failure
        // still yields an empty string.
        String result;
        try{
            resultSet = db.getProcedures(catalog, procedurePattern, null);
            result = dmdParseResultSet(resultSet, 9);
            resultSet.close();
        }catch (Exception e){
            result = "";
        }
        return result;

    }

    /**
     * As in dmdProcedures, procedurePattern fills the schema-pattern argument, with null
     * procedure-name and column patterns; a limit of 14 keeps columns 1 to 13.
     */
    public String dmdProcedureColumns(DatabaseMetaData db, String catalog,
                                      String procedurePattern){
        String result;
        try{
            resultSet = db.getProcedureColumns(catalog, procedurePattern,
                                               null, null);
            result = dmdParseResultSet(resultSet, 14);
            resultSet.close();
        }catch (Exception e){
            result = "";
        }
        return result;

    }

    public String dmdProcedureTerm(DatabaseMetaData db){
        try{
            stringResult = db.getProcedureTerm();
        }catch (Exception e){
            stringResult = null;
        }
        return stringResult;
    }

    /**
     * Builds one line rather than one line per row: column 1 of each row is quoted and followed by
     * a comma, so schemas S1 and S2 give 'S1','S2', and no schemas give an empty string.
     */
    public String dmdSchemas(DatabaseMetaData db){
        String result = "", newValue;
        try{
            resultSet = db.getSchemas();
            // The hasRow field carries the answer of next(), so the loop ends once the cursor
            // moves past the last row.
            hasRow = resultSet.next();
            while (hasRow){
                // A NULL schema value shows up as 'null', since StringBuffer appends the text null
                // for a null String.
                newValue = new StringBuffer("'").append(resultSet.getString(1)).
                    append("'").toString();
                result = new StringBuffer(result).append(newValue).
                    append(",").toString();
                hasRow = resultSet.next();
            }
            resultSet.close();
        }catch (Exception e){;
            // On failure the text built so far is kept, and the set is closed when the field is
            // not null; an exception from that close is ignored.
            try{
                if (resultSet != null) resultSet.close();
            }catch (Exception ignored){
            }

        }
        return result;
    }

    public String dmdSchemaTerm(DatabaseMetaData db){
        try{
            stringResult = db.getSchemaTerm();
        }catch (Exception e){
            stringResult = null;
        }
        return stringResult;
    }

    public String dmdSearchStringEscape(DatabaseMetaData db){
        try{
            stringResult = db.getSearchStringEscape();
        }catch (Exception e){
            stringResult = null;
        }
        return stringResult;
    }

    public String dmdSQLKeywords(DatabaseMetaData db){
        try{
            stringResult = db.getSQLKeywords();
        }catch(Exception e){
            stringResult = null;
        }
        return stringResult;
    }

    public String dmdStringFunctions(DatabaseMetaData db){
        try{
            stringResult = db.getStringFunctions();
        }catch(Exception e){
            stringResult = null;
        }
        return stringResult;
    }

    public String dmdSystemFunctions(DatabaseMetaData db){
        try{
            stringResult = db.getSystemFunctions();
        }catch (Exception e){
            stringResult = null;
        }
        return stringResult;
    }

    // The schema pattern limits the list to the tables of that schema.
    public String dmdTables(DatabaseMetaData db, String catalog,
                            String schemaPattern){
        String result = "", column = null;
        try{
            // Passes null for the table-name pattern and the types array, so no table-type filter
            // applies; a limit of 6 keeps columns 1 to 5 of each row.
            resultSet = db.getTables(catalog, schemaPattern, null, null);
            result = dmdParseResultSet(resultSet, 6);
            resultSet.close();
        }catch (Exception e){;

        }
        return result;
    }

    /**
     * Gives the same listing as the three-argument overload called with a null schema pattern.
     */
    public String dmdTables(DatabaseMetaData db, String catalog){
        String result = "";
        try{
            resultSet = db.getTables(catalog, null, null, null);
            result = dmdParseResultSet(resultSet, 6);
            resultSet.close();
        }catch (Exception e){;

        }
        return result;
    }

    public String dmdTablePrivileges(DatabaseMetaData db, String catalog,
                                     String schemaPattern){
        String result = "";
        try{
            // Passes a null table-name pattern; a limit of 8 keeps columns 1 to 7 of each
            // privilege row.
            resultSet = db.getTablePrivileges(catalog, schemaPattern, null);
            result = dmdParseResultSet(resultSet, 8);
            resultSet.close();
        }catch (Exception e){;

        }
        return result;
    }

    /**
     * A limit of 2 keeps only column 1, giving one quoted table type per line.
     */
    public String dmdTableTypes(DatabaseMetaData db){
        String result = "";
        try{
            resultSet = db.getTableTypes();
            result = dmdParseResultSet(resultSet, 2);
            resultSet.close();
        }catch (Exception e){;

        }
        return result;
    }

    public String dmdTimeDateFunctions(DatabaseMetaData db){
        try{
            stringResult = db.getTimeDateFunctions();
        }catch(Exception e){
            stringResult = null;
        }
        return stringResult;
    }

    /**
     * A limit of 2 keeps only column 1 of each type-info row, so the text holds the type names
     * alone, one per line.
     */
    public String dmdTypeInfo(DatabaseMetaData db){
        String result = "";
        try{
            resultSet = db.getTypeInfo();
            result = dmdParseResultSet(resultSet, 2);
            resultSet.close();
        }catch (Exception e){;

        }
        return result;
    }

    public String dmdURL(DatabaseMetaData db){
        try{
            stringResult = db.getURL();
        }catch(Exception e){
            stringResult = null;
        }
        return stringResult;
    }

    public String dmdUserName(DatabaseMetaData db){
        try{
            stringResult = db.getUserName();
        }catch(Exception e){
            stringResult = null;
        }
        return stringResult;
    }

    public boolean dmdIsCatalogAtStart(DatabaseMetaData db){
        try{
            boolResult = db.isCatalogAtStart();
        }catch(Exception e){
            boolResult = false;
        }
        return boolResult;
    }

    public boolean dmdIsReadOnly(DatabaseMetaData db){
        try{
            boolResult = db.isReadOnly();
        }catch(Exception e){
            boolResult = false;
        }
        return boolResult;
    }

    public boolean dmdNullPlusNonNullIsNull(DatabaseMetaData db){
        try{
            boolResult = db.nullPlusNonNullIsNull();
        }catch(Exception e){
            boolResult = false;
        }
        return boolResult;
    }

    public boolean dmdNullsAreSortedAtEnd(DatabaseMetaData db){
        try{
            boolResult = db.nullsAreSortedAtEnd();
        }catch(Exception e){
            boolResult = false;
        }
        return boolResult;
    }

    public boolean dmdNullsAreSortedAtStart(DatabaseMetaData db){
        try{
            boolResult = db.nullsAreSortedAtStart();
        }catch(Exception e){
            boolResult = false;
        }
        return boolResult;
    }

    public boolean dmdNullsAreSortedHigh(DatabaseMetaData db){
        try{
            boolResult = db.nullsAreSortedHigh();
        }catch(Exception e){
            boolResult = false;
        }
        return boolResult;
    }

    public boolean dmdNullsAreSortedLow(DatabaseMetaData db){
        try{
            boolResult = db.nullsAreSortedLow();
        }catch(Exception e){
            boolResult = false;
        }
        return boolResult;
    }

    public boolean dmdStoresLowerCaseIdentifiers(DatabaseMetaData db) {
        try{
            boolResult = db.storesLowerCaseIdentifiers();
        }catch(Exception e){
            boolResult = false;
        }
        return boolResult;
    }

    public boolean dmdStoresLowerCaseQuotedIdentifiers(DatabaseMetaData db) {
        try{
            boolResult = db.storesLowerCaseQuotedIdentifiers();
        }catch(Exception e){
            boolResult = false;
        }
        return boolResult;
    }

    public boolean dmdStoresMixedCaseIdentifiers(DatabaseMetaData db) {
        try{
            boolResult = db.storesMixedCaseIdentifiers();
        }catch(Exception e){
            boolResult = false;
        }
        return boolResult;
    }

    public boolean dmdStoresMixedCaseQuotedIdentifiers(DatabaseMetaData db) {
        try{
            boolResult = db.storesMixedCaseQuotedIdentifiers();
        }catch(Exception e){
            boolResult = false;
        }
        return boolResult;
    }

    public boolean dmdStoresUpperCaseIdentifiers(DatabaseMetaData db) {
        try{
            boolResult = db.storesUpperCaseIdentifiers();
        }catch(Exception e){
            boolResult = false;
        }
        return boolResult;
    }

    public boolean dmdStoresUpperCaseQuotedIdentifiers(DatabaseMetaData db) {
        try{
            boolResult = db.storesUpperCaseQuotedIdentifiers();
        }catch(Exception e){
            boolResult = false;
        }
        return boolResult;
    }

    public boolean dmdUsesLocalFilePerTable(DatabaseMetaData db) {
        try{
            boolResult = db.usesLocalFilePerTable();
        }catch(Exception e){
            boolResult = false;
        }
        return boolResult;
    }

    public boolean dmdUsesLocalFiles(DatabaseMetaData db) {
        try{
            boolResult = db.usesLocalFiles();
        }catch(Exception e){
            boolResult = false;
        }
        return boolResult;
    }

    /**
     * A limit of 9 keeps columns 1 to 8 of each version-column row; the catch, not the
     * declaration, supplies the empty-string fallback.
     */
    public String dmdVersionColumns(DatabaseMetaData db, String catalog,
                                    String schema, String table){
        String result;
        try{
            resultSet = db.getVersionColumns(catalog, schema, table);
            result = dmdParseResultSet(resultSet, 9);
            resultSet.close();
        }catch (Exception e){
            result = "";
        }
        return result;
    }

    // Quotes columns 1 to name-1 of each row, one row per line.
    public String dmdParseResultSet(ResultSet r, int name){
        // name is one past the last column read, not a column name or count. With name 3, a row
        // (x, y, z) becomes 'x','y',\n, and with name 1 or less each row adds only a newline.
        String result = "", column = "";
        try{
            // Reading starts with next(), so the caller must pass a set placed before its first
            // row; rows the cursor has already passed are not read.
            boolean hasRow = r.next();
            while (hasRow){
                for (int i = 1; i < name;i++){
                    // getString on a SQL NULL gives null, which StringBuffer writes as null, so
                    // that value appears as 'null'; asking for a column beyond the row's width
                    // throws and ends the loop.
                    column = new StringBuffer(column).append("'").
                        append(r.getString(i)).append("',").toString();
                }
                result = new StringBuffer(result).append(column).
                    append("\n").toString();
                // Resetting column here keeps one row's values out of the next line.
                column = "";
                hasRow = r.next();
            }
        }catch (Exception e){
            // On failure the finished lines are returned and the partly built current row is
            // dropped; r is not closed here, since callers close it.
            return result;
        }
        return result;
    }

}
