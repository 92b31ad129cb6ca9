package com.mathworks.widgets.desk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The docking desktop (under Xvfb): a tool client undocks and docks again; the group's documents
 * (the notes, as examples/041_desk.jsh makes them) tile side by side and go back to tabs; a note
 * undocks into a frame of its own and docks again; the group is tiled again, and when the saved
 * layout is restored in a new Desktop whose documents are open, the tool stays docked and the
 * group's documents are tiled.
 */
class DesktopLayoutTest {

    private static JComponent document(String text) {
        JTextArea area = new JTextArea(text);
        area.putClientProperty(DTClientProperty.GROUP, "Notes");
        area.putClientProperty(DTClientProperty.MULTIPLE_INSTANCES, Boolean.TRUE);
        return area;
    }

    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static Desktop open(String name) throws Exception {
        Desktop[] d = new Desktop[1];
        onEdt(() -> {
            d[0] = new Desktop(name, true);
            d[0].addGroup("Notes");
            d[0].addClient(new JLabel("tools"), "Tools");
            d[0].addClient(document("one"), "Note 1");
            d[0].addClient(document("two"), "Note 2");
        });
        return d[0];
    }

    @Test
    void undockDockSaveAndRestore(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        Desktop first = open("LayoutTest");
        try {
            onEdt(() -> first.setClientDocked("Tools", false));
            assertFalse(first.isClientDocked("Tools"));
            onEdt(() -> first.setClientDocked("Tools", true));
            assertTrue(first.isClientDocked("Tools"));
            onEdt(() -> first.setDocumentArrangement("Notes", Desktop.TILED, new Dimension(2, 1)));
            assertEquals(Desktop.TILED, first.getDocumentArrangement("Notes"));
            assertEquals(2, first.getDocumentTileCount("Notes"));
            onEdt(() -> {
                Component one = first.getClient("Note 1");
                Component two = first.getClient("Note 2");
                assertTrue(one.isShowing() && two.isShowing());
                assertEquals(one.getLocationOnScreen().y, two.getLocationOnScreen().y);
                assertTrue(one.getLocationOnScreen().x + one.getWidth() <= two.getLocationOnScreen().x);
            });
            onEdt(() -> first.setDocumentArrangement("Notes", Desktop.MAXIMIZED, null));
            assertEquals(Desktop.MAXIMIZED, first.getDocumentArrangement("Notes"));
            assertEquals(1, first.getDocumentTileCount("Notes"));
            onEdt(() -> first.setClientDocked("Note 2", false));
            assertFalse(first.isClientDocked("Note 2"));
            onEdt(() -> first.setClientDocked("Note 2", true));
            assertTrue(first.isClientDocked("Note 2"));
            onEdt(() -> first.setDocumentArrangement("Notes", Desktop.TILED, new Dimension(2, 1)));
            onEdt(() -> assertTrue(first.saveLayout("Saved")));
        } finally {
            onEdt(() -> first.getMainFrame().dispose());
        }
        File layout = prefs.resolve("SavedLayoutTestLayout.xml").toFile();
        assertTrue(layout.exists());

        Desktop second = open("Restored");
        try {
            onEdt(() -> second.restoreLayout(layout));
            assertTrue(second.isClientDocked("Tools"));
            assertEquals(Desktop.TILED, second.getDocumentArrangement("Notes"));
            assertEquals(2, second.getDocumentTileCount("Notes"));
        } finally {
            onEdt(() -> second.getMainFrame().dispose());
        }
    }

    @Test
    void tabMovedToEndKeepsOthersInOrder(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        Desktop desk = open("TabsTest");
        try {
            onEdt(() -> {
                desk.addClient(document("three"), "Note 3");
                desk.setDocumentArrangement("Notes", Desktop.MAXIMIZED, null);
                DTDocumentTabs tabs = ((DTTabbedDocumentPane) desk.getGroup("Notes")
                        .getDocumentContainer().getArranger()).getTabs();
                List<DTClient> before = tabs.getDocuments();
                tabs.moveTab(0, 2);
                assertEquals(List.of(before.get(1), before.get(2), before.get(0)), tabs.getDocuments());
            });
        } finally {
            onEdt(() -> desk.getMainFrame().dispose());
        }
    }

    @Test
    void floatingFrameAtNormalizedZeroGoesToScreenEdge() {
        DTFloatingLocation location = new DTFloatingLocation(0f, 0f, 0.5f, 0.5f, true);
        location.initializeLocation(new Rectangle(100, 50, 800, 600));
        assertEquals(new Point(100, 50), location.getFrameLocation());
    }

    private static List<String> mergedMenus(String... contributed) {
        DTMenuBar bar = new DTMenuBar(null, null, null, null) {
            @Override
            protected void populate() {
                JMenu file = new JMenu("File");
                DTMenuMergeTag.FILE.setTag(file);
                add(file);
                add(new JMenu("Edit"));
                JMenu window = new JMenu("Window");
                DTMenuMergeTag.WINDOW.setTag(window);
                add(window);
            }
        };
        JMenuBar merge = new JMenuBar();
        for (String name : contributed) {
            merge.add(name.equals("|file") ? new DTMenuBoundary(DTMenuMergeTag.FILE)
                    : name.equals("|window") ? new DTMenuBoundary(DTMenuMergeTag.WINDOW) : new JMenu(name));
        }
        bar.merge(merge);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            names.add(bar.getMenu(i).getText());
        }
        return names;
    }

    @Test
    void mergedMenusFollowTheirBoundaries() throws Exception {
        onEdt(() -> {
            assertEquals(List.of("Tools", "Debug", "File", "Edit", "Window"), mergedMenus("Tools", "Debug", "|file"));
            assertEquals(List.of("File", "Edit", "Tools", "Window", "Help"), mergedMenus("Tools", "|window", "Help"));
        });
    }

    @Test
    void reconciledToolBarPlacesANewDefaultToolAfterItsPredecessor() {
        DTToolSet tools = new DTToolSet();
        for (String key : List.of("Open", "Save", "Print")) {
            tools.add(key, new AbstractAction(key) {
                public void actionPerformed(ActionEvent e) { }
            });
        }
        DTToolBarConfiguration saved = new DTToolBarConfiguration(List.of("Gone", "Open", "Print"), List.of());
        DTToolBarConfiguration defaults = new DTToolBarConfiguration(List.of("Open", "Save", "Print"));
        DTToolBarConfiguration result = DTToolBarFactory.reconcile(tools, saved, defaults);
        assertEquals(List.of("Open", "Save", "Print"), result.getVisibleItemKeys());
        assertEquals(List.of(), result.getHiddenItemKeys());
    }

    @Test
    void titleButtonOfAnActionWithoutMnemonicShowsItsNameAsTip() throws Exception {
        String[] tip = new String[1];
        onEdt(() -> {
            DTTitleButton button = new DTTitleButton(new AbstractAction("Float") {
                public void actionPerformed(ActionEvent e) { }
            }, "Tools");
            JFrame frame = new JFrame();
            try {
                frame.add(button);
                frame.pack();
                tip[0] = button.getToolTipText();
            } finally {
                frame.dispose();
            }
        });
        assertEquals("Float", tip[0]);
    }
}
