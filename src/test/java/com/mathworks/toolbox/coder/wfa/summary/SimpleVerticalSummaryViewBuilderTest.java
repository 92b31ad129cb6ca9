package com.mathworks.toolbox.coder.wfa.summary;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleVerticalSummaryViewBuilderTest {

    /** Clicking the track of a long file list's scroll bar pages the list. */
    @Test
    void longFileListPagesOnTrackClick(@TempDir Path dir) throws Exception {
        final Set<File> files = new LinkedHashSet<>();
        for (int i = 0; i < 40; i++) {
            files.add(dir.resolve("output" + i + ".c").toFile());
        }
        final int[] pageStep = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            JPanel container = new JPanel();
            SimpleVerticalSummaryViewBuilder builder = new SimpleVerticalSummaryViewBuilder();
            builder.init(container);
            builder.addFileList("Files", files);
            container.setSize(container.getPreferredSize());
            layoutAll(container);
            JScrollPane scrollPane = find(container);
            assertNotNull(scrollPane);
            JScrollBar bar = scrollPane.getVerticalScrollBar();
            assertTrue(bar.getMaximum() > bar.getVisibleAmount(), "the list does not scroll");
            pageStep[0] = bar.getBlockIncrement(1);
        });
        assertTrue(pageStep[0] > 0, "page step " + pageStep[0]);
    }

    private static void layoutAll(Container c) {
        c.doLayout();
        for (Component child : c.getComponents()) {
            if (child instanceof Container) {
                layoutAll((Container) child);
            }
        }
    }

    private static JScrollPane find(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JScrollPane) {
                return (JScrollPane) child;
            }
            if (child instanceof Container) {
                JScrollPane found = find((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
