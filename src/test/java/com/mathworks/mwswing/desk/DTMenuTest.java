package com.mathworks.mwswing.desk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A client's Edit menu merged into the desktop's: an untagged item followed by a submenu that
 * replaces the desktop's tagged Paste item leaves the untagged item in place and only Paste
 * replaced.
 */
class DTMenuTest {

    @Test
    void aSubmenuReplacingATaggedItemKeepsTheItemsBeforeIt() throws Exception {
        List<String> texts = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            DTMenu desk = new DTMenu("Edit");
            desk.add(action("Undo"));
            Action paste = action("Paste");
            DTMenuMergeTag.PASTE.setTag(paste);
            desk.add(paste);

            JMenu client = new JMenu("Edit");
            client.add(action("Find Files"));
            JMenu pasteSpecial = new JMenu("Paste Special");
            pasteSpecial.add(action("Paste as Text"));
            DTMenuMergeTag.PASTE.setTag(pasteSpecial);
            client.add(pasteSpecial);

            desk.merge(client);
            for (int i = 0; i < desk.getItemCount(); i++) {
                texts.add(desk.getItem(i).getText());
            }
        });
        assertEquals(List.of("Undo", "Find Files", "Paste Special"), texts);
    }

    private static Action action(String name) {
        return new AbstractAction(name) {
            public void actionPerformed(ActionEvent e) {
            }
        };
    }
}
