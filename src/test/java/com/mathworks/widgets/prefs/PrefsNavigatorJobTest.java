package com.mathworks.widgets.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.util.Arrays;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The preferences navigator (run under Xvfb): the tree shows the nodes of a PrefsModel, and each
 * node it displays brings up that node's editor panel; a panel whose changes do not validate keeps
 * the navigator on its node.
 */
class PrefsNavigatorJobTest {
    private boolean fValid = true;

    private PrefsEditorPanelFactory panel(final String text) {
        return () -> new PrefsEditorPanel() {
            private final JLabel fLabel = new JLabel(text);
            public void commitChanges(PrefsNode node) { }
            public boolean validateChanges(PrefsNode node) { return fValid; }
            public void cancelChanges(PrefsNode node) { }
            public boolean canDetectPendingEdits(PrefsNode node) { return false; }
            public boolean hasPendingEdits(PrefsNode node) { return false; }
            public JComponent getComponent(PrefsNode node) { return fLabel; }
            public PrefsHelp getHelp() { return null; }
            public void doHelp() { }
            public void dispose() { }
        };
    }

    @Test
    void theNavigatorShowsEachNodesPanelAndStaysOnAnInvalidOne() throws Exception {
        PrefsNode general = new PrefsNode(null, "General", "General settings", panel("General panel"));
        PrefsNode editor = new PrefsNode(null, "Editor", "Editor settings", panel("Editor panel"));
        PrefsNode display = new PrefsNode(null, "Display", "Editor display", panel("Display panel"));
        editor.addChild(display);
        PrefsModel model = new PrefsModel(Arrays.asList(general, editor));
        JPanel shown = new JPanel(new BorderLayout());
        PrefsNavigator[] navigator = new PrefsNavigator[1];
        SwingUtilities.invokeAndWait(() -> {
            navigator[0] = new PrefsNavigationTree(model).getNavigator();
            navigator[0].addNavigationListener(event -> {
                shown.removeAll();
                shown.add(event.getNode().getEditorPanel().getComponent(event.getNode()));
            });
            navigator[0].refresh();
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("General panel", ((JLabel) shown.getComponent(0)).getText());

        SwingUtilities.invokeAndWait(() -> navigator[0].show(display));
        assertSame(display, navigator[0].getSelectedNode());
        assertEquals("Display panel", ((JLabel) shown.getComponent(0)).getText());
        assertEquals("Editor Display", display.getLongName());

        fValid = false;
        SwingUtilities.invokeAndWait(() -> ((PrefsNavigationTree) navigator[0].getComponent()).setSelectionRow(0));
        assertSame(display, navigator[0].getSelectedNode());
        assertEquals("Display panel", ((JLabel) shown.getComponent(0)).getText());
    }

    @Test
    void aToggleOfANodeWithoutPanelIsKeptOnCommit() {
        PrefsNode node = new PrefsNode(null, "Add-On", "Add-on settings", true, false);
        node.turnOn();
        node.commitChanges();
        node.cancelChanges();
        assertTrue(node.isOn());
    }
}
