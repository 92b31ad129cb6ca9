package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.mathworks.comparisons.compare.ComparisonDefinitionBuilder;
import com.mathworks.comparisons.gui.report.ComparisonReport;
import com.mathworks.comparisons.main.ComparisonDriver;
import com.mathworks.comparisons.main.ComparisonUtilities;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.util.SerializingColorManager;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.gui.printable.HTMLUtils;
import com.mathworks.toolbox.rptgenxmlcomp.gui.printable.WebDisplayService;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.DeltaMJTable;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.DeltaMJTree;
import com.mathworks.toolbox.rptgenxmlcomp.util.XMLCompUtils;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The comparison tool shows the XML comparison's report; its tools expand the trees; the report saves as HTML. */
class XMLComparisonReportWindowTest {

    private static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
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

    @Test
    void reportShowsTheDifferencesAndSavesThemAsHtml(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        File left = XMLComparisonPluginTest.write(dir, "left.xml", XMLComparisonPluginTest.LEFT);
        File right = XMLComparisonPluginTest.write(dir, "right.xml", XMLComparisonPluginTest.RIGHT);
        List<ComparisonSource> sources = ComparisonUtilities.convertFilesToComparisonSources(Arrays.asList(left, right));
        ComparisonDefinitionBuilder builder = new ComparisonDefinitionBuilder();
        builder.addComparisonSources(sources);
        builder.setComparisonType(XMLCompUtils.getXMLComparisonType(sources));
        ComparisonDriver driver = new ComparisonDriver(builder.build());
        driver.compareAndDisplay(null, null);

        AtomicReference<ComparisonReport> report = new AtomicReference<>();
        AtomicReference<DeltaMJTable> table = new AtomicReference<>();
        for (int i = 0; i < 100 && (table.get() == null || table.get().getRowCount() == 0); i++) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    if (window.isShowing() && !find(window, ComparisonReport.class).isEmpty()) {
                        report.set(find(window, ComparisonReport.class).get(0));
                        List<DeltaMJTable> tables = find(window, DeltaMJTable.class);
                        table.set(tables.isEmpty() ? null : tables.get(0));
                    }
                }
            });
        }
        assertNotNull(table.get(), "no report window");
        // The report opens at the first difference: the book's changed title.
        assertTrue(table.get().getValueAt(0, 2).toString().contains("Dune Messiah"));

        AtomicReference<Integer> rows = new AtomicReference<>();
        AtomicReference<Integer> collapsed = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            DeltaMJTree<?> tree = find(report.get(), DeltaMJTree.class).get(0);
            tree.collapseRow(0);
            collapsed.set(tree.getRowCount());
            for (AbstractButton button : find(report.get(), AbstractButton.class)) {
                if ("fold_expand_all".equals(button.getName())) {
                    button.doClick();
                }
            }
            rows.set(tree.getRowCount());
        });
        assertTrue(collapsed.get() == 1 && rows.get() == 3, "expand all shows the book and the magazine again: " + rows.get());
        // With no row selected (the collapse selected the library), the changed book's row is filled
        // with the modified colour; the library's row stays plain.
        AtomicReference<int[]> pixels = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            DeltaMJTree<?> tree = find(report.get(), DeltaMJTree.class).get(0);
            tree.clearSelection();
            BufferedImage image = new BufferedImage(tree.getWidth(), tree.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            tree.paint(g);
            g.dispose();
            Rectangle root = tree.getRowBounds(0);
            Rectangle book = tree.getRowBounds(1);
            pixels.set(new int[] {image.getRGB(tree.getWidth() - 2, root.y + root.height / 2),
                image.getRGB(tree.getWidth() - 2, book.y + book.height / 2), tree.getBackground().getRGB()});
        });
        assertEquals(pixels.get()[2], pixels.get()[0]);
        assertEquals(SerializingColorManager.getInstance().getCurrentProfile().getColor("ModifiedLineColor").getRGB(), pixels.get()[1]);

        // HTML Report: the chooser offers HTML files; a name without extension is saved as .html and shown.
        CompletableFuture<File> shown = new CompletableFuture<>();
        var previous = WebDisplayService.setWebReportShowFactory(() -> shown::complete);
        SwingUtilities.invokeLater(() -> find(report.get(), AbstractButton.class).stream()
                .filter(b -> "save_to_html".equals(b.getName())).findFirst().get().doClick());
        AtomicReference<JFileChooser> chooser = new AtomicReference<>();
        for (int i = 0; i < 100 && chooser.get() == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
                    .flatMap(w -> find(w, JFileChooser.class).stream()).findFirst().ifPresent(chooser::set));
        }
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("HTML files (*.html, *.htm)", chooser.get().getFileFilter().getDescription());
            chooser.get().setSelectedFile(dir.resolve("report").toFile());
            chooser.get().approveSelection();
        });
        File html = shown.get(30, TimeUnit.SECONDS);
        WebDisplayService.setWebReportShowFactory(previous);
        assertEquals(dir.resolve("report.html").toFile(), html);
        String text = new String(Files.readAllBytes(html.toPath()));
        assertTrue(text.contains("magazine") && text.contains("journal") && text.contains("Dune&nbsp;Messiah"), text);
        // The Environment row gives the engine's version.
        assertTrue(text.contains("<td>" + NativeMatlab.GetMatlabVersion() + "</td>"), text);
        // The File path row names the files' folder.
        assertTrue(text.contains("<td>" + HTMLUtils.makePathLineWrappable(dir.toString()) + "</td>"), text);
        SwingUtilities.invokeAndWait(() -> report.get().close());
    }

    /** Refresh compares the files as they are now; Swap Sides compares them with left and right exchanged. */
    @Test
    void refreshAndSwapSidesCompareAgain(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        List<File> files = Arrays.asList(XMLComparisonPluginTest.write(dir, "left.xml", XMLComparisonPluginTest.LEFT),
            XMLComparisonPluginTest.write(dir, "right.xml", XMLComparisonPluginTest.RIGHT));
        List<ComparisonSource> sources = ComparisonUtilities.convertFilesToComparisonSources(files);
        ComparisonDefinitionBuilder builder = new ComparisonDefinitionBuilder();
        builder.addComparisonSources(sources);
        builder.setComparisonType(XMLCompUtils.getXMLComparisonType(sources));
        new ComparisonDriver(builder.build()).compareAndDisplay(null, null);
        // The changed title's row: the left file's value in the first column, the right file's in the third.
        ComparisonReport report = awaitReport(2, "Dune Messiah");
        XMLComparisonPluginTest.write(dir, "right.xml", XMLComparisonPluginTest.RIGHT.replace("Dune Messiah", "Children of Dune"));
        click(report, "refresh");
        ComparisonReport refreshed = awaitReport(2, "Children of Dune");
        click(refreshed, "swap_sides");
        ComparisonReport swapped = awaitReport(0, "Children of Dune");
        SwingUtilities.invokeAndWait(swapped::close);
    }

    /** The row the user selects is filled with the tree's selection colour; the row left is filled with its difference colour again. */
    @Test
    void selectedRowIsPaintedInTheSelectionColour(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        List<File> files = Arrays.asList(XMLComparisonPluginTest.write(dir, "left.xml", XMLComparisonPluginTest.LEFT),
            XMLComparisonPluginTest.write(dir, "right.xml", XMLComparisonPluginTest.RIGHT));
        List<ComparisonSource> sources = ComparisonUtilities.convertFilesToComparisonSources(files);
        ComparisonDefinitionBuilder builder = new ComparisonDefinitionBuilder();
        builder.addComparisonSources(sources);
        builder.setComparisonType(XMLCompUtils.getXMLComparisonType(sources));
        new ComparisonDriver(builder.build()).compareAndDisplay(null, null);
        ComparisonReport report = awaitReport(2, "Dune Messiah");
        AtomicReference<int[]> pixels = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            DeltaMJTree<?> tree = find(report, DeltaMJTree.class).get(0);
            // The report opens at the book's row; the user selects the removed magazine's row.
            int book = tree.getLeadSelectionRow();
            int magazine = -1;
            for (int row = 0; row < tree.getRowCount(); row++) {
                if (((LightweightNode) tree.getPathForRow(row).getLastPathComponent()).getName().equals("magazine")) {
                    magazine = row;
                }
            }
            tree.setSelectionRow(magazine);
            BufferedImage image = new BufferedImage(tree.getWidth(), tree.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            tree.paint(g);
            g.dispose();
            Rectangle left = tree.getRowBounds(book);
            Rectangle selected = tree.getRowBounds(magazine);
            pixels.set(new int[] {image.getRGB(tree.getWidth() - 2, selected.y + selected.height / 2),
                image.getRGB(tree.getWidth() - 2, left.y + left.height / 2)});
        });
        assertEquals(UIManager.getColor("Tree.selectionBackground").getRGB(), pixels.get()[0]);
        assertEquals(SerializingColorManager.getInstance().getCurrentProfile().getColor("ModifiedLineColor").getRGB(), pixels.get()[1]);
        SwingUtilities.invokeAndWait(report::close);
    }

    /** Export to Workspace with a name that is no variable name shows why and asks for the name again. */
    @Test
    void exportToWorkspaceRefusesANameThatIsNoVariableName(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        List<File> files = Arrays.asList(XMLComparisonPluginTest.write(dir, "left.xml", XMLComparisonPluginTest.LEFT),
            XMLComparisonPluginTest.write(dir, "right.xml", XMLComparisonPluginTest.RIGHT));
        List<ComparisonSource> sources = ComparisonUtilities.convertFilesToComparisonSources(files);
        ComparisonDefinitionBuilder builder = new ComparisonDefinitionBuilder();
        builder.addComparisonSources(sources);
        builder.setComparisonType(XMLCompUtils.getXMLComparisonType(sources));
        new ComparisonDriver(builder.build()).compareAndDisplay(null, null);
        ComparisonReport report = awaitReport(2, "Dune Messiah");
        SwingUtilities.invokeLater(() -> find(report, AbstractButton.class).stream()
            .filter(b -> "save_to_workspace".equals(b.getName())).findFirst().get().doClick());
        JOptionPane ask = awaitShowing(JOptionPane.class);
        SwingUtilities.invokeAndWait(() -> {
            find(ask, JTextField.class).get(0).setText("2nd edits");
            find(ask, JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
        });
        JTextComponent message = awaitShowing(JTextComponent.class, c -> "InformationDialog".equals(SwingUtilities.getWindowAncestor(c).getName()));
        AtomicReference<String> text = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                text.set(message.getDocument().getText(0, message.getDocument().getLength()).trim());
            } catch (javax.swing.text.BadLocationException e) {
                throw new IllegalStateException(e);
            }
            find(SwingUtilities.getWindowAncestor(message), JButton.class).stream()
                .filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
        });
        assertEquals("\"2nd edits\" is not a valid variable name. Enter another name.", text.get());
        // The name is asked again; Cancel ends the export.
        JOptionPane again = awaitShowing(JOptionPane.class);
        SwingUtilities.invokeAndWait(() -> find(again, JButton.class).stream()
            .filter(b -> "Cancel".equals(b.getText())).findFirst().get().doClick());
        SwingUtilities.invokeAndWait(report::close);
    }

    private static <T extends Component> T awaitShowing(Class<T> type) throws Exception {
        return awaitShowing(type, c -> true);
    }

    /** The first showing component of the type that passes the test, in a showing window. */
    private static <T extends Component> T awaitShowing(Class<T> type, java.util.function.Predicate<T> test) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        for (int i = 0; i < 150 && found.get() == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
                .flatMap(w -> find(w, type).stream()).filter(c -> c.isShowing() && test.test(c))
                .findFirst().ifPresent(found::set));
        }
        assertNotNull(found.get(), "no " + type.getSimpleName() + " shows");
        return found.get();
    }

    /** The report showing whose first difference's row holds the text in the column, once its tools are on. */
    private static ComparisonReport awaitReport(int column, String text) throws Exception {
        AtomicReference<ComparisonReport> found = new AtomicReference<>();
        for (int i = 0; i < 150 && found.get() == null; i++) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
                .flatMap(w -> find(w, ComparisonReport.class).stream()).filter(r -> find(r, DeltaMJTable.class).stream()
                    .anyMatch(t -> t.getRowCount() > 0 && String.valueOf(t.getValueAt(0, column)).contains(text))
                    && find(r, AbstractButton.class).stream().anyMatch(b -> "refresh".equals(b.getName()) && b.isEnabled()))
                .findFirst().ifPresent(found::set));
        }
        assertNotNull(found.get(), "no report with " + text);
        return found.get();
    }

    private static void click(ComparisonReport report, String tool) throws Exception {
        SwingUtilities.invokeAndWait(() -> find(report, AbstractButton.class).stream()
            .filter(b -> tool.equals(b.getName())).findFirst().get().doClick());
    }
}
