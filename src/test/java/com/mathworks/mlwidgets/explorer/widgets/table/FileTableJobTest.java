package com.mathworks.mlwidgets.explorer.widgets.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.actions.ActionManager;
import com.mathworks.mlwidgets.explorer.model.actions.TableActionInput;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.mlwidgets.explorer.model.table.IconColumn;
import com.mathworks.mlwidgets.explorer.model.table.NameColumn;
import com.mathworks.mlwidgets.explorer.model.table.SizeColumn;
import com.mathworks.mlwidgets.explorer.model.table.TypeColumn;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTableModel;
import com.mathworks.widgets.grouptable.PairingEditorWrapper;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file views' table (run under Xvfb): it lists a folder, sorts by name both ways and renames
 * a file on disk; Rename edits the name column where an icon column stands first and after the Name column was moved; the rename rules refuse a taken or impossible name; the context menu offers the
 * actions that fit the selection.
 */
class FileTableJobTest {

    @Test
    void listsSortsAndRenames(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("alpha.txt"), "a");
        Files.writeString(dir.resolve("beta.m"), "b = 1;");
        Files.createDirectory(dir.resolve("sub"));
        NavigationContext context = new NavigationContext(RealFileSystem.getInstance(),
                ExplorerExtensionRegistry.getInstance(), new FileLocation(dir.toFile()));
        GroupingTableColumn<FileSystemEntry> name =
                new GroupingTableColumn<>("name", "Name", false, FileSystemEntry::getName);
        GroupingTableConfiguration<FileSystemEntry> configuration = new GroupingTableConfiguration<>(Arrays.asList(name));
        configuration.addExpansionProvider(new FileSystemExpansionProvider(context));
        FileTable[] table = new FileTable[1];
        SwingUtilities.invokeAndWait(() -> table[0] = new FileTable(context, null, new GroupingTableModel<>(configuration, null)));

        waitFor(table[0], rows -> rows.size() == 3);
        assertEquals(Arrays.asList("alpha.txt", "beta.m", "sub"), names(table[0]));

        SwingUtilities.invokeAndWait(() -> configuration.setSortColumnAndDescending(name, true));
        waitFor(table[0], rows -> rows.size() == 3 && rows.get(0).equals("sub"));
        assertEquals(Arrays.asList("sub", "beta.m", "alpha.txt"), names(table[0]));

