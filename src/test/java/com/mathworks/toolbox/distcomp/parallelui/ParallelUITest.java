package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mwswing.MJTiledPane;
import com.mathworks.mwswing.SimpleDOMParser;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job: the Parallel Command Window on four simulated labs; a command gives each lab's output, clc clears it. */
class ParallelUITest {

    private static synchronized ParallelCommandWindow window() throws Exception {
        if (ParallelCommandWindow.getInstance() == null) ParallelUI.main(new String[] {"4"});
        ParallelCommandWindow window = null;
        for (int i = 0; i < 100 && window == null; i++) {
            Thread.sleep(100);
            window = ParallelCommandWindow.getInstance();
        }
        assertNotNull(window);
        return window;
    }

    @Test
    void commandGivesEachLabsOutputAndClcClearsThePanes() throws Exception {
        ParallelCommandWindow pcw = window();
        List<OutputTextPane> panes = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            find(pcw, panes);
            pcw.evaluate(new String[] {"labindex"});
        });
        assertEquals(4, panes.size());
        for (int lab = 1; lab <= 4; lab++) {
            String expected = "ans =\n     " + lab;
            OutputTextPane pane = panes.get(lab - 1);
            for (int i = 0; i < 50 && !text(pane).contains(expected); i++) Thread.sleep(100);
            assertTrue(text(pane).contains(expected), text(pane));
        }
        SwingUtilities.invokeAndWait(() -> pcw.evaluate(new String[] {"clc"}));
        for (OutputTextPane pane : panes) {
            assertTrue(!text(pane).contains("ans ="), text(pane));
        }
    }

    /** The desktop tool bar's Undo button (the history's Undo Delete) shows its icon, as Cut, Copy, Paste and Redo do. */
    @Test
    void undoButtonShowsItsIcon() throws Exception {
        ParallelCommandWindow pcw = window();
        javax.swing.AbstractButton[] undo = new javax.swing.AbstractButton[1];
        for (int i = 0; i < 100 && (undo[0] == null || !(undo[0].getAction() instanceof com.mathworks.widgets.action.AbstractUndoAction)); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> undo[0] = findNamed(SwingUtilities.getRoot(pcw), "UndoButton"));
        }
        SwingUtilities.invokeAndWait(() -> assertNotNull(undo[0].getIcon(), "the Undo button is blank"));
    }

    /** The saved layout brings the four tiles back after a merge; a layout whose tiles overlap is refused. */
    @Test
    void savedTileLayoutIsRestoredAndAnOverlappingOneRefused() throws Exception {
        ParallelCommandWindow pcw = window();
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                MJTiledPane tiles = find(pcw, MJTiledPane.class);
                assertEquals(4, tiles.getTileCount());
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                Element saved = doc.createElement("ParallelCommandWindow");
                doc.appendChild(saved);
                pcw.saveState(doc, saved);
                StringWriter xml = new StringWriter();
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));

                find(pcw, OutputOrganizer.class).setTiling(new Dimension(1, 1));
                assertEquals(1, tiles.getTileCount());
                pcw.restoreState(new SimpleDOMParser().parse(new StringReader(xml.toString())));
                assertEquals(4, tiles.getTileCount());
                assertEquals(new Dimension(2, 2), tiles.getGridSize());

                find(pcw, OutputOrganizer.class).setTiling(new Dimension(1, 1));
                String overlapping = xml.toString().replaceFirst("Column=\"1\"", "Column=\"0\"");
                pcw.restoreState(new SimpleDOMParser().parse(new StringReader(overlapping)));
                assertEquals(1, tiles.getTileCount());
                find(pcw, OutputOrganizer.class).setTiling(new Dimension(2, 2));
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) throw failure[0];
    }

    /** After two tiles are merged down each column, the 2 x 1 layout that is saved loads again. */
    @Test
    void layoutSavedAfterAMergeLoadsAgain() throws Exception {
        ParallelCommandWindow pcw = window();
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                MJTiledPane tiles = find(pcw, MJTiledPane.class);
                find(pcw, OutputOrganizer.class).setTiling(new Dimension(2, 2));
                tiles.setRowSpan(0, 0, 2);
                tiles.setRowSpan(0, 1, 2);
                assertEquals(new Dimension(2, 1), tiles.getGridSize());
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                Element saved = doc.createElement("ParallelCommandWindow");
                doc.appendChild(saved);
                pcw.saveState(doc, saved);
                StringWriter xml = new StringWriter();
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));

                find(pcw, OutputOrganizer.class).setTiling(new Dimension(1, 1));
                pcw.restoreState(new SimpleDOMParser().parse(new StringReader(xml.toString())));
                assertEquals(2, tiles.getTileCount());
                assertEquals(new Dimension(2, 1), tiles.getGridSize());
                find(pcw, OutputOrganizer.class).setTiling(new Dimension(2, 2));
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) throw failure[0];
    }

    /** Deleting the two oldest commands of a full, wrapped history keeps the newest; undo brings them back in order. */
    @Test
    void deleteAndUndoInAFullHistoryKeepTheCommands() throws Exception {
        List<String> rows = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            OutputCollection history = new OutputCollection(1, -1, -1, 3);
            for (String command : new String[] {"a", "b", "c", "d"}) history.addCommand(command, null, new IntSet(1));
            OutputCollection.CommandTableModel model = (OutputCollection.CommandTableModel) history.getTableModel();
            model.delete(new int[] {0, 1});
            for (int r = 0; r < model.getRowCount(); r++) rows.add(model.getValueAt(r, 2).toString());
            model.undoLastDeletion();
            for (int r = 0; r < model.getRowCount(); r++) rows.add(model.getValueAt(r, 2).toString());
        });
        assertEquals(List.of("d", "b", "c", "d"), rows);
    }

    /** Targets typed as 1,2:5 reach all five labs. */
    @Test
    void rangeAfterTheValueBelowItKeepsEveryLab() throws Exception {
        assertEquals(5, new IntSet("1,2:5").size());
    }

    /** A link right after a '<' is found; an anchor without a quoted target stays as typed. */
    @Test
    void linksAreFoundAndOtherTextKept() {
        char[] text = "<<a href=\"u\">t</a> <a href=u>v".toCharArray();
        HyperLinkScanner scanner = new HyperLinkScanner(text, 0, text.length);
        assertEquals("<t <a href=u>v", new String(text, 0, scanner.getStrippedLength()));
        assertEquals(1, scanner.getLinkCount());
    }

    /** Evaluating part of a line runs only the selected text. */
    @Test
    void evaluateSelectionRunsOnlyTheSelectedText() throws Exception {
        ParallelCommandWindow pcw = window();
        String[] last = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            CommandInputPane input = find(pcw, CommandInputPane.class);
            input.setText("disp a;disp b");
            input.select(0, 6);
            input.getActionMap().get("evaluate-selection").actionPerformed(null);
            javax.swing.table.TableModel model = find(pcw, CommandHistoryTable.class).getModel();
            last[0] = model.getValueAt(model.getRowCount() - 1, 2).toString();
        });
        assertEquals("disp a", last[0]);
    }

    private static <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static javax.swing.AbstractButton findNamed(Component c, String name) {
        if (c instanceof javax.swing.AbstractButton && name.equals(c.getName())) return (javax.swing.AbstractButton) c;
        if (c instanceof Container) for (Component k : ((Container) c).getComponents()) {
            javax.swing.AbstractButton found = findNamed(k, name);
            if (found != null) return found;
        }
        return null;
    }

    private static String text(OutputTextPane pane) throws Exception {
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> text[0] = pane.getText());
        return text[0];
    }

    private static void find(Container root, List<OutputTextPane> panes) {
        for (Component c : root.getComponents()) {
            if (c instanceof OutputTextPane) panes.add((OutputTextPane) c);
            else if (c instanceof Container) find((Container) c, panes);
        }
    }
}
