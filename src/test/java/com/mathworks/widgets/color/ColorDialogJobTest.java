package com.mathworks.widgets.color;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The colour dialog (run under Xvfb): a swatch picked and approved with OK is the result;
 * Cancel gives none, also on a dialog shown again after an OK.
 */
class ColorDialogJobTest {

    @Test
    void okReturnsThePickedSwatchAndCancelReturnsNothing() throws Exception {
        Color wanted = ColorPicker.getColors()[5];
        assertEquals(wanted, pick(wanted, "OKButton"));
        assertNull(pick(wanted, "CancelButton"));
    }

    @Test
    void cancelAfterAnEarlierOkOnTheSameDialogReturnsNothing() throws Exception {
        Color wanted = ColorPicker.getColors()[5];
        CompletableFuture<ColorDialog> dialog = new CompletableFuture<>();
        SwingUtilities.invokeAndWait(() -> dialog.complete(new ColorDialog("Pick")));
        assertEquals(wanted, pick(dialog, wanted, "OKButton"));
        assertNull(pick(dialog, wanted, "CancelButton"));
    }

    private static Color pick(Color swatch, String button) throws Exception {
        CompletableFuture<ColorDialog> dialog = new CompletableFuture<>();
        SwingUtilities.invokeAndWait(() -> dialog.complete(new ColorDialog("Pick")));
        return pick(dialog, swatch, button);
    }

    private static Color pick(CompletableFuture<ColorDialog> dialog, Color swatch, String button) throws Exception {
        CompletableFuture<Color> result = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> result.complete(dialog.join().showDialog(null)));
        Window shown = null;
        for (int i = 0; i < 100 && shown == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && "BasicColorDialog".equals(w.getName())) {
                    shown = w;
                }
            }
        }
        Window window = shown;
        SwingUtilities.invokeAndWait(() -> {
            ((ColorPickerPanel) dialog.join().getPickerPanel()).findButtonForColor(swatch).doClick();
            ((AbstractButton) find(window, button)).doClick();
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    private static Component find(Container parent, String name) {
        for (Component c : parent.getComponents()) {
            if (name.equals(c.getName())) {
                return c;
            }
            Component inner = c instanceof Container ? find((Container) c, name) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
