package com.mathworks.toolbox.distcomp.admincenter;

import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job: the Admin Center opens with its hosts, job managers and workers panes and their tables. */
class AdminCenterTest {

    @Test
    void adminCenterOpensWithItsModulePanes() throws Exception {
        AdminCenter.main(new String[0]);
        Frame frame = null;
        for (int i = 0; i < 150 && frame == null; i++) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames()) if (f.isShowing() && "Admin Center".equals(f.getTitle())) frame = f;
        }
        assertNotNull(frame);
        StringBuilder texts = new StringBuilder();
        Frame shown = frame;
        SwingUtilities.invokeAndWait(() -> collect(shown, texts));
        for (String expected : new String[] {"|Hosts|", "|Job Managers|", "|Workers|", "|Add or Find|", "|Hostname|"}) {
            assertTrue(texts.toString().contains(expected), texts.toString());
        }
    }

    private static void collect(Component c, StringBuilder texts) {
        if (c instanceof JLabel) texts.append('|').append(((JLabel) c).getText()).append('|');
        if (c instanceof AbstractButton) texts.append('|').append(((AbstractButton) c).getText()).append('|');
        if (c instanceof JTable) {
            JTable table = (JTable) c;
            for (int i = 0; i < table.getColumnCount(); i++) texts.append('|').append(table.getModel().getColumnName(i)).append('|');
        }
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) collect(child, texts);
    }
}