        int row = names(table[0]).indexOf("alpha.txt");
        SwingUtilities.invokeAndWait(() -> table[0].getGroupingModel().setValueAt("gamma.txt", row, 0));
        waitFor(table[0], rows -> rows.contains("gamma.txt"));
        assertTrue(Files.exists(dir.resolve("gamma.txt")));
        assertTrue(!Files.exists(dir.resolve("alpha.txt")));
    }

    @Test
    void renameEditsTheNameColumnBesideTheIconColumn(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("alpha.txt"), "a");
        NavigationContext context = new NavigationContext(RealFileSystem.getInstance(),
                ExplorerExtensionRegistry.getInstance(), new FileLocation(dir.toFile()));
        FileSystemExpansionProvider provider = new FileSystemExpansionProvider(context);
        GroupingTableConfiguration<FileSystemEntry> configuration = new GroupingTableConfiguration<>(Arrays.asList(
                new IconColumn(provider).getColumn(), new NameColumn(provider).getColumn()));
        configuration.addExpansionProvider(provider);
        FileTable[] table = new FileTable[1];
        ActionManager[] manager = new ActionManager[1];
        SwingUtilities.invokeAndWait(() -> {
            table[0] = new FileTable(context, null, new GroupingTableModel<>(configuration, null));
            manager[0] = new ActionManager("Explorer", table[0], ExplorerExtensionRegistry.getInstance().getActionProviders());
        });
        waitFor(table[0], rows -> rows.size() == 1);
        int[] column = {-1};
        SwingUtilities.invokeAndWait(() -> {
            table[0].getSelectionModel().setSelectionInterval(0, 0);
            manager[0].getAction(CoreActionID.RENAME).actionPerformed(null);
            column[0] = table[0].getEditingColumn();
            if (table[0].isEditing()) {
                ((PairingEditorWrapper) table[0].getCellEditor()).getTextField().setText("gamma.txt");
                table[0].getCellEditor().stopCellEditing();
            }
        });
        assertEquals(1, column[0]);
        waitFor(table[0], rows -> rows.contains("gamma.txt"));
        assertTrue(Files.exists(dir.resolve("gamma.txt")));
    }

    @Test
    void renameAfterTheNameColumnWasMovedRenamesTheFile(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("alpha.txt"), "a");
        NavigationContext context = new NavigationContext(RealFileSystem.getInstance(),
                ExplorerExtensionRegistry.getInstance(), new FileLocation(dir.toFile()));
        FileSystemExpansionProvider provider = new FileSystemExpansionProvider(context);
        GroupingTableConfiguration<FileSystemEntry> configuration = new GroupingTableConfiguration<>(Arrays.asList(
                new IconColumn(provider).getColumn(), new NameColumn(provider).getColumn(),
                new SizeColumn(provider).getColumn(), new TypeColumn(provider).getColumn()));
        configuration.addExpansionProvider(provider);
        FileTable[] table = new FileTable[1];
        ActionManager[] manager = new ActionManager[1];
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            table[0] = new FileTable(context, null, new GroupingTableModel<>(configuration, null));
            manager[0] = new ActionManager("Explorer", table[0], ExplorerExtensionRegistry.getInstance().getActionProviders());
            frame.add(new JScrollPane(table[0]));
            frame.setSize(600, 300);
            frame.setVisible(true);
        });
        try {
            waitFor(table[0], rows -> rows.size() == 1);
            // The Name header dragged to the end, as the header's drag moves it; the table then records the move.
            SwingUtilities.invokeAndWait(() -> table[0].getColumnModel().moveColumn(1, 3));
            int[] at = {-1};
            for (int i = 0; i < 100 && at[0] != 3; i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> at[0] = configuration.getVisibleColumns().indexOf(configuration.getColumnByKey("name")));
            }
            assertEquals(3, at[0]);
            SwingUtilities.invokeAndWait(() -> {
                table[0].getSelectionModel().setSelectionInterval(0, 0);
                manager[0].getAction(CoreActionID.RENAME).actionPerformed(null);
                ((PairingEditorWrapper) table[0].getCellEditor()).getTextField().setText("gamma.txt");
                table[0].getCellEditor().stopCellEditing();
            });
            waitFor(table[0], rows -> rows.contains("gamma.txt"));
            assertTrue(Files.exists(dir.resolve("gamma.txt")) && !Files.exists(dir.resolve("alpha.txt")));
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    void theRenameRulesRefuseTakenAndImpossibleNames(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("alpha.m"), "a = 1;");
        Files.writeString(dir.resolve("beta.m"), "b = 1;");
        FileSystemEntry alpha = RealFileSystem.getInstance().getEntry(new FileLocation(dir.resolve("alpha.m").toFile()));

        assertEquals(Validity.INVALID, MLFileSystemUtils.validateRename(alpha, "beta.m").getValidity());
        assertEquals(Validity.INVALID, MLFileSystemUtils.validateRename(alpha, "  ").getValidity());
        assertEquals(Validity.INVALID, MLFileSystemUtils.validateRename(alpha, "a/b.m").getValidity());
        assertEquals(Validity.WARNING, MLFileSystemUtils.validateRename(alpha, "2nd.m").getValidity());
        assertEquals(Validity.VALID, MLFileSystemUtils.validateRename(alpha, "Alpha.m").getValidity());
        assertEquals(Validity.VALID, MLFileSystemUtils.validateRename(alpha, "gamma.m").getValidity());
    }

    @Test
    void theContextMenuListsTheActionsOfTheSelection(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("alpha.txt"), "a");
        Files.createDirectory(dir.resolve("sub"));
        NavigationContext context = new NavigationContext(RealFileSystem.getInstance(),
                ExplorerExtensionRegistry.getInstance(), new FileLocation(dir.toFile()));
        GroupingTableConfiguration<FileSystemEntry> configuration = new GroupingTableConfiguration<>(Arrays.asList(
                new GroupingTableColumn<FileSystemEntry>("name", "Name", false, FileSystemEntry::getName)));
        configuration.addExpansionProvider(new FileSystemExpansionProvider(context));
        FileTable[] table = new FileTable[1];
        ActionManager[] manager = new ActionManager[1];
        SwingUtilities.invokeAndWait(() -> {
            table[0] = new FileTable(context, null, new GroupingTableModel<>(configuration, null));
            manager[0] = new ActionManager("Explorer", table[0], ExplorerExtensionRegistry.getInstance().getActionProviders());
        });
        waitFor(table[0], rows -> rows.size() == 2);
        int file = names(table[0]).indexOf("alpha.txt");
        List<String> forFile = new ArrayList<>();
        List<String> forNothing = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            table[0].getSelectionModel().setSelectionInterval(file, file);
            forFile.addAll(items(manager[0].createContextMenu(new TableActionInput(table[0]))));
            table[0].clearSelection();
            forNothing.addAll(items(manager[0].createContextMenu(new TableActionInput(table[0]))));
        });
        assertTrue(forFile.containsAll(Arrays.asList("OPEN", "RENAME", "DELETE")), forFile.toString());
        assertTrue(!forFile.contains("NEW_FOLDER"), forFile.toString());
        assertTrue(forNothing.containsAll(Arrays.asList("NEW_FOLDER", "REFRESH")), forNothing.toString());
        assertTrue(!forNothing.contains("DELETE"), forNothing.toString());
    }

    private static List<String> items(javax.swing.JPopupMenu menu) {
        List<String> names = new ArrayList<>();
        for (java.awt.Component item : menu.getComponents()) {
            if (item.getName() != null) {
                names.add(item.getName());
            }
        }
        return names;
    }

    private static List<String> names(FileTable table) throws Exception {
        List<String> names = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < table.getRowCount(); i++) {
                names.add(table.get(i).getName());
            }
        });
        return names;
    }

    private static void waitFor(FileTable table, Predicate<List<String>> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.test(names(table)); i++) {
            Thread.sleep(100);
        }
    }
}
