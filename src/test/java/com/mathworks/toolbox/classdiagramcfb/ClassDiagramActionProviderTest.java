package com.mathworks.toolbox.classdiagramcfb;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.actions.ActionManager;
import com.mathworks.mlwidgets.explorer.model.actions.TableActionInput;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTableModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file browser's "open in class diagram viewer" action (run under Xvfb), as the browser loads
 * it by class name: shown for folders and classdef files while the setting JavaOn is on; choosing
 * it for a classdef file whose folder is off the path asks where to put the folder, then asks the
 * engine for the viewer.
 */
class ClassDiagramActionProviderTest {

    @Test
    void theActionOpensClassdefFilesAndFollowsItsSetting(@TempDir Path dir) throws Exception {
        NativeMatlab.startEngine(false);
        Path foo = Files.writeString(dir.resolve("Foo.m"), "classdef Foo\nend\n");
        Path script = Files.writeString(dir.resolve("s.m"), "x = 1;\n");
        Path folder = Files.createDirectory(dir.resolve("sub"));
        ExtensionRegistry registry = new ExtensionRegistry();
        registry.addExtension(ClassDiagramActionProvider.class.getName());
        Setting<Boolean> javaOn = new SettingPath("classviewer", "cfb").addSetting("JavaOn", true);

        NavigationContext context = new NavigationContext(RealFileSystem.getInstance(),
                ExplorerExtensionRegistry.getInstance(), new FileLocation(dir.toFile()));
        FileTable[] table = new FileTable[1];
        ActionManager[] manager = new ActionManager[1];
        SwingUtilities.invokeAndWait(() -> {
            table[0] = new FileTable(context, null, new GroupingTableModel<>(new GroupingTableConfiguration<>(Arrays.asList(
                    new GroupingTableColumn<FileSystemEntry>("name", "Name", false, FileSystemEntry::getName))), null));
            manager[0] = new ActionManager("Explorer", table[0], registry.getActionProviders());
        });

        assertNotNull(item(manager[0], table[0], folder));
        assertNull(item(manager[0], table[0], script));
        JMenuItem open = item(manager[0], table[0], foo);
        assertTrue(open.isEnabled());
        SwingUtilities.invokeAndWait(open::doClick);
        // Its folder is not on the path: the path dialog asks, and the folder goes on top.
        AbstractButton top = null;
        for (int i = 0; i < 50 && (top = onEdt(() -> button("Add to the top of the search path"))) == null; i++) {
            Thread.sleep(100);
        }
        AbstractButton add = top;
        SwingUtilities.invokeAndWait(() -> { add.setSelected(true); button("OK").doClick(); });
        for (int i = 0; i < 50 && !NativeMatlab.evaluated().contains("matlab.diagram.ClassViewer"); i++) {
            Thread.sleep(100);
        }
        assertTrue(NativeMatlab.evaluated().contains("matlab.diagram.ClassViewer"), NativeMatlab.evaluated().toString());

        javaOn.set(false);
        assertNull(item(manager[0], table[0], foo));
        assertFalse(new ClassDiagramActionProvider().getEnableSetting());
    }

    @Test
    void aFolderWithAClassdefFileBesideAFolderTooDeepOpensInTheViewer(@TempDir Path dir) throws Exception {
        NativeMatlab.startEngine(false);
        // top/a/b/c holds the folder Deep, listed first and too deep to search, and the class Zed.
        Path top = Files.createDirectories(dir.resolve("top"));
        Path c = Files.createDirectories(top.resolve("a").resolve("b").resolve("c"));
        Files.createDirectories(c.resolve("Deep").resolve("e"));
        Files.writeString(c.resolve("Zed.m"), "classdef Zed\nend\n");
        ExtensionRegistry registry = new ExtensionRegistry();
        registry.addExtension(ClassDiagramActionProvider.class.getName());
        new SettingPath("classviewer", "cfb").addSetting("JavaOn", true);
        NavigationContext context = new NavigationContext(RealFileSystem.getInstance(),
                ExplorerExtensionRegistry.getInstance(), new FileLocation(dir.toFile()));
        FileTable[] table = new FileTable[1];
        ActionManager[] manager = new ActionManager[1];
        SwingUtilities.invokeAndWait(() -> {
            table[0] = new FileTable(context, null, new GroupingTableModel<>(new GroupingTableConfiguration<>(Arrays.asList(
                    new GroupingTableColumn<FileSystemEntry>("name", "Name", false, FileSystemEntry::getName))), null));
            manager[0] = new ActionManager("Explorer", table[0], registry.getActionProviders());
        });

        JMenuItem open = item(manager[0], table[0], top);
        int before = NativeMatlab.evaluated().size();
        SwingUtilities.invokeLater(open::doClick);
        // The folder holds a class, so the viewer is asked for; else "no classes found" shows.
        for (int i = 0; i < 50 && !NativeMatlab.evaluated().subList(before, NativeMatlab.evaluated().size())
                .contains("matlab.diagram.ClassViewer") && onEdt(() -> button("OK")) == null; i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> { AbstractButton ok = button("OK"); if (ok != null) ok.doClick(); });
        assertTrue(NativeMatlab.evaluated().subList(before, NativeMatlab.evaluated().size())
                .contains("matlab.diagram.ClassViewer"), NativeMatlab.evaluated().toString());
    }

    private static AbstractButton button(String text) {
        for (Window w : Window.getWindows()) {
            AbstractButton b = w.isShowing() ? find(w, text) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    private static AbstractButton find(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) {
                return (AbstractButton) k;
            }
            AbstractButton b = k instanceof Container ? find((Container) k, text) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    private static JMenuItem item(ActionManager manager, FileTable table, Path file) throws Exception {
        FileSystemEntry entry = RealFileSystem.getInstance().getEntry(new FileLocation(file.toFile()));
        JPopupMenu[] menu = new JPopupMenu[1];
        SwingUtilities.invokeAndWait(() -> menu[0] = manager.createContextMenu(
                new TableActionInput(table, Collections.singletonList(entry))));
        for (Component c : menu[0].getComponents()) {
            if ("openInCD".equals(c.getName())) {
                return (JMenuItem) c;
            }
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
