package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasChild;
import com.mathworks.toolbox.slproject.project.GUI.canvas.SingletonProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.creation.ProjectCreationDialog;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreatorFromZip;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.plaf.SplitButtonUI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The project tab's tools: a click on New's main part opens the creation dialog, its arrow
 * lists the ways to make a project, Share lists its targets, and the Tools gallery holds the built-in
 * tools; Share's archive writes the project's files.
 */
class ProjectToolstripTest {

    @Test
    void newShareAndToolsGalleryOfferTheirTools(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("demo")).toFile().getCanonicalFile();
        new ProjectCreator().setProjectDirectory(root).setProjectName("Demo").create(false).dispose();
        File older = Files.createDirectory(dir.resolve("older")).toFile().getCanonicalFile();
        new ProjectCreator().setProjectDirectory(older).setProjectName("Older").create(false).dispose();

        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        // A window as wide as the screen, so that the toolstrip shows every section of the project tab open.
        SwingUtilities.invokeAndWait(() -> java.awt.Frame.getFrames()[0].setBounds(0, 0, 1280, 1000));
        // Older is opened and closed before Demo: both are recent projects, Demo the most recent.
        SingletonProjectStore.getInstance().addTopLevelProject(older);
        SingletonProjectStore.getInstance().removeTopLevelProject(older);
        SingletonProjectStore.getInstance().addTopLevelProject(root);
        try {
            AtomicReference<ProjectCanvasChild> child = new AtomicReference<>();
            for (int i = 0; i < 100 && !(child.get() instanceof ProjectUI && child.get().getComponent().isShowing()); i++) {
                Thread.sleep(200);
                SwingUtilities.invokeAndWait(() -> child.set(SingletonProjectCanvasController.getInstance().getChild()));
            }
            TSDropDownButton newButton = (TSDropDownButton) find("project_toolset:new");
            TSDropDownButton share = (TSDropDownButton) find("project_toolset:share");
            assertNotNull(newButton, "the Project tab shows New");

            assertEquals(List.of("Blank project", "From folder", "From Git"), titles(popup(newButton)));
            assertTrue(titles(popup(share)).containsAll(List.of("Toolbox", "GitHub")), titles(popup(share)).toString());

            List<String> tools = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    collectGallery(window, tools);
                }
            });
            assertTrue(tools.containsAll(List.of("Add project files", "Project search", "Reporting", "Check project",
                    "Upgrade", "Modified files")), tools.toString());

            // A press and release on New's main part (above its arrow) opens the creation dialog (a modal one).
            SwingUtilities.invokeLater(() -> {
                Rectangle main = SplitButtonUI.getSubRectangles((com.mathworks.toolstrip.components.TSSplitButton) newButton).getFirst();
                int x = main.x + main.width / 2;
                int y = main.y + main.height / 2;
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                    newButton.dispatchEvent(new MouseEvent(newButton, id, System.currentTimeMillis(),
                            InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
                }
            });
            AtomicReference<Window> dialog = new AtomicReference<>();
            for (int i = 0; i < 100 && dialog.get() == null; i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof ProjectCreationDialog && window.isShowing()) {
                            dialog.set(window);
                        }
                    }
                });
            }
            assertNotNull(dialog.get(), "New opens the creation dialog");
            SwingUtilities.invokeAndWait(() -> dialog.get().dispose());

            // The Project tab's source control section offers to take the project under source control.
            assertEquals("Use source control", ((AbstractButton) find("project_toolset:ui.button.cmInfo")).getText());

            // Open's arrow lists the recent projects, most recent first; choosing older (its folder) opens it.
            PopupList recent = popup((TSDropDownButton) find("project_toolset:open_slproj"));
            List<String> projects = titles(recent);
            assertTrue(projects.indexOf("demo") >= 0 && projects.indexOf("demo") < projects.indexOf("older"), projects.toString());
            SwingUtilities.invokeAndWait(() -> {
                recent.setSize(recent.getPreferredSize()); // as the drop-down lays it out
                Rectangle cell = recent.getCellBounds(projects.indexOf("older"), projects.indexOf("older"));
                recent.dispatchEvent(new MouseEvent(recent, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                        cell.x + 5, cell.y + cell.height / 2, 1, false, MouseEvent.BUTTON1));
            });
            for (int i = 0; i < 100 && !"Older".equals(child.get().getTitle()); i++) {
                Thread.sleep(200);
                SwingUtilities.invokeAndWait(() -> child.set(SingletonProjectCanvasController.getInstance().getChild()));
            }
            assertEquals("Older", child.get().getTitle());
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
            SingletonProjectStore.getInstance().removeTopLevelProject(older);
        }
    }

    /**
     * Share offers the archive, which writes the project's files to the archive the user names: a zip,
     * and a project archive (.mlproj) that opens as the project again.
     */
    @Test
    void shareWritesTheProjectToAnArchive(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("harbour")).toFile().getCanonicalFile();
        File notes = Files.writeString(root.toPath().resolve("notes.m"), "depth = 12;\n").toFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Harbour").create(false);
        created.add(List.of(notes));
        created.dispose();
        File archive = dir.resolve("harbour.zip").toFile();
        File projectArchive = dir.resolve("harbour.mlproj").toFile();

        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        SwingUtilities.invokeAndWait(() -> java.awt.Frame.getFrames()[0].setBounds(0, 0, 1280, 1000));
        SingletonProjectStore.getInstance().addTopLevelProject(root);
        try {
            AtomicReference<ProjectCanvasChild> child = new AtomicReference<>();
            for (int i = 0; i < 100 && !(child.get() instanceof ProjectUI && child.get().getComponent().isShowing()); i++) {
                Thread.sleep(200);
                SwingUtilities.invokeAndWait(() -> child.set(SingletonProjectCanvasController.getInstance().getChild()));
            }
            for (File chosen : List.of(archive, projectArchive)) {
                PopupList share = popup((TSDropDownButton) find("project_toolset:share"));
                List<String> targets = titles(share);
                assertTrue(targets.contains("Share archive"), targets.toString());
                SwingUtilities.invokeAndWait(() -> {
                    share.setSize(share.getPreferredSize()); // as the drop-down lays it out
                    Rectangle cell = share.getCellBounds(targets.indexOf("Share archive"), targets.indexOf("Share archive"));
                    share.dispatchEvent(new MouseEvent(share, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                            cell.x + 5, cell.y + cell.height / 2, 1, false, MouseEvent.BUTTON1));
                });
                AbstractButton saveAs = null;
                for (int i = 0; i < 100 && saveAs == null; i++) {
                    Thread.sleep(100);
                    saveAs = button("Save as");
                }
                assertNotNull(saveAs, "the archive's form shows");
                SwingUtilities.invokeLater(saveAs::doClick);
                AtomicReference<JFileChooser> chooser = new AtomicReference<>();
                for (int i = 0; i < 100 && chooser.get() == null; i++) {
                    Thread.sleep(100);
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window window : Window.getWindows()) {
                            JFileChooser found = window.isShowing() ? first(window, JFileChooser.class) : null;
                            chooser.set(found == null ? chooser.get() : found);
                        }
                    });
                }
                SwingUtilities.invokeAndWait(() -> {
                    chooser.get().setSelectedFile(chosen);
                    chooser.get().approveSelection();
                });
                // The form closes once the archive is written.
                for (int i = 0; i < 200 && button("Save as") != null; i++) {
                    Thread.sleep(100);
                }
            }
            List<String> entries = new ArrayList<>();
            try (ZipFile zip = new ZipFile(archive)) {
                zip.stream().forEach(entry -> entries.add(entry.getName()));
            }
            assertTrue(entries.containsAll(List.of("main/notes.m", "main/Harbour.prj")), entries.toString());
            // The project archive (.mlproj) opens as the project again, with its file.
            File copy = Files.createDirectory(dir.resolve("copy")).toFile();
            ProjectCreatorFromZip reader = new ProjectCreatorFromZip().setZipFile(projectArchive).setProjectRoot(copy);
            reader.validate();
            ProjectManager reopened = new ProjectManagerBase(reader.create());
            reopened.load();
            try {
                assertEquals("Harbour", reopened.getName());
                assertTrue(reopened.isFileInProject(new File(reopened.getProjectRoot(), "notes.m")), "the file is in the project");
            } finally {
                reopened.dispose();
            }
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    /** Share offers the template too: its form writes the project to a template (.sltx) that makes a new project. */
    @Test
    void shareWritesTheProjectToATemplate(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("basin")).toFile().getCanonicalFile();
        File tides = Files.writeString(root.toPath().resolve("tides.m"), "level = 3;\n").toFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Basin").create(false);
        created.add(List.of(tides));
        created.dispose();
        File template = dir.resolve("basin.sltx").toFile();

        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        SwingUtilities.invokeAndWait(() -> java.awt.Frame.getFrames()[0].setBounds(0, 0, 1280, 1000));
        SingletonProjectStore.getInstance().addTopLevelProject(root);
        try {
            AtomicReference<ProjectCanvasChild> child = new AtomicReference<>();
            for (int i = 0; i < 100 && !(child.get() instanceof ProjectUI && child.get().getComponent().isShowing()); i++) {
                Thread.sleep(200);
                SwingUtilities.invokeAndWait(() -> child.set(SingletonProjectCanvasController.getInstance().getChild()));
            }
            PopupList share = popup((TSDropDownButton) find("project_toolset:share"));
            List<String> targets = titles(share);
            assertTrue(targets.contains("Share template"), targets.toString());
            SwingUtilities.invokeAndWait(() -> {
                share.setSize(share.getPreferredSize());
                Rectangle cell = share.getCellBounds(targets.indexOf("Share template"), targets.indexOf("Share template"));
                share.dispatchEvent(new MouseEvent(share, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                        cell.x + 5, cell.y + cell.height / 2, 1, false, MouseEvent.BUTTON1));
            });
            AbstractButton saveAs = null;
            for (int i = 0; i < 100 && (saveAs == null || !saveAs.isEnabled()); i++) {
                Thread.sleep(100);
                saveAs = button("Save as");
            }
            javax.swing.text.JTextComponent description =
                    (javax.swing.text.JTextComponent) find("TemplateSpecificationComponent.descriptionTextArea");
            SwingUtilities.invokeAndWait(() -> description.setText("Tide levels of the basin"));
            SwingUtilities.invokeLater(saveAs::doClick);
            AtomicReference<JFileChooser> chooser = new AtomicReference<>();
            for (int i = 0; i < 100 && chooser.get() == null; i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> {
                    for (Window window : Window.getWindows()) {
                        JFileChooser found = window.isShowing() ? first(window, JFileChooser.class) : null;
                        chooser.set(found == null ? chooser.get() : found);
                    }
                });
            }
            SwingUtilities.invokeAndWait(() -> {
                chooser.get().setSelectedFile(template);
                chooser.get().approveSelection();
            });
            for (int i = 0; i < 200 && button("Save as") != null; i++) {
                Thread.sleep(100);
            }
            File made = Files.createDirectory(dir.resolve("made")).toFile();
            ProjectManager fromTemplate = new ProjectCreator().setTemplate(template).setProjectDirectory(made)
                    .setProjectName("Lagoon").create(false);
            try {
                assertTrue(fromTemplate.isFileInProject(new File(fromTemplate.getProjectRoot(), "tides.m")), "the file is in the project");
            } finally {
                fromTemplate.dispose();
            }
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    private static AbstractButton button(String text) throws Exception {
        AtomicReference<AbstractButton> found = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                button(window, text, found);
            }
        });
        return found.get();
    }

    private static void button(Component component, String text, AtomicReference<AbstractButton> found) {
        if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText()) && component.isShowing()) {
            found.set((AbstractButton) component);
        }
        for (Component child : component instanceof Container ? ((Container) component).getComponents() : new Component[0]) {
            button(child, text, found);
        }
    }

    private static <T extends Component> T first(Component component, Class<T> type) {
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        for (Component child : component instanceof Container ? ((Container) component).getComponents() : new Component[0]) {
            T found = first(child, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list the tool's drop-down shows, as its popup listener hands it over. */
    private static PopupList popup(TSDropDownButton button) throws Exception {
        AtomicReference<JComponent> shown = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> button.getPopupListener().onPopupEvent(button, shown::set));
        return (PopupList) shown.get();
    }

    private static List<String> titles(PopupList list) {
        List<String> titles = new ArrayList<>();
        ListModel<?> model = list.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            titles.add(((ListItem) model.getElementAt(i)).getAttributes().getAttribute(ListItem.TITLE));
        }
        return titles;
    }

    private static Component find(String name) throws Exception {
        AtomicReference<Component> found = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                find(window, name, found);
            }
        });
        return found.get();
    }

    private static void find(Component component, String name, AtomicReference<Component> found) {
        if (name.equals(component.getName()) && component.isShowing()) {
            found.set(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                find(child, name, found);
            }
        }
    }

    private static void collectGallery(Component component, List<String> tools) {
        if (component instanceof AbstractButton && component.getClass().getSimpleName().equals("GalleryButton")) {
            tools.add(((AbstractButton) component).getText());
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collectGallery(child, tools);
            }
        }
    }
}
