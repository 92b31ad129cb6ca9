package com.mathworks.bde;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.bde.actions.BDEAppContext;
import com.mathworks.bde.actions.DeleteAction;
import com.mathworks.bde.actions.ExpandAction;
import com.mathworks.bde.actions.LayoutAction;
import com.mathworks.bde.actions.LayoutListener;
import com.mathworks.bde.actions.BaseBDEAppContext;
import com.mathworks.bde.actions.MoveAction;
import com.mathworks.bde.clients.DiagramViewDTClient;
import com.mathworks.bde.components.BDEFontPicker;
import com.mathworks.bde.components.BlockPropertyPanel;
import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.components.export.PDFExporter;
import com.mathworks.bde.components.export.SaveDiagramAsPanel;
import com.mathworks.bde.components.export.SVGExporter;
import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.diagram.GraphDiagram;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.lines.Line;
import com.mathworks.mwswing.MJFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The block-diagram editor (run under Xvfb): a diagram client with two blocks and a line; the move
 * action moves the selected block, the delete action removes it with its line, and the diagram
 * exports to SVG and PDF files.
 */
class DiagramEditorTest {

    @Test
    void twoBlocksAndALineMoveDeleteAndExport(@TempDir Path dir) throws Exception {
        GraphDiagram diagram = new GraphDiagram();
        Block a = new Block();
        a.setName("Source");
        a.setBounds(40, 40, 80, 40);
        Block b = new Block();
        b.setName("Sink");
        b.setBounds(260, 160, 80, 40);
        diagram.add(a);
        diagram.add(b);
        diagram.add(new Line(a, b));

        SwingUtilities.invokeAndWait(() -> {
            DiagramViewDTClient client = new DiagramViewDTClient("Diagram", diagram);
            JFrame frame = new JFrame("Diagram");
            frame.getContentPane().add(client);
            frame.setSize(640, 480);
            frame.setVisible(true);
            DiagramView view = client.getDiagramPane().getDiagramView();
            BDEAppContext ctx = view.getAppContext();

            Rectangle r = new Rectangle(0, 0, view.getWidth(), view.getHeight());
            assertTrue(new SVGExporter(view).exportToFile(view, dir.resolve("d.svg").toString(), 1, 1, r));
            assertTrue(new PDFExporter(view).exportToFile(view, dir.resolve("d.pdf").toString(), 1, 1, r));

            diagram.getSelectionManager().add(b);
            new MoveAction(ctx, 20, -10).actionPerformed(null);
            assertEquals(new Rectangle(280, 150, 80, 40), b.getBounds());

            new DeleteAction(ctx).actionPerformed(null);
            assertEquals(1, diagram.getElements().getCollection().size());
            frame.dispose();
        });
        String svg = Files.readString(dir.resolve("d.svg"));
        assertTrue(svg.contains("<svg") && svg.contains("Sink"));
        assertTrue(new String(Files.readAllBytes(dir.resolve("d.pdf")), 0, 5, "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    void theForceDirectedLayoutSpreadsLinkedBlocksToTheEdgeLength() throws Exception {
        GraphDiagram diagram = new GraphDiagram();
        Block a = new Block();
        a.setBounds(100, 100, 40, 20);
        Block b = new Block();
        b.setBounds(110, 105, 40, 20);
        diagram.add(a);
        diagram.add(b);
        diagram.add(new Line(a, b));

        LayoutAction layout = new LayoutAction(new BaseBDEAppContext(diagram, null, null));
        layout.setEdgeLength(200);
        CountDownLatch done = new CountDownLatch(1);
        LayoutListener listener = new LayoutListener() {
            public void layoutPerecentageEvent(double fraction) {
            }

            public void layoutComplete() {
                done.countDown();
            }
        };
        layout.addListener(listener);
        layout.actionPerformed(null);
        assertTrue(done.await(20, TimeUnit.SECONDS));

        double dx = a.getBounds().getCenterX() - b.getBounds().getCenterX();
        double dy = a.getBounds().getCenterY() - b.getBounds().getCenterY();
        double distance = Math.sqrt(dx * dx + dy * dy);
        assertTrue(distance > 150 && distance < 260, "centres " + distance + " apart");
    }

    @Test
    void aCopiedDiagramKeepsItsBlocksInOrder() {
        Diagram diagram = new Diagram();
        Block a = new Block();
        a.setName("Front");
        Block b = new Block();
        b.setName("Back");
        diagram.add(a);
        diagram.add(b);
        diagram.add(new Line(a, b));

        List copies = (List) diagram.copy().getElements().getCollection();
        assertEquals(2, copies.size());
        assertEquals("Front", ((Block) copies.get(0)).getName());
        assertEquals("Back", ((Block) copies.get(1)).getName());
    }

    @Test
    void expandMovesTheBlocksApart() throws Exception {
        GraphDiagram diagram = new GraphDiagram();
        Block a = new Block();
        a.setBounds(100, 100, 40, 20);
        Block b = new Block();
        b.setBounds(300, 100, 40, 20);
        diagram.add(a);
        diagram.add(b);

        SwingUtilities.invokeAndWait(() ->
            new ExpandAction(new BaseBDEAppContext(diagram, null, null)).actionPerformed(null));
        assertTrue(b.getBounds().x - a.getBounds().x > 200, "blocks at " + a.getBounds().x + " and " + b.getBounds().x);
    }

    @Test
    void leavingTheMixedNameFieldUneditedKeepsTheBlockNames() throws Exception {
        Block a = new Block();
        a.setName("Source");
        Block b = new Block();
        b.setName("Sink");

        SwingUtilities.invokeAndWait(() -> {
            JTextField field = new BlockPropertyPanel(new Block[] {a, b}).createNameTextField();
            for (FocusListener listener : field.getFocusListeners()) {
                listener.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
            }
        });
        assertEquals("Source", a.getName());
        assertEquals("Sink", b.getName());
    }

    @Test
    void aSizeChosenAfterSettingThePickerByNamesResizesTheBlockFonts() throws Exception {
        Block a = new Block();
        a.setFont(new Font("Dialog", Font.PLAIN, 10));
        Block b = new Block();
        b.setFont(new Font("Dialog", Font.BOLD, 12));

        SwingUtilities.invokeAndWait(() -> {
            BDEFontPicker picker = new BlockPropertyPanel(new Block[] {a, b}).createTextFontPicker();
            picker.setSelectedFont("mixed", "mixed", "mixed");
            ((JComboBox) named(picker, "FontSize_ComboBox")).setSelectedItem("14");
        });
        assertEquals(14, a.getFont().getSize());
        assertEquals(14, b.getFont().getSize());
    }

    @Test
    void aLineJoinsADiagramThatGrowsToFitItsBlocks() {
        Diagram diagram = new Diagram();
        diagram.setGrowDiagramToFitBlocks(true);
        Block a = new Block();
        a.setBounds(40, 40, 80, 40);
        Block b = new Block();
        b.setBounds(260, 160, 80, 40);
        diagram.add(a);
        diagram.add(b);
        Line line = new Line(a, b);
        diagram.add(line);

        assertTrue(diagram.getElements().getCollection().contains(line));
    }

    @Test
    void aLineMovedToAnotherBlockStaysWhenItsFormerBlockIsRemoved() {
        Diagram diagram = new Diagram();
        Block a = new Block();
        Block b = new Block();
        Block c = new Block();
        diagram.add(a);
        diagram.add(b);
        diagram.add(c);
        Line line = new Line(a, b);
        diagram.add(line);

        line.setEndConnection(c);
        diagram.remove(b);
        assertTrue(diagram.getElements().getCollection().contains(line));
    }

    @Test
    void aCompressedSvgExportIsGzipped(@TempDir Path dir) throws Exception {
        GraphDiagram diagram = new GraphDiagram();
        Block a = new Block();
        a.setName("Source");
        a.setBounds(40, 40, 80, 40);
        diagram.add(a);
        Path file = dir.resolve("d.svgz");

        SwingUtilities.invokeAndWait(() -> {
            DiagramViewDTClient client = new DiagramViewDTClient("Diagram", diagram);
            JFrame frame = new JFrame("Diagram");
            frame.getContentPane().add(client);
            frame.setSize(640, 480);
            frame.setVisible(true);
            DiagramView view = client.getDiagramPane().getDiagramView();
            Rectangle r = new Rectangle(0, 0, view.getWidth(), view.getHeight());
            assertTrue(new SVGExporter(view).exportToFile(view, file.toString(), 1, 1, r));
            frame.dispose();
        });
        try (InputStream in = new GZIPInputStream(Files.newInputStream(file))) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<svg"));
        }
    }

    @Test
    void theExportDialogSavesAFractionalSizeUnderACommaLocale(@TempDir Path dir) throws Exception {
        GraphDiagram diagram = new GraphDiagram();
        diagram.setWidth(1001);
        diagram.setHeight(601);
        Block a = new Block();
        a.setBounds(40, 40, 80, 40);
        diagram.add(a);
        Path file = dir.resolve("d.svg");
        MJFrame[] frame = new MJFrame[1];
        SaveDiagramAsPanel[] panel = new SaveDiagramAsPanel[1];
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            SwingUtilities.invokeAndWait(() -> {
                DiagramViewDTClient client = new DiagramViewDTClient("Diagram", diagram);
                frame[0] = new MJFrame("Diagram");
                frame[0].getContentPane().add(client);
                frame[0].setSize(640, 480);
                frame[0].setVisible(true);
                panel[0] = new SaveDiagramAsPanel(client.getDiagramPane().getDiagramView().getAppContext());
            });
            // The dialog is modal; the click below runs in its event loop.
            SwingUtilities.invokeLater(() -> panel[0].showAsDialog(frame[0]));
            SwingUtilities.invokeAndWait(() -> {
                ((JTextField) named(panel[0], "SaveDiagramAs_FileName_TextField")).setText(file.toString());
                ((AbstractButton) named(panel[0], "SaveDiagramAs_OK_Button")).doClick();
            });
        } finally {
            Locale.setDefault(locale);
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
        }
        assertTrue(Files.exists(file));
    }

    private static Component named(Container container, String name) {
        for (Component c : container.getComponents()) {
            Component found = name.equals(c.getName()) ? c : named((Container) c, name);
            if (found != null)
                return found;
        }
        return null;
    }
}
