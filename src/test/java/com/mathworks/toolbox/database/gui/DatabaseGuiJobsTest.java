package com.mathworks.toolbox.database.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.mathworks.mwswing.checkboxtree.DefaultCheckBoxNode;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.toolbox.database.DatabaseConnection;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.Test;

class DatabaseGuiJobsTest {

    static final String URL = System.getenv().getOrDefault("DB_URL", "jdbc:postgresql://127.0.0.1:5432/dbtest");
    static final String USER = System.getenv().getOrDefault("DB_USER", "dbtest");
    static final String PASSWORD = System.getenv().getOrDefault("DB_PASSWORD", "dbtest");

    @Test
    void codeGeneratorWritesTheScriptForTheQuery() {
        DatabaseConnection conn = new DatabaseConnection("dbtest", "dbtest", "secret", "org.postgresql.Driver", "jdbc:postgresql://127.0.0.1:5432/");
        String script = new CodeGenerator(conn, "SELECT name\nFROM parts WHERE kind = 'bolt'", "cellarray", "data").generateScript();
        assertTrue(script.startsWith("%Set preferences with setdbprefs.\nsetdbprefs('DataReturnFormat', 'cellarray');\n"
                + "setdbprefs('NullNumberRead', 'NaN');\nsetdbprefs('NullStringRead', 'null');\n"), script);
        assertTrue(script.contains("conn = database('dbtest', 'dbtest', '', 'org.postgresql.Driver', 'jdbc:postgresql://127.0.0.1:5432/');"), script);
        assertTrue(script.contains("curs = exec(conn, ['SELECT name'...\n' FROM parts WHERE kind = ''bolt''']);\n\ncurs = fetch(curs);\nclose(curs);"), script);
        assertTrue(script.endsWith("data = curs.Data;\n\n%Close database connection.\nclose(conn);\n\n%Clear variables.\nclear curs conn"), script);
    }

    @Test
    void browserTreeListsColumnsAndReportsTickedOnes() throws Exception {
        DatabaseConnection conn = new DatabaseConnection("", USER, PASSWORD, "org.postgresql.Driver", URL, null);
        assertNotNull(conn.getDatabaseConnection(), conn.getConnectionErrorMessage());
        conn.createStatement().executeNonSelectStatement("DROP TABLE IF EXISTS job_browse");
        conn.createStatement().executeNonSelectStatement("CREATE TABLE job_browse (id INTEGER, name VARCHAR(20))");

        // The host's part: one tree per table, its columns read from the connection's metadata.
        DatabaseMetaData md = conn.getDatabaseConnection().getMetaData();
        DefaultCheckBoxNode table = new DefaultCheckBoxNode("job_browse");
        ResultSet cols = md.getColumns(conn.getCatalog(), "public", "job_browse", null);
        while (cols.next())
            table.add(new DefaultCheckBoxNode(cols.getString("COLUMN_NAME")));
        conn.closeConnection();

        List<Object[]> posted = new ArrayList<Object[]>();
        DatabaseBrowserPanel[] panel = new DatabaseBrowserPanel[1];
        DatabaseBrowserTree[] tree = new DatabaseBrowserTree[1];
        JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new DatabaseBrowserPanel();
            panel[0].getCallback().addListener(posted::add);
            tree[0] = new DatabaseBrowserTree(new DefaultTreeModel(table));
            panel[0].addTrees(new DatabaseBrowserTree[]{tree[0]});
            frame[0] = new JFrame("Database browser");
            frame[0].add(panel[0]);
            frame[0].setSize(300, 200);
            frame[0].setVisible(true);
            tree[0].expandRow(0);
        });
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(3, tree[0].getRowCount());
            assertEquals("name", tree[0].getPathForRow(2).getLastPathComponent().toString());
            Rectangle r = tree[0].getRowBounds(2);
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
                tree[0].dispatchEvent(new MouseEvent(tree[0], id, 0, 0,
                        r.x + 5, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
        });
        SwingUtilities.invokeAndWait(() -> frame[0].dispose());

        assertEquals(1, posted.size());
        Object data = posted.get(0)[0];
        Method nodes = data.getClass().getMethod("getNodes");
        Method states = data.getClass().getMethod("getStates");
        nodes.setAccessible(true);
        states.setAccessible(true);
        // the ticked column, and its table (whose box reflects its columns), are reported
        DefaultCheckBoxNode[] changed = (DefaultCheckBoxNode[]) nodes.invoke(data);
        SelectionState[] changedStates = (SelectionState[]) states.invoke(data);
        int i = changed[0].toString().equals("name") ? 0 : 1;
        assertEquals("name", changed[i].toString());
        assertEquals(SelectionState.SELECTED, changedStates[i]);
    }
}
