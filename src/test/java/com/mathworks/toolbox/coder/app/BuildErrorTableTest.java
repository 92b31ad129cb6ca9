package com.mathworks.toolbox.coder.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import com.mathworks.toolbox.coder.app.ide.ErrorSelectionEvent;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.Function;

import org.junit.jupiter.api.Test;

/** The build error table (under Xvfb), sorted by one of its columns. */
class BuildErrorTableTest {

    /** An error from code outside any function sorts by its source text when the user sorts by function. */
    @Test
    void sortingByFunctionTakesAnErrorOutsideAnyFunction() throws Exception {
        List<String> order = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            BuildError inFunction = new BuildError(new Function(new File("zeta.m"), "zeta", null), 0, 1, 1,
                    BuildErrorSeverity.ERROR, "in zeta");
            BuildError inScript = new BuildError("y = x;", 0, 1, 1, BuildErrorSeverity.ERROR, "in script");
            JTable table = table(new BuildErrorTable(Arrays.asList(inFunction, inScript), error -> { }));
            table.getRowSorter().toggleSortOrder(1);
            for (int row = 0; row < table.getRowCount(); row++) {
                order.add(((BuildError) table.getValueAt(row, 0)).getMessage());
            }
        });
        assertEquals(List.of("in script", "in zeta"), order);
    }

    /** An error picked elsewhere (in the code view) highlights its own row of the sorted table. */
    @Test
    void anErrorPickedElsewhereHighlightsItsRowOfTheSortedTable() throws Exception {
        String[] selected = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            BuildError first = new BuildError(new Function(new File("alpha.m"), "alpha", null), 0, 1, 1,
                    BuildErrorSeverity.ERROR, "second by message");
            BuildError second = new BuildError(new Function(new File("beta.m"), "beta", null), 0, 1, 1,
                    BuildErrorSeverity.ERROR, "first by message");
            BuildErrorTable errorTable = new BuildErrorTable(Arrays.asList(first, second), error -> { });
            JTable table = table(errorTable);
            table.getRowSorter().toggleSortOrder(3);
            errorTable.select(new ErrorSelectionEvent(null, first));
            selected[0] = ((BuildError) table.getValueAt(table.getSelectedRow(), 0)).getMessage();
        });
        assertEquals("second by message", selected[0]);
    }

    private static JTable table(BuildErrorTable errorTable) {
        return (JTable) ((JScrollPane) errorTable.getComponent()).getViewport().getView();
    }
}
