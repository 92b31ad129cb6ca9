package com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.nodes;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.menu.AddFileInitializationAction;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.specification.EntryPointCommandSpecification;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The startup list of the Startup Shutdown view (and of the set-up's step 2) names each startup
 * file by its path in the project.
 */
class StartupCommandRootNodeTest {

    @Test
    void startupFilesAreListedByTheirPathInTheProject(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("marsh")).toFile().getCanonicalFile();
        File open = Files.writeString(root.toPath().resolve("open_marsh.m"), "disp('marsh')\n").toFile();
        File tide = Files.writeString(Files.createDirectory(root.toPath().resolve("tides")).resolve("set_tide.m"), "function set_tide\nend\n").toFile();
        ProjectManager project = new ProjectCreator().setProjectDirectory(root).setProjectName("Marsh").create(false);
        project.add(List.of(open, tide));
        EntryPointUtils.setInitializationType(open, EntryPointType.STARTUP, null, project.getEntryPointManager());
        EntryPointUtils.setInitializationType(tide, EntryPointType.STARTUP, null, project.getEntryPointManager());

        EntryPointCommandSpecification specification = new EntryPointCommandSpecification(project.getEntryPointManager());
        specification.reset();
        StartupCommandRootNode startup = new StartupCommandRootNode(specification, project.getProjectRoot());
        startup.updateList();
        List<String> labels = startup.getChildren().stream().map(HierarchicalNode::getName).sorted().toList();
        project.dispose();

        assertEquals(List.of("open_marsh.m", "tides/set_tide.m"), labels);
    }

    /**
     * The first startup file moved to the shutdown list and back comes last in the startup list:
     * the file that followed it no longer points at it.
     */
    @Test
    void theFirstStartupFileMovedAwayAndBackComesLast(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("marsh")).toFile().getCanonicalFile();
        File anchor = Files.writeString(root.toPath().resolve("anchor.m"), "disp('anchor')\n").toFile();
        File tide = Files.writeString(root.toPath().resolve("tide.m"), "disp('tide')\n").toFile();
        ProjectManager project = new ProjectCreator().setProjectDirectory(root).setProjectName("Marsh").create(false);
        project.add(List.of(anchor, tide));

        EntryPointCommandSpecification specification = new EntryPointCommandSpecification(project.getEntryPointManager());
        specification.reset();
        specification.addCommand(anchor, EntryPointType.STARTUP);
        specification.addCommand(tide, EntryPointType.STARTUP);
        specification.addCommand(anchor, EntryPointType.SHUTDOWN);
        specification.addCommand(anchor, EntryPointType.STARTUP);
        StartupCommandRootNode startup = new StartupCommandRootNode(specification, project.getProjectRoot());
        startup.updateList();
        List<String> labels = startup.getChildren().stream().map(HierarchicalNode::getName).toList();
        project.dispose();

        assertEquals(List.of("tide.m", "anchor.m"), labels);
    }

    /**
     * The startup list's Add: a file highlighted in the chooser and then cancelled is not added;
     * the file chosen with the next Add is.
     */
    @Test
    void aCancelledAddLeavesTheStartupListAsItWas(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("marsh")).toFile().getCanonicalFile();
        File open = Files.writeString(root.toPath().resolve("open_marsh.m"), "disp('marsh')\n").toFile();
        File tide = Files.writeString(root.toPath().resolve("set_tide.m"), "disp('tide')\n").toFile();
        ProjectManager project = new ProjectCreator().setProjectDirectory(root).setProjectName("Marsh").create(false);
        project.add(List.of(open, tide));
        EntryPointCommandSpecification specification = new EntryPointCommandSpecification(project.getEntryPointManager());
        specification.reset();
        ViewContext context = new ViewContext() {
            public Component getComponent() {
                return null;
            }

            public void handle(Exception e) {
            }
        };
        AddFileInitializationAction add = new AddFileInitializationAction(project, context, specification, EntryPointType.STARTUP);

        choose(add, tide, false);
        choose(add, open, true);
        for (int i = 0; i < 100 && specification.getStartupCommands().isEmpty(); i++) {
            Thread.sleep(100);
        }
        List<File> added = specification.getStartupCommands().stream().map(c -> c.getEntryPoint().getFile()).toList();
        project.dispose();

        assertEquals(List.of(open), added);
    }

    /** Add on the list, the file highlighted in the chooser that it shows, then Open or Cancel. */
    private static void choose(AddFileInitializationAction add, File file, boolean approve) throws Exception {
        SwingUtilities.invokeLater(() -> {
            try {
                add.performAction(List.of());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        AtomicReference<JFileChooser> chooser = new AtomicReference<>();
        for (int i = 0; i < 100 && chooser.get() == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    chooser.set(chooser.get() == null ? find(window) : chooser.get());
                }
            });
        }
        assertNotNull(chooser.get(), "Add shows the file chooser");
        SwingUtilities.invokeAndWait(() -> {
            chooser.get().setSelectedFile(file);
            if (approve) {
                chooser.get().approveSelection();
            } else {
                chooser.get().cancelSelection();
            }
        });
    }

    private static JFileChooser find(Component component) {
        if (component instanceof JFileChooser && component.isShowing()) {
            return (JFileChooser) component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                JFileChooser found = find(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
