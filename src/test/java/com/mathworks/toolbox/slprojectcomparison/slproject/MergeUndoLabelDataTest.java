package com.mathworks.toolbox.slprojectcomparison.slproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.mathworks.comparisons.compare.ComparisonDefinitionBuilder;
import com.mathworks.comparisons.gui.report.ComparisonReport;
import com.mathworks.comparisons.main.ComparisonDriver;
import com.mathworks.comparisons.main.ComparisonUtilities;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.undo.Undoable;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.undo.UndoableState;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.DeltaMJTree;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.AbstractComparisonDriver;
import com.mathworks.toolbox.rptgenxmlcomp.util.XMLCompUtils;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.metadata.distributed.DistributedMetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.metadata.monolithic.MonolithicManagerFactory;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryDefinitionSet;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelDefinitionSet;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.MetadataComparisonDriver;
import com.mathworks.toolbox.slprojectcomparison.slproject.project.CurrentProjectProvider;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

/**
 * Two-way merge in the report of a project's label data: with the project loaded, "Merge Node" takes the
 * label's value from the other version into the project; the merge cannot be undone (undo stays off).
 */
class MergeUndoLabelDataTest {

    private static AbstractButton button(Container root, String name) {
        for (Component child : root.getComponents()) {
            if (child instanceof AbstractButton && name.equals(child.getName())) {
                return (AbstractButton) child;
            }
            AbstractButton found = child instanceof Container ? button((Container) child, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Object price(ProjectManager manager, File file) throws Exception {
        for (FileLabel label : manager.getLabels(file)) {
            if (label.getName().equals("Price")) {
                return label.getData();
            }
        }
        return null;
    }

    @Test
    void mergeNodeWritesTheLabelValueIntoTheProjectAndIsNotUndone(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("labelled")).toFile().getCanonicalFile();
        File script = Files.writeString(root.toPath().resolve("run.m"), "disp(1)").toFile();
        new ProjectCreator().setProjectDirectory(root).setProjectName("Labelled")
                .setMetadataManagerFactory(new DistributedMetadataManagerFactory()).create(false).dispose();
        SingletonProjectStore.getInstance().addTopLevelProject(root);
        try {
            ProjectManager manager = new CurrentProjectProvider().getProject();
            manager.add(Collections.singletonList(script));
            Category cost = manager.getCategoryManager().createCategory(new CategoryDefinitionSet("Cost").setLabelDataHandler("Double"));
            Label price = cost.createLabel(new LabelDefinitionSet("Price"));
            manager.addLabels(Collections.singletonList(script), Collections.singletonList(price));
            for (FileLabel label : manager.getLabels(script)) {
                if (label.getName().equals("Price")) {
                    label.setData(2.5);
                }
            }
            File right = new File(root, "resources/project/Root.type.Files/run.m.type.File/Data.type.LabelData.xml");
            File left = Files.createDirectories(dir.resolve("theirs")).resolve(right.getName()).toFile();
            Files.writeString(left.toPath(), Files.readString(right.toPath()).replace("Value=\"2.5\"", "Value=\"4.0\""));

            List<ComparisonSource> sources = ComparisonUtilities.convertFilesToComparisonSources(Arrays.asList(left, right));
            ComparisonDefinitionBuilder builder = new ComparisonDefinitionBuilder();
            builder.addComparisonSources(sources);
            builder.setComparisonType(XMLCompUtils.getXMLComparisonType(sources));
            ComparisonDriver driver = new ComparisonDriver(builder.build());
            assertTrue(driver.getDTClientPlugin() instanceof MetadataComparisonDriver, String.valueOf(driver.getDTClientPlugin()));
            driver.compareAndDisplay(null, null);

            AtomicReference<ComparisonReport> report = new AtomicReference<>();
            AtomicReference<AbstractButton> merge = new AtomicReference<>();
            AtomicReference<AbstractButton> undo = new AtomicReference<>();
            for (int i = 0; i < 150 && (merge.get() == null || !merge.get().isEnabled()); i++) {
                Thread.sleep(200);
                SwingUtilities.invokeAndWait(() -> {
                    for (Window window : Window.getWindows()) {
                        if (window.isShowing() && button(window, "merge_node") != null) {
                            merge.set(button(window, "merge_node"));
                            undo.set(button(window, "undo_merge"));
                            report.set((ComparisonReport) SwingUtilities.getAncestorOfClass(ComparisonReport.class, merge.get()));
                        }
                    }
                });
            }
            assertNotNull(merge.get(), "no merge tool in the report");
            assertTrue(merge.get().isEnabled(), "the changed label cannot be merged");
            SwingUtilities.invokeAndWait(() -> merge.get().doClick());
            for (int i = 0; i < 100 && !Double.valueOf(4.0).equals(price(manager, script)); i++) {
                Thread.sleep(100);
            }
            assertEquals(4.0, price(manager, script));
            assertTrue(Files.readString(right.toPath()).contains("Value=\"4.0\""), Files.readString(right.toPath()));

            Undoable undoable = ((AbstractComparisonDriver) driver.getDTClientPlugin()).getComparison().getUndoable();
            assertEquals(UndoableState.ERROR, undoable.getUndoState());
            assertFalse(undo.get().isEnabled());
            undoable.undo();
            assertEquals(4.0, price(manager, script));
            SwingUtilities.invokeAndWait(() -> report.get().close());
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    /**
     * Two label files whose shared label stands second on one side (the other side's file lacks the
     * first): the report pairs the shared label with itself, and Merge Node on it merges it as one label.
     */
    @Test
    void aSharedLabelStandingSecondMergesAsOneLabel(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("stocked")).toFile().getCanonicalFile();
        File script = Files.writeString(root.toPath().resolve("run.m"), "disp(1)").toFile();
        new ProjectCreator().setProjectDirectory(root).setProjectName("Stocked")
                .setMetadataManagerFactory(new DistributedMetadataManagerFactory()).create(false).dispose();
        SingletonProjectStore.getInstance().addTopLevelProject(root);
        try {
            ProjectManager manager = new CurrentProjectProvider().getProject();
            manager.add(Collections.singletonList(script));
            Label price = manager.getCategoryManager().createCategory(new CategoryDefinitionSet("Cost").setLabelDataHandler("Double"))
                    .createLabel(new LabelDefinitionSet("Price"));
            Label weight = manager.getCategoryManager().createCategory(new CategoryDefinitionSet("Mass").setLabelDataHandler("Double"))
                    .createLabel(new LabelDefinitionSet("Weight"));
            manager.addLabels(Collections.singletonList(script), Collections.singletonList(price));
            for (FileLabel label : manager.getLabels(script)) {
                if (label.getName().equals("Price")) {
                    label.setData(2.5);
                }
            }
            File right = new File(root, "resources/project/Root.type.Files/run.m.type.File/Data.type.LabelData.xml");
            File left = Files.createDirectories(dir.resolve("theirs")).resolve(right.getName()).toFile();
            Files.writeString(left.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Info><Label UUID=\"" + weight.getUUID()
                    + "\" Value=\"7.0\"/><Label UUID=\"" + price.getUUID() + "\" Value=\"4.0\"/></Info>\n");

            List<ComparisonSource> sources = ComparisonUtilities.convertFilesToComparisonSources(Arrays.asList(left, right));
            ComparisonDefinitionBuilder builder = new ComparisonDefinitionBuilder();
            builder.addComparisonSources(sources);
            builder.setComparisonType(XMLCompUtils.getXMLComparisonType(sources));
            new ComparisonDriver(builder.build()).compareAndDisplay(null, null);

            // The left side's Price row, selected as the user does, then Merge Node.
            AtomicReference<AbstractButton> merge = new AtomicReference<>();
            for (int i = 0; i < 150 && (merge.get() == null || !merge.get().isEnabled()); i++) {
                Thread.sleep(200);
                SwingUtilities.invokeAndWait(() -> {
                    for (Window window : Window.getWindows()) {
                        AbstractButton button = window.isShowing() ? button(window, "merge_node") : null;
                        DeltaMJTree<?> tree = button == null ? null : tree(window);
                        for (int row = 0; tree != null && row < tree.getRowCount(); row++) {
                            if (((LightweightNode) tree.getPathForRow(row).getLastPathComponent()).getName().equals("Label: Price")) {
                                // the report takes a selection up after the event that makes it: Merge Node is taken a pass later
                                if (tree.isRowSelected(row)) {
                                    merge.set(button);
                                } else {
                                    tree.setSelectionRow(row);
                                }
                            }
                        }
                    }
                });
            }
            assertNotNull(merge.get(), "no Price row or merge tool in the report");
            SwingUtilities.invokeAndWait(() -> merge.get().doClick());
            for (int i = 0; i < 100 && !Double.valueOf(4.0).equals(price(manager, script)); i++) {
                Thread.sleep(100);
            }
            assertEquals(4.0, price(manager, script));
            String merged = Files.readString(right.toPath());
            assertTrue(merged.contains("UUID=\"" + price.getUUID() + "\" Value=\"4.0\"") && merged.split("<Label ").length == 2, merged);
            SwingUtilities.invokeAndWait(() -> ((ComparisonReport) SwingUtilities.getAncestorOfClass(ComparisonReport.class, merge.get())).close());
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    @Test
    void aMonolithicMetadataComparisonShowsItsReport(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("whole")).toFile().getCanonicalFile();
        File script = Files.writeString(root.toPath().resolve("run.m"), "disp(1)").toFile();
        new ProjectCreator().setProjectDirectory(root).setProjectName("Whole")
                .setMetadataManagerFactory(new MonolithicManagerFactory()).create(false).dispose();
        SingletonProjectStore.getInstance().addTopLevelProject(root);
        try {
            ProjectManager manager = new CurrentProjectProvider().getProject();
            manager.add(Collections.singletonList(script));
            Category cost = manager.getCategoryManager().createCategory(new CategoryDefinitionSet("Cost").setLabelDataHandler("Double"));
            Label price = cost.createLabel(new LabelDefinitionSet("Price"));
            Label tax = cost.createLabel(new LabelDefinitionSet("Tax"));
            manager.addLabels(Collections.singletonList(script), Arrays.asList(price, tax));
            // The left holds Price and Tax, the right Tax alone: the shared Tax stands second on the left.
            File right = new File(root, "resources/project/Project.xml");
            String xml = Files.readString(right.toPath());
            File left = Files.createDirectories(dir.resolve("theirs")).resolve(right.getName()).toFile();
            Files.writeString(left.toPath(), xml);
            Files.writeString(right.toPath(), xml.replaceFirst("<Label UUID=\"" + price.getUUID() + "\"/>\\s*", ""));

            List<ComparisonSource> sources = ComparisonUtilities.convertFilesToComparisonSources(Arrays.asList(left, right));
            ComparisonDefinitionBuilder builder = new ComparisonDefinitionBuilder();
            builder.addComparisonSources(sources);
            builder.setComparisonType(XMLCompUtils.getXMLComparisonType(sources));
            new ComparisonDriver(builder.build()).compareAndDisplay(null, null);

            // The report's left tree, once it shows the project: only Price's label differs.
            AtomicReference<DeltaMJTree<?>> shown = new AtomicReference<>();
            List<String> labels = new java.util.ArrayList<>();
            for (int i = 0; i < 150 && shown.get() == null; i++) {
                Thread.sleep(200);
                SwingUtilities.invokeAndWait(() -> {
                    for (Window window : Window.getWindows()) {
                        DeltaMJTree<?> tree = window.isShowing() && window instanceof Frame
                                && ((Frame) window).getTitle().contains(left.getPath()) ? tree(window) : null;
                        if (tree != null && tree.getRowCount() > 0) {
                            for (int row = 0; row < tree.getRowCount(); row++) {
                                tree.expandRow(row);
                            }
                            for (int row = 0; row < tree.getRowCount(); row++) {
                                LightweightNode node = (LightweightNode) tree.getPathForRow(row).getLastPathComponent();
                                if (node.getTagName().equals("Label")) {
                                    node.getAllParameters().forEach(p -> labels.add(p.getName() + "=" + p.getValue()));
                                }
                            }
                            shown.set(tree);
                        }
                    }
                });
            }
            assertNotNull(shown.get(), "the monolithic metadata comparison shows no report");
            assertEquals(List.of("UUID=" + price.getUUID()), labels);
            SwingUtilities.invokeAndWait(() -> ((ComparisonReport) SwingUtilities.getAncestorOfClass(ComparisonReport.class, shown.get())).close());
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    /** The report's left tree. */
    private static DeltaMJTree<?> tree(Container root) {
        for (Component child : root.getComponents()) {
            DeltaMJTree<?> found = child instanceof DeltaMJTree ? (DeltaMJTree<?>) child
                    : child instanceof Container ? tree((Container) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
