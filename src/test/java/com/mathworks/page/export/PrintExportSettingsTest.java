package com.mathworks.page.export;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Print preview / export setup: on the Layout tab the user sets a manual size, then other units;
 * the settings follow, the engine is told, and the style sheet saves them and loads them back.
 */
class PrintExportSettingsTest {

    @TempDir
    Path dir;

    private static Component named(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName()))
                return child;
            if (child instanceof Container) {
                Component found = named((Container) child, name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    void sizeSetOnTheLayoutTabIsPostedSavedAndLoadedBack() throws Exception {
        final PrintExportSettings settings = new PrintExportSettings(72);
        final List<Object> posted = new ArrayList<Object>();
        settings.getCallback().addListener(posted::add);
        SwingUtilities.invokeAndWait(() -> {
            PreviewTabLayout layout = new PreviewTabLayout(settings);
            settings.initialize(1, 2,
                    new Object[] { PrintExportSettings.PROP_PAPER_UNITS, PrintExportSettings.PROP_PAPER_NAME,
                            PrintExportSettings.PROP_PAPER_SIZE, PrintExportSettings.PROP_PAPER_POSITIONMODE,
                            PrintExportSettings.PROP_FIG_SIZE, PrintExportSettings.PROP_PAPER_POSITION,
                            PrintExportSettings.PROP_PAPER_ORIENTATION },
                    new Object[] { "inches", "usletter", new double[] { 8.5, 11 }, "auto", new double[] { 6, 4.5 },
                            new double[] { 1.25, 3.25, 6, 4.5 }, "portrait" });
            ((AbstractButton) named(layout, "RadBtn_ModeManual")).doClick();
            ((JSpinner) named(layout, "Spinner_PaperPosWidth")).setValue(4.0);
            ((JSpinner) named(layout, "Spinner_PaperPosHeight")).setValue(3.0);
            assertEquals(4.0, settings.getPaperPosition()[2], 1e-9);
            assertEquals(3.0, settings.getPaperPosition()[3], 1e-9);
            // centimetres: the units radio buttons are the Layout tab's too
            settings.setUnits(layout, "centimeters");
        });
        assertEquals("manual", settings.getPaperPositionMode());
        assertArrayEquals(new double[] { 21.59, 27.94 }, settings.getPaperSize(), 1e-9);
        assertEquals(10.16, settings.getPaperPosition()[2], 1e-9);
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
        assertArrayEquals(settings.getPaperPosition(), loaded.getPaperPosition(), 1e-9);
    }

    @Test
    void aStyleFolderEntryWithoutADotIsLeftOutOfTheStyleSheets() throws Exception {
        Path styles = Files.createDirectories(dir.resolve("styles/backup")).getParent();
        Files.write(styles.resolve("report.txt"), List.of("PaperUnits 'inches'"));
        final Set<Object> offered = new HashSet<Object>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                JComboBox<?> combo = (JComboBox<?>) named(new PrintExportPanel(styles.toString()), "Combo_StyleSheetOptions");
                for (int i = 0; i < combo.getItemCount(); i++)
                    offered.add(combo.getItemAt(i));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(Set.of("report", "default"), offered);
    }

    @Test
    void customPaperTypePickedAgainStaysCustom() throws Exception {
        final PrintExportSettings settings = new PrintExportSettings(72);
        final Object[] shown = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            PreviewTabLayout layout = new PreviewTabLayout(settings);
            settings.initialize(1, 2,
                    new Object[] { PrintExportSettings.PROP_PAPER_UNITS, PrintExportSettings.PROP_PAPER_NAME,
                            PrintExportSettings.PROP_PAPER_SIZE },
                    new Object[] { "inches", "<custom>", new double[] { 7, 9 } });
            JComboBox type = (JComboBox) named(layout, "Combo_PaperType");
            type.setSelectedItem("<custom>");
            shown[0] = type.getSelectedItem();
        });
        assertEquals("<custom>", shown[0]);
        assertEquals("<custom>", settings.getPaperType());
        assertArrayEquals(new double[] { 7, 9 }, settings.getPaperSize(), 1e-9);
    }

    @Test
    void miscTabKeepsTheRendererTheSettingsHold() throws Exception {
        final PrintExportSettings settings = new PrintExportSettings(72);
        SwingUtilities.invokeAndWait(() -> {
            settings.initialize(1, 2, new Object[] { PrintExportSettings.PROP_RENDERER }, new Object[] { "painters" });
            new PreviewTabMisc(settings);
        });
        assertEquals("painters", settings.getRenderer());
    }
}
