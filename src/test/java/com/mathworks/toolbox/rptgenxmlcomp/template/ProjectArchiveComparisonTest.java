package com.mathworks.toolbox.rptgenxmlcomp.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.mathworks.comparisons.compare.ComparisonDefinitionBuilder;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.gui.report.ComparisonReport;
import com.mathworks.comparisons.main.ComparisonDriver;
import com.mathworks.comparisons.main.ComparisonUtilities;
import com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.info.CSPInfoIncludeRelativeFrom;
import com.mathworks.comparisons.source.property.CSPropertyComparisonCollection;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonController;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonStatus;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.DeltaMJTree;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.AbstractComparisonDriver;
import com.mathworks.toolbox.rptgenxmlcomp.template.projectarchive.ProjectArchiveFilesSource;
import com.mathworks.toolbox.rptgenxmlcomp.util.CompareAndReturnWaiter;
import com.mathworks.toolbox.rptgenxmlcomp.util.XMLCompUtils;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Two project archives compared as the comparison tool picks their kind: part by part, the project's files as one part. */
class ProjectArchiveComparisonTest {

    private static File archive(Path dir, String name, String project, String... files) throws Exception {
        File file = dir.resolve(name).toFile();
        String[] entries = {"metadata/templateProperties.xml", "<templateProperties/>",
            "metadata/mwcoreProperties.xml", "<mwcoreProperties><contentType>application/vnd.mathworks.project.archive</contentType></mwcoreProperties>",
            "metadata/coreProperties.xml", "<cp:coreProperties xmlns:cp=\"urn:cp\"><cp:category>Project</cp:category></cp:coreProperties>",
            "metadata/projectProperties.xml", "<projectProperties><name>" + project + "</name></projectProperties>"};
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String[] list : new String[][] {entries, files}) {
                for (int i = 0; i < list.length; i += 2) {
                    out.putNextEntry(new ZipEntry(list[i]));
                    out.write(list[i + 1].getBytes(StandardCharsets.UTF_8));
                    out.closeEntry();
                }
            }
        }
        return file;
    }

    @Test
    void comparesTheArchivesPartByPart(@TempDir Path dir) throws Throwable {
        NativeMatlab.startEngine(false);
        File left = archive(dir, "a.zip", "Demo", "fsroot/main.m", "disp(1)", "fsroot/util/b.m", "x = 1;");
        File right = archive(dir, "b.zip", "Demo2", "fsroot/main.m", "disp(1)", "fsroot/util/b.m", "x = 2;");
        CompareAndReturnWaiter waiter = new CompareAndReturnWaiter(left.getPath(), right.getPath(), new ComparisonParameterSetImpl());
        waiter.startComparison();
        AbstractComparisonDriver driver = (AbstractComparisonDriver) waiter.getComparisonResult().getDTClientPlugin();
        assertTrue(driver instanceof TemplateComparisonDriver);
        Set<String> changed = new HashSet<>();
        for (var difference : driver.getBaseComparison().getResult().get().getDifferences()) {
            assertEquals(String.valueOf(difference.getLeftSnippet()), String.valueOf(difference.getRightSnippet()));
            changed.add(String.valueOf(difference.getLeftSnippet()));
        }
        // The project's files differ (b.m), and the project properties' name; the core properties do not.
        assertEquals(Set.of("Comparison Root", "Project Files", "projectProperties", "name"), changed);
    }

    /**
     * The report's Compare button on the project files' row opens the comparison of the two archives' files,
     * which marks a file only one side holds and a file whose contents differ.
     */
    @Test
    void compareButtonOpensTheProjectFilesComparison(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        NativeMatlab.startEngine(false);
        File left = archive(dir, "a.zip", "Demo", "fsroot/main.m", "disp(1)", "fsroot/old.m", "y = 0;", "fsroot/util/b.m", "x = 1;");
        File right = archive(dir, "b.zip", "Demo", "fsroot/main.m", "disp(1)", "fsroot/util/b.m", "x = 2;");
        var sources = ComparisonUtilities.convertFilesToComparisonSources(Arrays.asList(left, right));
        ComparisonDefinitionBuilder builder = new ComparisonDefinitionBuilder();
        builder.addComparisonSources(sources);
        builder.setComparisonType(XMLCompUtils.getXMLComparisonType(sources));
        new ComparisonDriver(builder.build()).compareAndDisplay(null, null);
        DeltaMJTree<?>[] tree = new DeltaMJTree<?>[1];
        for (int i = 0; i < 100 && (tree[0] == null || tree[0].getSelectionCount() == 0); i++) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
                    .flatMap(w -> find(w, DeltaMJTree.class).stream()).findFirst().ifPresent(t -> tree[0] = t));
        }
        // A click on the button of the row the report opens at, its first difference.
        SwingUtilities.invokeAndWait(() -> {
            int row = tree[0].getLeadSelectionRow();
            Object node = tree[0].getPathForRow(row).getLastPathComponent();
            assertEquals("Project Files", node.toString());
            Component rendered = tree[0].getCellRenderer().getTreeCellRendererComponent(tree[0], node, true, false, true, row, false);
            Component button = find((Container) rendered, AbstractButton.class).stream().filter(Component::isVisible).findFirst().get();
            Rectangle bounds = tree[0].getRowBounds(row);
            int x = bounds.x + button.getX() + button.getWidth() / 2;
            int y = bounds.y + button.getY() + button.getHeight() / 2;
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                tree[0].dispatchEvent(new MouseEvent(tree[0], id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            }
        });
        Frame[] opened = new Frame[1];
        for (int i = 0; i < 100 && opened[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> Arrays.stream(Frame.getFrames()).filter(f -> f.isShowing() && f.getTitle().equals("a.zip - b.zip"))
                    .findFirst().ifPresent(f -> opened[0] = f));
        }
        assertTrue(opened[0] != null, "no comparison of the project files");
        SwingUtilities.invokeAndWait(() -> {
            var sides = find(opened[0], JTextArea.class);
            assertEquals("main.m\nold.m   (only on this side)\nutil/b.m   (contents differ)\n", sides.get(0).getText());
            assertEquals("main.m\nutil/b.m   (contents differ)\n", sides.get(1).getText());
            opened[0].dispose();
            find(SwingUtilities.getWindowAncestor(tree[0]), ComparisonReport.class).get(0).close();
        });
    }

    /** A template comparison whose run fails is no longer reported as comparing. */
    @Test
    void failedRunLeavesTheControllerReady() {
        XMLComparisonController controller = new XMLComparisonController(() -> {
            throw new ComparisonException("unreadable package");
        });
        assertThrows(ComparisonException.class, controller::start);
        assertEquals(XMLComparisonStatus.READY, controller.getStatus());
    }

    /** Disposing the source of an archive's files removes the folder the archive was extracted into. */
    @Test
    void disposeRemovesTheExtractedFiles(@TempDir Path dir) throws Exception {
        NativeMatlab.startEngine(false);
        ProjectArchiveFilesSource source = new ProjectArchiveFilesSource(
                archive(dir, "a.zip", "Demo", "fsroot/main.m", "disp(1)", "fsroot/util/b.m", "x = 1;"));
        source.getPropertyValue(CSPropertyComparisonCollection.getInstance(),
                new ComparisonSourcePropertyInfo[] {new CSPInfoIncludeRelativeFrom("")});
        File extracted = (File) source.getPropertyValue(CSPropertyReadableLocation.getInstance());
        assertTrue(extracted.list().length > 0);
        source.dispose();
        assertFalse(extracted.exists());
    }

    private static <T extends Component> java.util.List<T> find(Container root, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }
}
