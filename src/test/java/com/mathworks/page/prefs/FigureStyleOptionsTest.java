package com.mathworks.page.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.services.Prefs;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Figure copy template (a Preferences panel): bold text and a custom line width of 3 points, kept
 * with OK, are saved as preferences and shown again by the next panel.
 */
class FigureStyleOptionsTest {

    private static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton found = button((Container) child, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static JTextField fieldAfter(Container c, Component before) {
        Component[] children = before.getParent().getComponents();
        for (int i = 0; i < children.length - 1; i++)
            if (children[i] == before)
                return (JTextField) children[i + 1];
        return null;
    }

    @Test
    void boldTextAndCustomLineWidthAreSavedAndShownAgain(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> {
            Container panel = FigureStyleOptions.createPrefsPanel();
            button(panel, "Bold").setSelected(true);
            AbstractButton custom = button(panel, "Custom width:");
            custom.setSelected(true);
            JTextField width = fieldAfter(panel, custom);
            assertTrue(width.isEnabled());
            width.setText("3");
            FigureStyleOptions.commitPrefsChanges(true);
        });
        assertTrue(Prefs.getBooleanPref("CopyOptions.TextBold", false));
        assertEquals("3", Prefs.getStringPref("CopyOptions.LinesWidth", "2"));
        SwingUtilities.invokeAndWait(() -> {
            Container again = FigureStyleOptions.createPrefsPanel();
            assertTrue(button(again, "Bold").isSelected());
            assertEquals("3", fieldAfter(again, button(again, "Custom width:")).getText());
            FigureStyleOptions.commitPrefsChanges(false);
        });
    }
}
