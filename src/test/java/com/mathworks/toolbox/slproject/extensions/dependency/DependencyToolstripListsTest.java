package com.mathworks.toolbox.slproject.extensions.dependency;

import com.mathworks.desktop.attr.Attribute;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.analyzeview.DependencyAnalysisViewNode;
import com.mathworks.toolbox.slproject.project.GUI.canvas.SingletonProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.PopupList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * On the Dependency Analysis tab of an analyzed project, Options' drop-down opens
 * its list of the analysis options, each with its check box ticked as the option stands, and Zoom's
 * list greys Zoom to Selection while nothing is selected.
 */
class DependencyToolstripListsTest {

    @Test
    void optionsOpensItsListAndZoomGreysZoomToSelection(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        SingletonProjectStore.enableUIResponse(true);
        File root = Files.createDirectory(dir.resolve("birds")).toFile().getCanonicalFile();
        File report = Files.writeString(root.toPath().resolve("heron_report.m"),
                "function heron_report\nn = nest_count(3);\ndisp(wing_span(n));\n").toFile();
        File nests = Files.writeString(root.toPath().resolve("nest_count.m"), "function y = nest_count(x)\ny = 2 * x;\n").toFile();
        File wings = Files.writeString(root.toPath().resolve("wing_span.m"), "function y = wing_span(x)\ny = x + 1;\n").toFile();
        new ProjectCreator().setProjectDirectory(root).setProjectName("Birds").create(false).add(Arrays.asList(report, nests, wings));

        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        SwingUtilities.invokeAndWait(() -> Frame.getFrames()[0].setBounds(0, 0, 1280, 1000));
        SingletonProjectStore.getInstance().addTopLevelProject(root);
        try {
            waitFor(() -> SingletonProjectCanvasController.getInstance().getChild() instanceof ProjectUI ? true : null);
            JTree views = (JTree) waitFor(() -> find("ProjectTaskTree"));
            SwingUtilities.invokeAndWait(() -> {
                for (int row = 0; row < views.getRowCount(); row++) {
                    Object node = ((DefaultMutableTreeNode) views.getPathForRow(row).getLastPathComponent()).getUserObject();
                    if (node instanceof DependencyAnalysisViewNode) {
                        views.setSelectionRow(row);
                    }
                }
            });
            AbstractButton analyze = (AbstractButton) waitFor(() -> {
                Component button = find("dependency.analyzeButton");
                return button != null && button.isEnabled() ? button : null;
            });
            SwingUtilities.invokeAndWait(analyze::doClick);
            // The tab's graph tools work once the analysis shows its graph: Zoom to Fit is on in Zoom's list.
            PopupList zoomList = waitFor(() -> {
                Component zoom = find("simulink_project_dependency_toolset:graph_zoom");
                PopupList list = zoom == null ? null : popup((TSDropDownButton) zoom);
                return list != null && values(list, ListItem.ENABLED_STATE).get(values(list, ListItem.TITLE).indexOf("Zoom to Fit"))
                        ? list : null;
            });
            List<String> zooms = values(zoomList, ListItem.TITLE);
            assertEquals(false, values(zoomList, ListItem.ENABLED_STATE).get(zooms.indexOf("Zoom to Selection")),
                    "nothing is selected");
            assertEquals(true, values(zoomList, ListItem.ENABLED_STATE).get(zooms.indexOf("Zoom Out")));

            TSDropDownButton options = (TSDropDownButton) find("simulink_project_dependency_toolset:analyze_options");
            PopupList optionsList = popup(options);
            assertEquals(List.of("Analyze C and C++ code", "Analyze external toolboxes"), values(optionsList, ListItem.TITLE));
            assertEquals(List.of(true, true), values(optionsList, ListItem.HAS_CHECKBOX));
            assertEquals(List.of(true, false), values(optionsList, ListItem.CHECKVALUE_STATE), "each option ticked as it stands");
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    /** The list the tool's drop-down shows, as its popup listener hands it over. */
    private static PopupList popup(TSDropDownButton button) throws Exception {
        assertNotNull(button.getPopupListener(), button.getName() + " opens a list");
        AtomicReference<JComponent> shown = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> button.getPopupListener().onPopupEvent(button, shown::set));
        return (PopupList) shown.get();
    }

    private static <T> List<T> values(PopupList list, Attribute<T> attribute) {
        return onEdt(() -> {
            List<T> values = new ArrayList<>();
            ListModel<?> model = list.getModel();
            for (int i = 0; i < model.getSize(); i++) {
                values.add(((ListItem) model.getElementAt(i)).getAttributes().getAttribute(attribute));
            }
            return values;
        });
    }

    private static <T> T waitFor(Callable<T> probe) throws Exception {
        for (int i = 0; i < 150; i++) {
            T found = probe.call();
            if (found != null) {
                return found;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("timed out");
    }

    private static Component find(String name) {
        return onEdt(() -> {
            for (Window window : Window.getWindows()) {
                Component found = find(window, name);
                if (found != null) {
                    return found;
                }
            }
            return null;
        });
    }

    private static Component find(Component c, String name) {
        if (name.equals(c.getName()) && c.isShowing()) {
            return c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                Component found = find(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> read) {
        FutureTask<T> task = new FutureTask<T>(read);
        try {
            SwingUtilities.invokeAndWait(task);
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
