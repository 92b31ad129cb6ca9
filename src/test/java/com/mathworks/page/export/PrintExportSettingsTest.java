package com.mathworks.page.export;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Export setup / print preview settings: a size set in new units is applied, posted and saved. */
class PrintExportSettingsTest {

    @TempDir
    Path dir;

    @Test
    void sizeInNewUnitsIsPostedSavedAndLoadedBack() throws Exception {
        final PrintExportSettings settings = new PrintExportSettings(72);
        final List<Object> posted = new ArrayList<Object>();
        settings.getCallback().addListener(posted::add);
        SwingUtilities.invokeAndWait(() -> settings.initialize(1, 2,
                new Object[] { PrintExportSettings.PROP_PAPER_UNITS, PrintExportSettings.PROP_PAPER_SIZE,
                        PrintExportSettings.PROP_PAPER_POSITIONMODE, PrintExportSettings.PROP_FIG_SIZE,
                        PrintExportSettings.PROP_PAPER_POSITION },
                new Object[] { "inches", new double[] { 8.5, 11 }, "auto", new double[] { 6, 4.5 },
                        new double[] { 1.25, 3.25, 6, 4.5 } }));

        settings.setFigSize(null, 4, 3);
        // auto position: the figure is centred on the paper
        assertArrayEquals(new double[] { 2.25, 4, 4, 3 }, settings.getPaperPosition(), 1e-9);
        settings.setUnits(null, "centimeters");
        assertArrayEquals(new double[] { 10.16, 7.62 }, settings.getFigSize(), 1e-9);
        assertArrayEquals(new double[] { 21.59, 27.94 }, settings.getPaperSize(), 1e-9);
        assertTrue(posted.size() >= 2);

        File file = dir.resolve("styles/default.txt").toFile();
        int before = posted.size();
        settings.SaveStyleSheet(file.getPath());
        assertTrue(Files.readAllLines(file.toPath()).contains("PaperUnits 'centimeters'"));
        // the rename to "default" and the save of the default style each tell the engine
        assertEquals(before + 2, posted.size());

        PrintExportSettings loaded = new PrintExportSettings(72);
        loaded.LoadStyleSheet(file.getPath());
        assertEquals("centimeters", loaded.getUnits());
        assertEquals("default", loaded.getStylesheet());
        assertArrayEquals(settings.getFigSize(), loaded.getFigSize(), 1e-9);
    }
}
