package com.mathworks.toolbox.reqmgt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.mwt.MWTextField;
import com.mathworks.toolbox.reqmgt.ui.Table;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Editing a requirement link in place: the link table keeps the text typed into a cell. */
class ReqLinkEditTest {

    @Test
    void anEditEndedByDeselectingTheRowKeepsTheNewText() throws Exception {
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            Table links = new Table(2);
            links.setEditable(true);
            int row = links.add(new String[] {"spec.txt", "Gain limit"});
            links.select(row);
            links.showEditor(new Rectangle(0, 0, 100, 20), row, 1);
            for (Component c : links.getComponents()) {
                if (c instanceof MWTextField) {
                    ((MWTextField) c).setText("Gain bound");
                }
            }
            links.unselectAll();
            text[0] = links.getItemString(row, 1);
        });
        assertEquals("Gain bound", text[0]);
    }
}
