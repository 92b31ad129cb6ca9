package com.mathworks.toolbox.coder.wfa.toolbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class PopupBarToggleActionTest {

    /** A toggle without a popup bar, clicked while its shortcut is not ready, is selected and reports the click. */
    @Test
    void clickWithoutPopupBarSelectsTheToggleAndReportsIt() throws Exception {
        final List<Boolean> posted = new ArrayList<>();
        final PopupBarToggleAction action = new PopupBarToggleAction("Run", null, null, null) {
            @Override
            protected void shortcutActionPerformed(ActionEvent e) {
            }

            @Override
            protected boolean isShortcutReady() {
                return false;
            }

            @Override
            protected void postActionPerformed(boolean wasShortcutAction) {
                posted.add(wasShortcutAction);
            }
        };
        SwingUtilities.invokeAndWait(() -> action.fireShortcutActionIfReady(new ActionEvent(action, 0, "click")));
        assertTrue(action.isSelected());
        assertEquals(List.of(false), posted);
    }
}
