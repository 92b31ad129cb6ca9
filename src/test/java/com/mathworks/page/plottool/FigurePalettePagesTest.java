package com.mathworks.page.plottool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.widgets.ClosablePanel;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Plot tools' figure palette (under Xvfb): the host adds it to the desktop, and it shows its three
 * pages under their titles.
 */
class FigurePalettePagesTest {

    private static void titles(Container c, List<String> found) {
        for (Component child : c.getComponents()) {
            if (child instanceof ClosablePanel)
                found.add(((ClosablePanel) child).getTitle());
            else if (child instanceof Container)
                titles((Container) child, found);
        }
    }

    @Test
    void paletteShowsItsPages(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        final FigurePalette[] palette = new FigurePalette[1];
        SwingUtilities.invokeAndWait(() -> palette[0] = new FigurePalette());
        SwingUtilities.invokeAndWait(() -> MLDesktop.getInstance().addClient(palette[0], "Figure Palette"));

        final List<String> found = new ArrayList<String>();
        final boolean[] showing = new boolean[1];
        for (int i = 0; i < 50 && !showing[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> showing[0] = palette[0].isShowing());
        }
        SwingUtilities.invokeAndWait(() -> titles(palette[0], found));
        assertEquals(List.of("New Subplots", "Variables", "Annotations"), found);
    }
}
