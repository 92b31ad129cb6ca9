package com.mathworks.mde.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.explorer.DesktopExplorerAdapter;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.navigation.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationHistory;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.model.table.ExplorerTableConfigurationSerializer;
import com.mathworks.mlwidgets.explorer.widgets.address.AddressBarMode;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.widgets.desk.Desktop;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The newer Current Folder browser (run under Xvfb): hosted on the docking desktop it goes to the
 * folder typed in its address bar and lists it, folders first; its search lists the matches below
 * the folder and ends back in the folder; Back returns to the folder it started in. Its history steps back and forward and keeps the recent
 * folders within the size set; its table layout is kept in settings and read back.
 */
class ExplorerJobTest {

    @Test
    void listsTheFolderTypedAndSearchesBelowIt(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("beta.m"), "b = 1;");
        Files.writeString(dir.resolve("alpha.txt"), "a");
        Files.createDirectories(dir.resolve("sub"));
        Files.writeString(dir.resolve("sub").resolve("gamma.m"), "g = 1;");
        Explorer[] explorer = new Explorer[1];
        SwingUtilities.invokeAndWait(() -> {
            Desktop desktop = new Desktop("ExplorerJobTest", false);
            DesktopExplorerAdapter adapter = new DesktopExplorerAdapter(desktop);
            Explorer.setDesktopExplorerAdapter(adapter);
            desktop.initMainFrame(true);
            explorer[0] = Explorer.createInstance(adapter);
            Explorer.invoke();
        });
        JComboBox<?> address = onEdt(() -> find(explorer[0].getAddressBar().getComponent(), "AddressField"));
        SwingUtilities.invokeAndWait(() -> address.setSelectedItem(dir.toString()));
        waitFor(explorer[0].getTable(), rows -> rows.equals(Arrays.asList("sub", "alpha.txt", "beta.m")));
        assertEquals(new FileLocation(dir.toFile()), explorer[0].getContext().getLocation());
        assertEquals(Arrays.asList("sub", "alpha.txt", "beta.m"), names(explorer[0].getTable()));

        SwingUtilities.invokeAndWait(() -> explorer[0].getAddressBar().setSearchText("gamma"));
        waitFor(explorer[0].getTable(), rows -> rows.equals(Arrays.asList("gamma.m")));
        assertEquals(Arrays.asList("gamma.m"), names(explorer[0].getTable()));
        assertTrue(explorer[0].isInSearchMode());

        SwingUtilities.invokeAndWait(() -> explorer[0].getAddressBar().setMode(AddressBarMode.ADDRESS_MODE));
        waitFor(explorer[0].getTable(), rows -> rows.size() == 3);
        assertEquals(Arrays.asList("sub", "alpha.txt", "beta.m"), names(explorer[0].getTable()));
        assertFalse(explorer[0].getContext().isSearching());

