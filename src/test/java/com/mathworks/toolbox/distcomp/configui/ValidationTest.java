package com.mathworks.toolbox.distcomp.configui;

import com.mathworks.jmi.NativeParallelConfigurations;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Job: Start Validation on the local configuration runs its stages through the engine's validator:
 * Find Resource passes (this machine), the job and pool stages, which the engine's own workers run,
 * come back unsupported.
 */
class ValidationTest {

    @Test
    void validationOfTheLocalConfigurationRunsItsStages() throws Exception {
        NativeParallelConfigurations.reset();
        ConfigurationManagerUI.main(new String[0]);
        final JTable table = (JTable) await(() -> find(JTable.class, null));
        await(() -> table.getRowCount() == 1 ? table : null);
        SwingUtilities.invokeAndWait(() -> table.getSelectionModel().setSelectionInterval(0, 0));
        final AbstractButton start = (AbstractButton) await(() -> {
            final AbstractButton button = (AbstractButton) find(AbstractButton.class, "Start Validation");
            return button != null && button.isEnabled() ? button : null;
        });
        SwingUtilities.invokeAndWait(start::doClick);

        final List<String> statuses = new ArrayList<>();
        await(() -> {
            statuses.clear();
            for (String text : labelTexts()) {
                if (text.equals("Passed") || text.equals("Unsupported") || text.equals("Failed")) {
                    statuses.add(text);
                }
            }
            return statuses.size() == 4 ? statuses : null;
        });
        assertEquals(List.of("Passed", "Unsupported", "Unsupported", "Unsupported"), statuses);
    }

    @Test
    void detailsReportKeepsEveryPiece() throws Exception {
        final String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            final DetailsReportPane pane = new DetailsReportPane();
            pane.resetReport(new String[] {"Find Resource: ", "Passed\n"},
                             new DetailsReportPane.ReportStyle[] {DetailsReportPane.ReportStyle.BOLD, DetailsReportPane.ReportStyle.REGULAR});
            pane.addReport(new String[] {"Output: ", "done"},
                           new DetailsReportPane.ReportStyle[] {DetailsReportPane.ReportStyle.BOLD, DetailsReportPane.ReportStyle.OUTPUT}, "stage");
            text[0] = pane.getText();
        });
        assertEquals("Find Resource: Passed\nOutput: done", text[0]);
    }

    private interface Lookup {
        Object get() throws Exception;
    }

    private static Object await(final Lookup lookup) throws Exception {
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (true) {
            final Object[] found = new Object[1];
            SwingUtilities.invokeAndWait(() -> {
                try {
                    found[0] = lookup.get();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            if (found[0] != null || System.nanoTime() > end) {
                return found[0];
            }
            Thread.sleep(200);
        }
    }

    private static List<String> labelTexts() {
        final List<String> texts = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                collect(w, texts);
            }
        }
        return texts;
    }

    private static void collect(final Component c, final List<String> texts) {
        if (c instanceof JLabel && c.isShowing()) {
            texts.add(((JLabel) c).getText());
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, texts);
            }
        }
    }

    private static Component find(final Class<?> type, final String text) {
        for (Window w : Window.getWindows()) {
            final Component found = w.isShowing() ? find(w, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Component find(final Component c, final Class<?> type, final String text) {
        if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
            return c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                final Component found = find(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
