package com.mathworks.toolbox.distcomp.ui;

import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Job: the details dialog that the cluster tools show for an error, such as a failed stop of the
 * service, shows its message as written.
 */
class DetailsDialogTest {

    @Test
    void aMessageWithMarkupCharactersIsShownAsWritten() throws Exception {
        final String[] shown = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            DetailsDialog dialog = new DetailsDialog("Error", "Port <8080> & 8081 failed",
                                                     JOptionPane.ERROR_MESSAGE, "details");
            try {
                View view = (View) findHtmlLabel(dialog.getContentPane()).getClientProperty(BasicHTML.propertyKey);
                shown[0] = view.getDocument().getText(0, view.getDocument().getLength()).trim();
            } catch (Exception e) {
                throw new AssertionError(e);
            } finally {
                dialog.dispose();
            }
        });
        assertEquals("Port <8080> & 8081 failed", shown[0]);
    }

    private static JLabel findHtmlLabel(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel && String.valueOf(((JLabel) child).getText()).startsWith("<html>")) {
                return (JLabel) child;
            }
            if (child instanceof Container) {
                JLabel found = findHtmlLabel((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