        FileLocation start = new FileLocation(new java.io.File(System.getProperty("user.dir")));
        javax.swing.Action back = explorer[0].getTable().getActionManager().getAction(CoreActionID.BACK_NO_TEXT);
        assertTrue(back.isEnabled());
        SwingUtilities.invokeAndWait(() -> back.actionPerformed(null));
        assertEquals(start, explorer[0].getContext().getLocation());
    }

    @Test
    void aMovedColumnKeepsItsCellsUnderItsHeader(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("lemon.txt"), "a".repeat(5000));
        Explorer[] explorer = new Explorer[1];
        SwingUtilities.invokeAndWait(() -> {
            Desktop desktop = new Desktop("ExplorerJobTest", false);
            DesktopExplorerAdapter adapter = new DesktopExplorerAdapter(desktop);
            Explorer.setDesktopExplorerAdapter(adapter);
            desktop.initMainFrame(true);
            explorer[0] = Explorer.createInstance(adapter);
            Explorer.invoke();
        });
        FileTable table = explorer[0].getTable();
        SwingUtilities.invokeAndWait(() -> {
            try {
                explorer[0].getContext().setLocation(new FileLocation(dir.toFile()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        waitFor(table, rows -> rows.equals(Arrays.asList("lemon.txt")));
        // the Size header dragged to the end, as the header's drag moves it
        int last = onEdt(() -> table.getColumnCount() - 1);
        SwingUtilities.invokeAndWait(() -> table.getColumnModel().moveColumn(table.getColumnModel().getColumnIndex("size"), last));
        // once the table has recorded the move, the cell under the Size header shows the size
        GroupingTableConfiguration<FileSystemEntry> configuration = table.getConfiguration();
        int[] at = {-1};
        for (int i = 0; i < 100 && at[0] != last; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> at[0] = configuration.getVisibleColumns().indexOf(configuration.getColumnByKey("size")));
        }
        String[] shown = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            int size = table.getColumnModel().getColumnIndex("size");
            shown[0] = size + ": " + table.getValueAt(0, size); // what the cell's renderer is handed
        });
        assertEquals(last + ": 5 KB", shown[0]);
    }

    @Test
    void historyStepsBackAndForwardAndKeepsTheRecentFolders(@TempDir Path dir) throws Exception {
        Path a = Files.createDirectories(dir.resolve("a"));
        Path b = Files.createDirectories(dir.resolve("b"));
        Path c = Files.createDirectories(dir.resolve("c"));
        NavigationContext context = new NavigationContext(RealFileSystem.getInstance(),
                ExplorerExtensionRegistry.getInstance(), new FileLocation(a.toFile()));
        SettingPath path = new SettingPath(new String[]{"test", "history", dir.getFileName().toString()});
        Setting<Integer> size = new Setting<>(path, Integer.class, "Size");
        size.set(2);
        NavigationHistory history = new NavigationHistory(context, new Setting<>(path, String[].class, "History"), size);
        context.setLocation(new FileLocation(b.toFile()));
        context.setLocation(new FileLocation(c.toFile()));

        history.goBack();
        assertEquals(new FileLocation(b.toFile()), context.getLocation());
        history.goBack();
        assertEquals(new FileLocation(a.toFile()), context.getLocation());
        assertFalse(history.canGoBack());
        history.goForward();
        assertEquals(new FileLocation(b.toFile()), context.getLocation());
        context.setLocation(new FileLocation(a.toFile()));
        assertFalse(history.canGoForward());
        assertEquals(Arrays.asList(new FileLocation(a.toFile()), new FileLocation(b.toFile())),
                history.getRecentLocations());
    }

    @Test
    void goingBackToADeletedFolderKeepsTheHistoryAsItWas(@TempDir Path dir) throws Exception {
        Path a = Files.createDirectories(dir.resolve("a"));
        Path b = Files.createDirectories(dir.resolve("b"));
        NavigationContext context = new NavigationContext(RealFileSystem.getInstance(),
                ExplorerExtensionRegistry.getInstance(), new FileLocation(a.toFile()));
        SettingPath path = new SettingPath(new String[]{"test", "history", "deleted", dir.getFileName().toString()});
        Setting<Integer> size = new Setting<>(path, Integer.class, "Size");
        size.set(5);
        NavigationHistory history = new NavigationHistory(context, new Setting<>(path, String[].class, "History"), size);
        context.setLocation(new FileLocation(b.toFile()));
        Files.delete(a);

        assertThrows(InvalidLocationException.class, history::goBack);
        assertEquals(new FileLocation(b.toFile()), context.getLocation());
        assertFalse(history.canGoForward());
        Files.createDirectories(a);
        history.goBack();
        assertEquals(new FileLocation(a.toFile()), context.getLocation());
    }

    @Test
    void tableLayoutIsKeptAndReadBack() throws Exception {
        SettingPath path = new SettingPath(new String[]{"test", "layout"});
        ExplorerTableConfigurationSerializer serializer = new ExplorerTableConfigurationSerializer(
                new Setting<>(path, String.class, "GroupColumn"), new Setting<>(path, String.class, "GroupMode"),
                new Setting<>(path, String.class, "SortColumn"), new Setting<>(path, Boolean.class, "SortDescending"),
                new Setting<>(path, String[].class, "Visible"), new Setting<>(path, String[].class, "Order"),
                new Setting<>(path, String[].class, "Sizes"), new Setting<>(path, String[].class, "Open"),
                new Setting<>(path, String[].class, "Closed"));
        GroupingTableConfiguration<FileSystemEntry> saved = configuration(serializer);
        GroupingTableColumn<FileSystemEntry> size = saved.getColumnByKey("size");
        saved.setSortColumnAndDescending(size, true);
        saved.setColumnVisible(saved.getColumnByKey("type"), false);
        serializer.save(saved);

        GroupingTableConfiguration<FileSystemEntry> read = configuration(serializer);
        serializer.load(read);
        assertEquals("size", read.getSortColumn().getKey());
        assertTrue(read.isSortedDescending());
        assertFalse(read.isColumnVisible(read.getColumnByKey("type")));
        assertTrue(read.isColumnVisible(read.getColumnByKey("size")));
    }

    private static GroupingTableConfiguration<FileSystemEntry> configuration(ExplorerTableConfigurationSerializer serializer) {
        return new GroupingTableConfiguration<>(Arrays.asList(
                new GroupingTableColumn<>("name", "Name", false, FileSystemEntry::getName),
                new GroupingTableColumn<FileSystemEntry>("size", "Size", true, FileSystemEntry::getSize),
                new GroupingTableColumn<FileSystemEntry>("type", "Type", true, FileSystemEntry::isFolder)),
                new ArrayList<>(), serializer);
    }

    private static JComboBox<?> find(Component component, String name) {
        if (component instanceof JComboBox && name.equals(component.getName())) {
            return (JComboBox<?>) component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                JComboBox<?> found = find(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
        for (int i = 0; i < 100 && !condition.test(namesWhileLoading(table)); i++) {
            Thread.sleep(100);
        }
    }

    /** The rows as they stand; while the listing is being filled in a row may not be there yet. */
    private static List<String> namesWhileLoading(FileTable table) throws Exception {
        try {
            return names(table);
        } catch (java.lang.reflect.InvocationTargetException e) {
            return new ArrayList<>();
        }
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
